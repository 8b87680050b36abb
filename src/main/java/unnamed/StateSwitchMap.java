/*
 * Maps each OperationState ordinal to a case number: ONGOING to 1, SUCCEEDED to 2, every other
 * state to 0; a constant missing at run time leaves its slot at 0.
 */
package unnamed;

public abstract class StateSwitchMap {
    public static final int[] $SwitchMap$unnamed$OperationState = new int[OperationState.values().length];

    static {
        try {
            $SwitchMap$unnamed$OperationState[OperationState.ONGOING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$OperationState[OperationState.SUCCEEDED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored2) {
        }
    }
}
