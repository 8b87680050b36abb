package unnamed;

/**
 * The history event being edited in StoriaEditDialog: the event, its stage, the quantity typed so
 * far and the dialog's rows (= the dialog's controller, HistEditAdapter's editState).
 */
public final class HistoryEditState {
    public QuantityValue quantity;
    public StageInfo selection;
    public StageEventBase event;
    public QuantityType quantityType;
    /** The piece counter is enabled (its row is shown for produced quantities). */
    public boolean rfid;
    public Object owner;
    public HistoryEditRows detailState;

    /** The event belongs to a stage group. */
    public boolean hasGroup() {
        return selection.group != null;
    }

    /** A new quantity has been typed. */
    public boolean canConfirm() {
        return quantity != null && !quantity.isNullOrEmpty();
    }

    /** The typed quantity can be saved. */
    public boolean isValid() {
        return quantity != null && quantity.isValid();
    }
}
