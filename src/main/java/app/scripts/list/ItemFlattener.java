/*
 * Builds the flat row list. Each top-level item becomes an ExpandableNode, and if the item is
 * expandable its children follow it directly and the node is marked expanded.
 */
package app.scripts.list;

import java.util.ArrayList;
import java.util.List;

public class ItemFlattener {

    public static List<Object> flatten(List<? extends ExpandableItem> item) {

        List<Object> itemList = new ArrayList<Object>();

        int childSize = item.size();

        for (int i = 0; i < childSize; i++) {

            ExpandableItem child = item.get(i);

            ExpandableNode node = new ExpandableNode(child);

            itemList.add(node);

            // For example, two scripts with one child each give [node, child, node, child]. An
            // item that is not expandable adds only its node.
            if (node.isExpandable()) {
                node.setExpanded(true);

                int grandChildSize = node.getChildren().size();

                for (int j = 0; j < grandChildSize; j++) {

                    itemList.add(node.getChildren().get(j));
                }
            }
        }

        return itemList;

    }
}
