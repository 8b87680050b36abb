/*
 * Lookup tables for switches over four enums. Each array is indexed by a constant's ordinal and
 * holds its case number starting at 1; for example, GroupingMode.GROUP maps to 3. A slot left at 0
 * matches no case.
 */
package unnamed;

public abstract class EnumSwitchMaps2 {
    public static final int[] $SwitchMap$unnamed$ArticleImageOperation = new int[ArticleImageOperation.values().length];
    public static final int[] $SwitchMap$unnamed$ReportKind;
    public static final int[] $SwitchMap$unnamed$GroupingMode;
    public static final int[] $SwitchMap$unnamed$StageGroupType;

    static {
        // Each store has its own try block, so a constant that cannot be resolved at run time
        // (NoSuchFieldError) leaves only its own slot at 0 and the remaining slots still fill.
        try {
            $SwitchMap$unnamed$ArticleImageOperation[ArticleImageOperation.ARTICLE_IMAGE_GET.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$unnamed$ArticleImageOperation[ArticleImageOperation.ARTICLE_IMAGE_DECODE.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        // Each array is sized from values().length, so every ordinal of its enum has a slot.
        $SwitchMap$unnamed$ReportKind = new int[ReportKind.values().length];
        try {
            $SwitchMap$unnamed$ReportKind[ReportKind.REPORT.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$unnamed$ReportKind[ReportKind.COMPLETION.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$unnamed$GroupingMode = new int[GroupingMode.values().length];
        try {
            $SwitchMap$unnamed$GroupingMode[GroupingMode.NORMAL.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$unnamed$GroupingMode[GroupingMode.GROUPED.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$unnamed$GroupingMode[GroupingMode.GROUP.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$unnamed$StageGroupType = new int[StageGroupType.values().length];
        try {
            $SwitchMap$unnamed$StageGroupType[StageGroupType.ARTICLE_STAGE_GROUP.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$unnamed$StageGroupType[StageGroupType.GROUPED_ARTICLE_STAGES.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
    }
}
