package unnamed;

/**
 * Callback contract for item opening, closing, selecting, deselecting and updating, plus list-wide
 * refresh and reset.
 */
public interface SelectionCallback {
    void onOpen(SelectableItem item);

    void onClose(SelectableItem item);

    void onRefresh();

    void onReset();

    void onSelect(SelectableItem item);

    void onDeselect(SelectableItem item);

    void onUpdate(SelectableItem item);
}
