package unnamed;

/**
 * The same ordinal-to-case table for StockMovementType alone. LOAD, UNLOAD and MOVING give 1, 2
 * and 3, and any other constant reads 0.
 */
public abstract class DcSwitchMap {
    public static final int[] $SwitchMap$unnamed$StockMovementType = new int[StockMovementType.values().length];

    static {
        try {
            $SwitchMap$unnamed$StockMovementType[StockMovementType.LOAD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$StockMovementType[StockMovementType.UNLOAD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$StockMovementType[StockMovementType.MOVING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
