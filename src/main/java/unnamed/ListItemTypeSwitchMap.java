/*
 * Maps each ListItemType ordinal to a case number, PARENT 1 through ORPHANS_HEADER 4. Unlisted
 * constants keep 0, and a constant absent at run time is skipped by its own NoSuchFieldError
 * catch.
 */
package unnamed;

/** Ordinal lookup table for switches over {@link ListItemType}. */
public abstract class ListItemTypeSwitchMap {
    public static final int[] $SwitchMap$unnamed$ListItemType = new int[ListItemType.values().length];

    static {
        try {
            $SwitchMap$unnamed$ListItemType[ListItemType.PARENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ListItemType[ListItemType.COMPONENT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ListItemType[ListItemType.DIVIDER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ListItemType[ListItemType.ORPHANS_HEADER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
