/*
 * COLOR is the only field, at position 0 and on by default; the enum answers ParamField with these
 * two stored values.
 */
package unnamed;

/** The view-params fields of a contact row (topic CONTACTS). */
public enum ColorSetting implements ParamField {
    COLOR(0, true);

    private final int pos;
    private final boolean defaultValue;

    ColorSetting(int pos, boolean defaultValue) {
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
