/*
 * Maps TransferType ordinals to case numbers: LOAD 1, UNLOAD 2, MOVING 3, any other constant 0.
 * Each assignment is skipped quietly if its constant is absent at run time.
 */
package unnamed;

public abstract class DcSwitchMap {
    public static final int[] $SwitchMap$unnamed$StockMovementType = new int[TransferType.values().length];

    static {
        try {
            $SwitchMap$unnamed$StockMovementType[TransferType.LOAD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$StockMovementType[TransferType.UNLOAD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$StockMovementType[TransferType.MOVING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
