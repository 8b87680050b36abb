package unnamed;

public abstract class SwitchMapHolder {

    // ha1 ordinal -> case label for switches over ha1
    public static final int[] $SwitchMap$unnamed$ha1 = new int[ha1.values().length];

    static {
        // A missing DOCUMENT constant is ignored, and its slot stays 0.
        try {
            $SwitchMap$unnamed$ha1[ha1.DOCUMENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
    }

}
