package unnamed;

/**
 * Type of a dynamic attribute's value (tAttributes.AttributeTypeId); numeric types get a numeric
 * keyboard when edited.
 */
public enum AttributeType {
    STRING(1),
    INT(2),
    DOUBLE(3),
    MONEY(4),
    DATE(5),
    BOOLEAN(6);

    public final int id;

    AttributeType(int id) {
        this.id = id;
    }

    /** The value type with this id, or null when the id is unknown. */
    public static AttributeType getEnum(int id) {
        for (AttributeType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
