/*
 * Builds lookup tables that turn constants of ten enums into small case numbers. Each array is
 * sized from its enum's values() at class load, and listed constants get 1, 2, 3 and so on in the
 * order written here. Every unlisted slot keeps Java's default 0, which matches no case label.
 * Each assignment sits in its own try, so a constant absent from the enum at run time raises
 * NoSuchFieldError, is skipped, and leaves the other entries in place.
 */
package unnamed;

public abstract class EnumSwitchMaps6 {
    /**
     * Only this array is created at its declaration; the other nine final arrays are created
     * inside the static block, each just before its entries are written, and each must be assigned
     * exactly once there.
     */
    public static final int[] $SwitchMap$unnamed$MachineAvailabilityFilter = new int[MachineAvailabilityFilter.values().length];
    public static final int[] $SwitchMap$unnamed$ArticleStageAction;
    public static final int[] $SwitchMap$unnamed$ArticleStageStartState;
    public static final int[] $SwitchMap$unnamed$MainSection;
    public static final int[] $SwitchMap$unnamed$CompletionScope;
    public static final int[] $SwitchMap$unnamed$ArticleNavigationPath;
    public static final int[] $SwitchMap$unnamed$ArticleStageField;
    public static final int[] $SwitchMap$unnamed$ArticleStageOrigin;
    public static final int[] $SwitchMap$unnamed$EntityListType;
    public static final int[] $SwitchMap$it$mimedex$iriday$OperationKind;
    public static final int[] $SwitchMap$unnamed$MachineListMode;

