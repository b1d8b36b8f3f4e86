/*
 * Adapter for the saved-scripts list, built on ExpandableAdapter. Group rows are inflated from
 * list_item_parent and child rows from list_item_child. Group rows show a script's name. Child
 * rows receive the context, the listener and the original items list, plus the index of their
 * parent script, so their actions name the right script.
 */
package app.scripts.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdemex.autotap.clicker.R;

import app.scripts.action.ActionListener;
import app.scripts.model.SavedScript;

import java.util.List;

public class ScriptListAdapter extends ExpandableAdapter<GroupViewHolder, ChildViewHolder> {

    private ActionListener actionListener;
    private LayoutInflater inflater;
    private final List<? extends ExpandableItem> items;
    private Context context;

    public ScriptListAdapter(Context context, List<? extends ExpandableItem> item, ActionListener listener) {
        super(item);
        inflater = LayoutInflater.from(context);
        actionListener = listener;
        this.context = context;
        items = item;
    }

    // Counts the group nodes up to the given flat position
    public int getGroupIndex(int flatIndex) {

        // Starting at -1 makes the count zero-based. For rows [node, child, node, child], flat
        // position 3 passes two nodes and yields 1, the second script. A position with no node at
        // or before it returns -1.
        int index = -1;
        for (int i = 0; i <= flatIndex; i++) {
            if (getItem(i) instanceof ExpandableNode) {
                index++;
            }
        }
        return index;
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int flatPosition, Object child) {

        holder.bind(context, getGroupIndex(flatPosition), actionListener, items);
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int position, ExpandableItem group) {
        // Every group item must be a SavedScript, or this cast throws.
        holder.bind((SavedScript) group);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {

        View view = inflater.inflate(R.layout.list_item_child, viewGroup, false);

        return new ChildViewHolder(view);
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup viewGroup) {

        View view = inflater.inflate(R.layout.list_item_parent, viewGroup, false);

        return new GroupViewHolder(view);
    }


}
