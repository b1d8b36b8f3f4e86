package app.scripts.list;

/**
 * The child row under a script's name: the run, rename and delete actions. It holds no data.
 */
public class ScriptExtras {
}
