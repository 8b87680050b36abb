package unnamed;

/** An equipment article required by a stage, with its required quantity. */
public final class EquipmentItem {
    public String code;
    public String description;
    public int quantity;
}
