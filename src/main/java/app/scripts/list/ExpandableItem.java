/*
 * Contract for a list entry that may carry child rows beneath it.
 */
package app.scripts.list;

import java.util.List;

public interface ExpandableItem {

     List<?> getChildItems();

     boolean isExpandable();
}
