/*
 * Maps each DataMode ordinal to a case number from 1 to 4 for switch statements over DataMode.
 * Each entry is set in its own try, so a constant missing at run time leaves its slot at 0 instead
 * of failing class setup.
 */
package unnamed;

public abstract class DataModeSwitchMap {
    public static final int[] $SwitchMap$unnamed$DataMode = new int[DataMode.values().length];

    static {
        try {
            $SwitchMap$unnamed$DataMode[DataMode.NUMERIC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$DataMode[DataMode.ALPHANUMERIC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$DataMode[DataMode.BYTE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$DataMode[DataMode.KANJI.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
