package app.scripts.list;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each group as an ExpandableNode row followed by its children while it is expanded. Every
 * group starts expanded; tapping a group row removes or re-inserts its children below it.
 */
public abstract class ExpandableAdapter<G extends ExpandableViewHolder, C extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String EXPANDED_STATE = "expandable_adapter_expanded";
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    private List<Object> rows;

    private final ExpandableViewHolder.ExpandListener expandListener = new ExpandableViewHolder.ExpandListener() {
        @Override
        public void onExpand(int position) {
            ExpandableNode node = (ExpandableNode) rows.get(position);
            node.setExpanded(true);
            rows.addAll(position + 1, node.getChildren());
            notifyItemRangeInserted(position + 1, node.getChildren().size());
        }

        @Override
        public void onCollapse(int position) {
            ExpandableNode node = (ExpandableNode) rows.get(position);
            node.setExpanded(false);
            int count = node.getChildren().size();
            rows.subList(position + 1, position + 1 + count).clear();
            notifyItemRangeRemoved(position + 1, count);
        }
    };

    public ExpandableAdapter(List<? extends ExpandableItem> items) {
        rows = ItemFlattener.flatten(items);
    }

    /**
     * The ExpandableNode for a group row, the child item for a child row.
     */
    public Object getItem(int flatPosition) {
        return rows.get(flatPosition);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof ExpandableNode ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(viewGroup) : onCreateChildViewHolder(viewGroup);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof ExpandableNode) {
            ExpandableNode node = (ExpandableNode) row;
            G groupHolder = (G) holder;
            groupHolder.setExpanded(node.isExpanded());
            groupHolder.bindClick();
            groupHolder.setListener(expandListener);
            onBindGroupViewHolder(groupHolder, position, node.getItem());
        } else {
            onBindChildViewHolder((C) holder, position, row);
        }
    }

    /**
     * Stores one expanded flag per group, in group order.
     */
    public void saveState(Bundle outState) {
        int groups = 0;
        for (Object row : rows) {
            if (row instanceof ExpandableNode) groups++;
        }
        boolean[] expanded = new boolean[groups];
        int group = 0;
        for (Object row : rows) {
            if (row instanceof ExpandableNode) expanded[group++] = ((ExpandableNode) row).isExpanded();
        }
        outState.putBooleanArray(EXPANDED_STATE, expanded);
    }

    /**
     * Rebuilds the rows with the flags stored by saveState; a group beyond the stored ones is
     * shown collapsed.
     */
    public void restoreState(Bundle savedInstanceState) {
        boolean[] expanded = savedInstanceState.getBooleanArray(EXPANDED_STATE);
        List<Object> restored = new ArrayList<>();
        int group = 0;
        for (Object row : rows) {
            if (row instanceof ExpandableNode) {
                ExpandableNode node = (ExpandableNode) row;
                node.setExpanded(group < expanded.length && expanded[group]);
                group++;
                restored.add(node);
                if (node.isExpanded()) {
                    restored.addAll(node.getChildren());
                }
            }
        }
        rows = restored;
        notifyDataSetChanged();
    }

    public abstract G onCreateGroupViewHolder(ViewGroup viewGroup);

    public abstract C onCreateChildViewHolder(ViewGroup viewGroup);

    public abstract void onBindGroupViewHolder(G holder, int flatPosition, ExpandableItem group);

    public abstract void onBindChildViewHolder(C holder, int flatPosition, Object child);
}
