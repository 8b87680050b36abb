package unnamed;

/**
 * How a dynamic attribute is shown and edited (tAttributes.AttributeDisplayTypeId).
 */
public enum FieldType {
    TEXTBOX(1),
    TEXTAREA(2),
    DATETIME(3),
    CHECKBOX(4),
    DROPDOWNLIST(5),
    CHECKBOXLIST(6),
    AUTOCOMPLETE(7),
    ID_BARCODE(8);

    public final int id;

    FieldType(int id) {
        this.id = id;
    }

    /** The display type with this id, or null when the id is unknown. */
    public static FieldType getEnum(int id) {
        for (FieldType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

    /** A barcode id is shown only; every other display type has an editor in the app. */
    public boolean isEditable() {
        return this != ID_BARCODE;
    }
}
