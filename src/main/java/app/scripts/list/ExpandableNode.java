/*
 * Wraps an ExpandableItem for the flat row list. Its children and expandability are read live from
 * the wrapped item, while its own expanded flag starts false and changes only through setExpanded.
 */
package app.scripts.list;

import java.util.List;

public class ExpandableNode {

    private ExpandableItem item;
    private boolean expanded;


    public ExpandableNode(ExpandableItem item) {
        this.item = item;
        expanded = false;
    }

    public List<?> getChildren() {
        return item.getChildItems();
    }

    public ExpandableItem getItem() {
        return item;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isExpandable() {
        return item.isExpandable();
    }

    public void setExpanded(boolean expand) {
        expanded = expand;
    }

}
