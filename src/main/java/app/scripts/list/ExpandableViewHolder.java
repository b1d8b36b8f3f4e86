/*
 * Row holder that switches between expanded and collapsed on each click of its item view, once
 * bindClick has been called. A click flips the holder's own expanded flag, notifies subclasses
 * through onExpandChanged, and then reports the holder's adapter position to the ExpandListener if
 * one is set.
 */
package app.scripts.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ExpandableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ExpandListener listener;
    /**
     * Held per holder and false at first, so the first click expands unless setExpanded was called
     * while binding.
     */
    private boolean expanded = false;

    public ExpandableViewHolder(View itemView) {
        super(itemView);

    }

    protected void collapse() {
        setExpanded(false);
        // The argument is true when collapsing, the reverse of the flag just set.
        onExpandChanged(true);
        if(listener != null) {
            listener.onCollapse(getAdapterPosition());
        }
    }

    protected void expand() {
        setExpanded(true);
        onExpandChanged(false);
        if(listener != null) {
            listener.onExpand(getAdapterPosition());
        }

    }

    public void onExpandChanged(boolean collapsing) {}

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void bindClick() {
        itemView.setOnClickListener(this);
    }

    public void setListener(ExpandListener listener) {
        this.listener = listener;
    }

    public boolean canToggle() {
        return true;
    }

    @Override
    public void onClick(View view) {
        if(expanded)  {
            collapse();
        }
        else {
            expand();
        }
    }



    public interface ExpandListener {
        void onExpand(int position);
        void onCollapse(int position);
    }
}
