package app.scripts.model;

import app.scripts.list.ExpandableItem;
import app.scripts.list.ScriptExtras;

import java.util.List;

/**
 * One stored script: its name, its serialized actions and its database id. The extras are the
 * child rows shown under its name in the list.
 */
public class SavedScript implements ExpandableItem {

    private final String name;
    private final String scriptData;
    private final int id;
    private final List<ScriptExtras> extras;

    public SavedScript(String name, String scriptData, int id, List<ScriptExtras> extras) {
        this.name = name;
        this.scriptData = scriptData;
        this.id = id;
        this.extras = extras;
    }

    public String getName() {
        return name;
    }

    public String getScriptData() {
        return scriptData;
    }

    public int getId() {
        return id;
    }

    @Override
    public List<ScriptExtras> getChildItems() {
        return extras;
    }

    @Override
    public boolean isExpandable() {
        return !extras.isEmpty();
    }
}
