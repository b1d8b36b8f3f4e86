package app.scripts.action;

/**
 * Receives a row's action ("load", "rename" or "delete") for the script at the given group index.
 * value carries the new name for "rename" and is null otherwise.
 */
public interface ActionListener {

    void onAction(int position, String action, String value);
}
