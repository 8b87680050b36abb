/*
 * Maps LoadAction ordinals to fixed case numbers (LOAD 1, UNLOAD 2, MOVING 3); a constant missing
 * at run time leaves its slot 0 instead of failing initialisation.
 */
package unnamed;

public abstract class LoadActionSwitchMap {
    public static final int[] $SwitchMap$unnamed$LoadAction = new int[LoadAction.values().length];

    static {
        try {
            $SwitchMap$unnamed$LoadAction[LoadAction.LOAD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$LoadAction[LoadAction.UNLOAD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$LoadAction[LoadAction.MOVING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
