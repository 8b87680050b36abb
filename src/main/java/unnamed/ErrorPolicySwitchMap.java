package unnamed;

public abstract class ErrorPolicySwitchMap {
    public static final int[] $SwitchMap$unnamed$ErrorPolicy = new int[ErrorPolicy.values().length];

    static {
        try {
            $SwitchMap$unnamed$ErrorPolicy[ErrorPolicy.PREVENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$ErrorPolicy[ErrorPolicy.PREVENT_WHEN_EMPTY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
