/*
 * Holds a table indexed by Alignment ordinal that gives START, END and CENTER the case numbers 1,
 * 2 and 3, so a switch can branch on them. A slot whose constant is missing at run time stays 0,
 * because the NoSuchFieldError is swallowed.
 */
package unnamed;

/**
 * Lookup table mapping alignment constants to switch case numbers.
 */
public abstract class AlignmentSwitchMapHolder {
    public static final int[] $SwitchMap$unnamed$Alignment = new int[Alignment.values().length];

    static {
        try {
            $SwitchMap$unnamed$Alignment[Alignment.START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$Alignment[Alignment.END.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$Alignment[Alignment.CENTER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
