/*
 * Adds a set of selected items that holds each item once and iterates in the order items were
 * first added.
 */
package unnamed;

import java.util.LinkedHashSet;

public abstract class SelectableItemsBase extends ItemHolderBase {

    public final LinkedHashSet selectedItems;

    public SelectableItemsBase() {
        super();
        selectedItems = new LinkedHashSet();
    }
}
