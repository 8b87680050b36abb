/*
 * Builds two static int tables indexed by enum ordinal, one for ControlListItemType and one for
 * WorkAction, so a switch can branch on a fixed case number instead of on the ordinal itself. Each
 * listed constant gets a case number from 1 upward in listing order, and any constant not listed
 * keeps the default 0.
 */
package unnamed;

/** Ordinal lookup tables for switches over {@link ControlListItemType} and {@link WorkAction}. */
public abstract class ActionSwitchMaps {
    /**
     * Sized from values().length so every ordinal, listed or not, is a valid index.
     */
    public static final int[] $SwitchMap$unnamed$ControlListItemType = new int[ControlListItemType.values().length];
    public static final int[] $SwitchMap$unnamed$WorkAction;

    static {
        // Each assignment has its own try, so a constant missing at run time raises
        // NoSuchFieldError for that entry only and the remaining entries are still filled.
        try {
            $SwitchMap$unnamed$ControlListItemType[ControlListItemType.GROUP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ControlListItemType[ControlListItemType.GROUP_BOTTOM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ControlListItemType[ControlListItemType.CONTROL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ControlListItemType[ControlListItemType.HEADER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ControlListItemType[ControlListItemType.RECORD_NOTE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ControlListItemType[ControlListItemType.RECORD_NOTE2.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$WorkAction = new int[WorkAction.values().length];
        try {
            // START maps to 1 and COMPLETE to 4 regardless of where they sit in the enum.
            $SwitchMap$unnamed$WorkAction[WorkAction.START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$WorkAction[WorkAction.PAUSE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$WorkAction[WorkAction.STOP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$WorkAction[WorkAction.COMPLETE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
