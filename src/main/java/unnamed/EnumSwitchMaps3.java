/*
 * Holds three lookup tables that turn the ordinal of an ArticleLevel, MachineStatus or
 * JobStartStatus constant into a fixed small case number. A switch on those enums can then branch
 * on numbers that do not move if the enum's declaration order changes. Each table is filled once,
 * when the class is first initialised, and slots of constants not listed stay 0.
 */
package unnamed;

public abstract class EnumSwitchMaps3 {
    /**
     * Sized by values().length, so every ordinal of the enum has a slot; ARTICLE maps to 1 and
     * ARTICLE_STAGE to 2.
     */
    public static final int[] $SwitchMap$unnamed$ArticleLevel = new int[ArticleLevel.values().length];
    /**
     * Assigned in the static block: the fifteen listed MachineStatus constants map to 1..15 in the
     * order written there, e.g. FREE to 4 and UNAVAILABLE to 15.
     */
    public static final int[] $SwitchMap$unnamed$MachineStatus;
    /**
     * Likewise maps ten JobStartStatus constants to 1..10, from
     * ONGOING_NO_MACHINE_NEEDED_NOT_GROUPED at 1 to
     * NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE at 10.
     */
    public static final int[] $SwitchMap$unnamed$JobStartStatus;

    static {
        // Each store has its own try, so a constant missing from the enum at run time throws
        // NoSuchFieldError only for that line. The error is swallowed, the slot stays 0 and the
        // rest of the table is still filled.
        try {
            $SwitchMap$unnamed$ArticleLevel[ArticleLevel.ARTICLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleLevel[ArticleLevel.ARTICLE_STAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Created just before its entries are written, from the enum's size at run time, so every
        // ordinal indexes inside the array.
        $SwitchMap$unnamed$MachineStatus = new int[MachineStatus.values().length];
        try {
            $SwitchMap$unnamed$MachineStatus[MachineStatus.IN_USE_BY_LOGGED_USER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MachineStatus[MachineStatus.IN_USE_NOT_SUPERVISED_NOT_GROUPED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MachineStatus[MachineStatus.IN_USE_NOT_SUPERVISED_GROUPED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MachineStatus[MachineStatus.FREE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MachineStatus[MachineStatus.FREE_SUPERVISION_NOT_NEEDED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MachineStatus[MachineStatus.IN_USE_BY_ANOTHER_USER_NOT_GROUPED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MachineStatus[MachineStatus.IN_USE_BY_ANOTHER_USER_GROUPED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MachineStatus[MachineStatus.BUSY_NOT_EXCLUSIVE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MachineStatus[MachineStatus.BUSY_NOT_EXCLUSIVE_SUPERVISION_NOT_NEEDED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MachineStatus[MachineStatus.BUSY_EXCLUSIVE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MachineStatus[MachineStatus.BUSY_FULL_MACHINES.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MachineStatus[MachineStatus.FREE_FULL_MACHINES.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MachineStatus[MachineStatus.PAIRED_TO_OTHER_MACHINE.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MachineStatus[MachineStatus.PAIRED_TO_OTHER_USER.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MachineStatus[MachineStatus.UNAVAILABLE.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        // Reading 0 from any of these tables means the constant is not one of the listed cases.
        $SwitchMap$unnamed$JobStartStatus = new int[JobStartStatus.values().length];
        try {
            $SwitchMap$unnamed$JobStartStatus[JobStartStatus.ONGOING_NO_MACHINE_NEEDED_NOT_GROUPED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$JobStartStatus[JobStartStatus.ONGOING_ON_MACHINE_NOT_GROUPED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$JobStartStatus[JobStartStatus.ONGOING_NO_MACHINE_NEEDED_GROUPED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$JobStartStatus[JobStartStatus.ONGOING_ON_MACHINE_GROUPED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$JobStartStatus[JobStartStatus.JOINABLE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$JobStartStatus[JobStartStatus.JOINABLE_ON_IN_USE_MACHINE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$JobStartStatus[JobStartStatus.JOINABLE_ONLY_NOT_SUPERVISED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$JobStartStatus[JobStartStatus.NOT_STARTABLE_MAX_USERS_NR.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$JobStartStatus[JobStartStatus.NOT_STARTABLE_MACHINES_UNAVAILABLE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            // Last entry: the case numbers of each table run from 1 upward with no gaps.
            $SwitchMap$unnamed$JobStartStatus[JobStartStatus.NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
    }
}