    static {
        // FREE_FULL_MACHINES is the only listed constant, so its slot reads 1 and every other
        // MachineAvailabilityFilter slot reads 0.
        try {
            $SwitchMap$unnamed$MachineAvailabilityFilter[MachineAvailabilityFilter.FREE_FULL_MACHINES.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // Case numbers follow the order written here, not the enum's declaration order: whatever
        // ordinal ARTICLE_STAGE_PAUSE has, its slot holds 4.
        $SwitchMap$unnamed$ArticleStageAction = new int[ArticleStageAction.values().length];
        try {
            $SwitchMap$unnamed$ArticleStageAction[ArticleStageAction.ARTICLE_STAGE_SEARCH.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageAction[ArticleStageAction.ARTICLE_STAGE_PLAY_SUPERVISED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageAction[ArticleStageAction.ARTICLE_STAGE_PLAY_NOT_SUPERVISED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageAction[ArticleStageAction.ARTICLE_STAGE_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Seven ArticleStageStartState constants take 1 through 7; if the enum holds more
        // constants, their slots stay 0, e.g. ten constants leave three zeros.
        $SwitchMap$unnamed$ArticleStageStartState = new int[ArticleStageStartState.values().length];
        try {
            $SwitchMap$unnamed$ArticleStageStartState[ArticleStageStartState.NOT_STARTABLE_MACHINES_UNAVAILABLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageStartState[ArticleStageStartState.NOT_STARTABLE_MAX_USERS_NR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageStartState[ArticleStageStartState.ONGOING_NO_MACHINE_NEEDED_NOT_GROUPED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageStartState[ArticleStageStartState.ONGOING_ON_MACHINE_NOT_GROUPED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageStartState[ArticleStageStartState.ONGOING_NO_MACHINE_NEEDED_GROUPED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageStartState[ArticleStageStartState.NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageStartState[ArticleStageStartState.JOINABLE_ONLY_NOT_SUPERVISED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // ACTIVITIES through TICKETS take 1 to 7; should the lookup for one of them fail, say
        // STORE, that slot stays 0 while LABELS still gets 5.
        $SwitchMap$unnamed$MainSection = new int[MainSection.values().length];
        try {
            $SwitchMap$unnamed$MainSection[MainSection.ACTIVITIES.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MainSection[MainSection.MACHINES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MainSection[MainSection.REPORTS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MainSection[MainSection.STORE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MainSection[MainSection.LABELS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MainSection[MainSection.MAINTENANCES.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MainSection[MainSection.TICKETS.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // Only two CompletionScope constants are listed, so a switch on this table distinguishes 1
        // and 2 and treats every other constant as 0.
        $SwitchMap$unnamed$CompletionScope = new int[CompletionScope.values().length];
        try {
            $SwitchMap$unnamed$CompletionScope[CompletionScope.ARTICLE_STAGE_COMPLETION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$CompletionScope[CompletionScope.ARTICLE_COMPLETION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Seven ArticleNavigationPath constants, numbered in the order written: CUSTOMERS, written
        // sixth, gets 6 even though it is the shortest name.
        $SwitchMap$unnamed$ArticleNavigationPath = new int[ArticleNavigationPath.values().length];
        try {
            $SwitchMap$unnamed$ArticleNavigationPath[ArticleNavigationPath.CUSTOMERS_TO_ARTICLES.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleNavigationPath[ArticleNavigationPath.CUSTOMERS_TO_ARTICLE_STAGES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleNavigationPath[ArticleNavigationPath.CUSTOMERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleNavigationPath[ArticleNavigationPath.PRODUCTION_ORDERS_TO_ARTICLE_STAGES.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleNavigationPath[ArticleNavigationPath.CUSTOMER_ORDERS_TO_PRODUCTION_ORDERS_TO_ARTICLE_STAGES.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleNavigationPath[ArticleNavigationPath.CUSTOMERS.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleNavigationPath[ArticleNavigationPath.PRODUCTION_ORDERS.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // ArticleStageField constants CUSTOM_ID through NOTES take 1 to 7; each try is
        // independent, so losing MACHINE would not shift SUPERVISION away from 3.
        $SwitchMap$unnamed$ArticleStageField = new int[ArticleStageField.values().length];
        try {
            $SwitchMap$unnamed$ArticleStageField[ArticleStageField.CUSTOM_ID.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageField[ArticleStageField.MACHINE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageField[ArticleStageField.SUPERVISION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageField[ArticleStageField.DURATION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageField[ArticleStageField.QUANTITY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageField[ArticleStageField.COMPLETION_REQUEST.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageField[ArticleStageField.NOTES.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // NULL here is an ordinary constant mapped to 6; it is distinct from a null enum
        // reference, on which calling ordinal() throws NullPointerException.
        $SwitchMap$unnamed$ArticleStageOrigin = new int[ArticleStageOrigin.values().length];
        try {
            $SwitchMap$unnamed$ArticleStageOrigin[ArticleStageOrigin.INSERTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageOrigin[ArticleStageOrigin.SEARCH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageOrigin[ArticleStageOrigin.OPEN_MACHINES_SUPERVISED_SELECTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageOrigin[ArticleStageOrigin.OPEN_MACHINES_NOT_SUPERVISED_SELECTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageOrigin[ArticleStageOrigin.PAUSE_MACHINE_SELECTION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageOrigin[ArticleStageOrigin.NULL.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        // The largest table: twelve EntityListType constants, CONTACTS at 1 through
        // GROUPED_ARTICLE_STAGES at 12.
        $SwitchMap$unnamed$EntityListType = new int[EntityListType.values().length];
        try {
            $SwitchMap$unnamed$EntityListType[EntityListType.CONTACTS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$EntityListType[EntityListType.ORDER_GROUPS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$EntityListType[EntityListType.ORDERS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$EntityListType[EntityListType.PRODUCTION_ORDERS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$EntityListType[EntityListType.ARTICLES.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$EntityListType[EntityListType.ARTICLE_STAGES.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$EntityListType[EntityListType.ARTICLE_STAGES_FOR_MACHINE_DETAIL.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$EntityListType[EntityListType.MACHINES.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$EntityListType[EntityListType.MACHINE_DETAIL.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$EntityListType[EntityListType.ARTICLE_STAGE_BARCODE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$EntityListType[EntityListType.ARTICLE_STAGE_GROUP.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$EntityListType[EntityListType.GROUPED_ARTICLE_STAGES.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        // OperationKind is named by its full package path and sized from that enum's values();
        // ARTICLE_STAGE_START 1, ARTICLE_STAGE_COMPLETION 2, GENERIC 3.
        $SwitchMap$it$mimedex$iriday$OperationKind = new int[it.mimedex.iriday.OperationKind.values().length];
        try {
            $SwitchMap$it$mimedex$iriday$OperationKind[it.mimedex.iriday.OperationKind.ARTICLE_STAGE_START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$it$mimedex$iriday$OperationKind[it.mimedex.iriday.OperationKind.ARTICLE_STAGE_COMPLETION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$it$mimedex$iriday$OperationKind[it.mimedex.iriday.OperationKind.GENERIC.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Last of the ten tables; final fixes each array reference, but elements could still be
        // written after this block finishes.
        $SwitchMap$unnamed$MachineListMode = new int[MachineListMode.values().length];
        try {
            $SwitchMap$unnamed$MachineListMode[MachineListMode.MACHINES_ACTIVITIES.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MachineListMode[MachineListMode.MACHINES_THROUGH_MACHINE_DETAILS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$MachineListMode[MachineListMode.MACHINE_BOUND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
