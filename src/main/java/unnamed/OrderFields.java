package unnamed;

/** The view-params fields of a customer order row (topic ORDERS). */
public enum OrderFields implements ParamField {
    CONTACT_NAME(0, true),
    CONTACT_COLOR(1, true);

    private final int pos;
    private final boolean defaultValue;

    OrderFields(int pos, boolean defaultValue) {
        this.pos = pos;
        this.defaultValue = defaultValue;
    }

    @Override
    public int getPos() {
        return pos;
    }

    @Override
    public boolean getDefaultValue() {
        return defaultValue;
    }
}
