package unnamed;

/**
 * How a dynamic attribute is shown and edited (tAttributes.AttributeDisplayTypeId: the server's ids, as
 * DisplayType gives them).
 */
public enum FieldType {
    TEXTBOX(4),
    TEXTAREA(3),
    DATETIME(1008),
    CHECKBOX(1006),
    DROPDOWNLIST(1),
    CHECKBOXLIST(2),
    AUTOCOMPLETE(1007),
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
