package unnamed;

/**
 * Callback for selection and toggle events of list items.
 */
public interface ItemActionListener {

    void onItemSelected(SelectableItem item, int requestType);

    void onItemToggled(SelectableItem item, int requestType, boolean flag);
}
