/*
 * Maps each FieldType ordinal to a case number, from 1 for CHECKBOX to 6 for CHECKBOXLIST, for
 * switch statements over FieldType. Every entry sits in its own try, so a constant missing at run
 * time leaves its slot at 0 while the other entries are still filled.
 */
package unnamed;

public abstract class FieldTypeSwitchMap {
    public static final int[] $SwitchMap$unnamed$FieldType = new int[FieldType.values().length];

    static {
        try {
            $SwitchMap$unnamed$FieldType[FieldType.CHECKBOX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$FieldType[FieldType.TEXTBOX.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$FieldType[FieldType.TEXTAREA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$FieldType[FieldType.DATETIME.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$FieldType[FieldType.DROPDOWNLIST.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$FieldType[FieldType.CHECKBOXLIST.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
    }
}
