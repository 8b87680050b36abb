/*
 * Lookup table from OperationOutcome ordinals to case numbers 1 to 9, as used by a switch over
 * that enum. Outcomes not listed keep the value 0.
 */
package unnamed;

public abstract class OperationErrorMapping {
    /**
     * Sized by the enum's value count at run time, so every ordinal is a valid index.
     */
    public static final int[] $SwitchMap$unnamed$OperationOutcome = new int[OperationOutcome.values().length];

    static {
        // Each entry has its own try, so if a constant is missing at run time the NoSuchFieldError
        // only leaves that slot at 0 and does not stop class setup.
        try {
            $SwitchMap$unnamed$OperationOutcome[OperationOutcome.ERROR_ARTICLE_STAGE_NOT_FOUND.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$OperationOutcome[OperationOutcome.ERROR_WRONG_OPERATION_ID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$OperationOutcome[OperationOutcome.FORBIDDEN_ALREADY_STARTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$OperationOutcome[OperationOutcome.FORBIDDEN_MAX_USERS_NR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$OperationOutcome[OperationOutcome.FORBIDDEN_NOT_PAUSABLE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$OperationOutcome[OperationOutcome.FORBIDDEN_NOT_SUPERVISED_NO_MACHINE_NEEDED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$OperationOutcome[OperationOutcome.FORBIDDEN_NOT_SUPERVISED_NO_AUTOMATIC_MACHINE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$OperationOutcome[OperationOutcome.FORBIDDEN_MACHINE_UNAVAILABLE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$OperationOutcome[OperationOutcome.FORBIDDEN_GROUPED_ARTICLE_STAGE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
    }
}
