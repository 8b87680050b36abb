/*
 * Builds lookup tables that turn the constants of five enums into fixed case numbers for switch
 * statements. Each array is sized to its enum's values().length and indexed by a constant's
 * ordinal(). A listed constant therefore maps to its 1-based number wherever it is declared, and
 * any constant not listed keeps the default 0. Every assignment sits in its own try block, so a
 * constant missing at run time raises NoSuchFieldError, which is caught and leaves that slot at 0
 * instead of failing class initialization.
 */
package unnamed;

public abstract class EnumSwitchMaps7 {
    /**
     * This array is allocated in its declaration, which runs before the static block, so it
     * already exists when the first two assignments write into it; the other four arrays are
     * allocated inside the block just before their entries are filled.
     */
    public static final int[] $SwitchMap$unnamed$ArticleImageStep = new int[ArticleImageStep.values().length];
    public static final int[] $SwitchMap$unnamed$StartAvailability;
    public static final int[] $SwitchMap$unnamed$DeclarationKind;
    public static final int[] $SwitchMap$unnamed$ArticleStageType;
    public static final int[] $SwitchMap$unnamed$ArticleStageGroupItem;

    static {
        try {
            $SwitchMap$unnamed$ArticleImageStep[ArticleImageStep.ARTICLE_IMAGE_GET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleImageStep[ArticleImageStep.ARTICLE_IMAGE_DECODE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$StartAvailability = new int[StartAvailability.values().length];
        try {
            // Example: whatever ordinal ONGOING_NO_MACHINE_NEEDED_NOT_GROUPED has, its slot holds
            // 1, and a switch reading this array branches on 1; the ten StartAvailability entries
            // take 1 through 10 in the order listed.
            $SwitchMap$unnamed$StartAvailability[StartAvailability.ONGOING_NO_MACHINE_NEEDED_NOT_GROUPED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$StartAvailability[StartAvailability.ONGOING_ON_MACHINE_NOT_GROUPED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$StartAvailability[StartAvailability.ONGOING_NO_MACHINE_NEEDED_GROUPED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$StartAvailability[StartAvailability.ONGOING_ON_MACHINE_GROUPED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$StartAvailability[StartAvailability.JOINABLE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$StartAvailability[StartAvailability.JOINABLE_ON_IN_USE_MACHINE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$StartAvailability[StartAvailability.JOINABLE_ONLY_NOT_SUPERVISED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$StartAvailability[StartAvailability.NOT_STARTABLE_MAX_USERS_NR.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$StartAvailability[StartAvailability.NOT_STARTABLE_MACHINES_UNAVAILABLE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$StartAvailability[StartAvailability.NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$DeclarationKind = new int[DeclarationKind.values().length];
        try {
            $SwitchMap$unnamed$DeclarationKind[DeclarationKind.REPORT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DeclarationKind[DeclarationKind.COMPLETION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$ArticleStageType = new int[ArticleStageType.values().length];
        try {
            $SwitchMap$unnamed$ArticleStageType[ArticleStageType.NORMAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageType[ArticleStageType.GROUPED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageType[ArticleStageType.GROUP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Two entries here, ARTICLE_STAGE_GROUP as 1 and GROUPED_ARTICLE_STAGES as 2, just as the
        // ArticleStageType table above numbers its three constants 1 to 3.
        $SwitchMap$unnamed$ArticleStageGroupItem = new int[ArticleStageGroupItem.values().length];
        try {
            $SwitchMap$unnamed$ArticleStageGroupItem[ArticleStageGroupItem.ARTICLE_STAGE_GROUP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ArticleStageGroupItem[ArticleStageGroupItem.GROUPED_ARTICLE_STAGES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
