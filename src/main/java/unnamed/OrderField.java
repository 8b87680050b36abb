/*
 * Enumerates order fields, each pairing a position with a default boolean that the ParamField
 * getters return unchanged.
 */
package unnamed;

public enum OrderField implements ParamField {
    IS_CODE_MAIN_FIELD(0, true),
    /**
     * SECONDARY_FIELD and MIN_PLANNED_END are the only constants defaulting to false; positions
     * run 0 to 8 without gaps.
     */
    SECONDARY_FIELD(1, false),
    CREATED_BY_CODE(2, true),
    ORDER_CODE(3, true),
    CONTACT_NAME(4, true),
    IMAGE(5, true),
    PLANNED_START(6, true),
    MIN_PLANNED_END(7, false),
    CONTACT_COLOR(8, true);

    private int pos;
    private boolean defaultValue;

    OrderField(int pos, boolean defaultValue) {
        this.pos = pos;
        this.defaultValue = defaultValue;
    }

    @Override
    public boolean getDefaultValue() {
        return defaultValue;
    }

    @Override
    public int getPos() {
        return pos;
    }

}
