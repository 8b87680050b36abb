/*
 * Maps each JsonTokenType ordinal to a case number from 1 to 6 for switch statements, and slots
 * left unassigned stay 0.
 */
package unnamed;

public abstract class JsonTokenSwitchMap {
    public static final int[] $SwitchMap$unnamed$JsonTokenType = new int[JsonTokenType.values().length];

    static {
        // Each assignment is guarded by its own catch, so a constant missing at run time leaves
        // its slot 0 without stopping the others or failing class initialization.
        try {
            $SwitchMap$unnamed$JsonTokenType[JsonTokenType.BEGIN_ARRAY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$JsonTokenType[JsonTokenType.BEGIN_OBJECT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$JsonTokenType[JsonTokenType.STRING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$JsonTokenType[JsonTokenType.NUMBER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$JsonTokenType[JsonTokenType.BOOLEAN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$JsonTokenType[JsonTokenType.NULL.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
