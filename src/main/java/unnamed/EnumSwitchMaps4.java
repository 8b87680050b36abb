/*
 * Holds three lookup tables, indexed by enum ordinal, that turn SignatureType, FieldKind and
 * DetailRowType constants into small consecutive case numbers for switch statements. The static
 * block fills each table once, when the class loads. A slot that is never assigned stays 0, a
 * value no mapping uses, so a switch on that constant goes to its default branch. Each assignment
 * has its own try, so a constant missing from the enum at run time raises NoSuchFieldError for
 * that entry alone, and the other entries are still filled.
 */
package unnamed;

public abstract class EnumSwitchMaps4 {
    /**
     * Sized by values().length so every ordinal has a slot, mapped or not; for example,
     * SIGNATURE_FOR_END.ordinal() reads back 3.
     */
    public static final int[] $SwitchMap$it$mimedex$iriday$SignatureType = new int[it.mimedex.iriday.SignatureType.values().length];
    /**
     * A blank final, so the static block must create it exactly once before setting any of its
     * entries.
     */
    public static final int[] $SwitchMap$unnamed$FieldKind;
    public static final int[] $SwitchMap$unnamed$DetailRowType;

    static {
        try {
            // The empty catch skips only the one missing constant, so class initialization goes on
            // with the rest of the entries and tables.
            $SwitchMap$it$mimedex$iriday$SignatureType[it.mimedex.iriday.SignatureType.SIGNATURE_GENERIC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$it$mimedex$iriday$SignatureType[it.mimedex.iriday.SignatureType.SIGNATURE_FOR_START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$it$mimedex$iriday$SignatureType[it.mimedex.iriday.SignatureType.SIGNATURE_FOR_END.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Only CHECKBOX (1) and DATETIME (2) get non-zero codes, so every other FieldKind reads 0
        // and falls to a switch's default.
        $SwitchMap$unnamed$FieldKind = new int[FieldKind.values().length];
        try {
            $SwitchMap$unnamed$FieldKind[FieldKind.CHECKBOX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$FieldKind[FieldKind.DATETIME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Codes run from 1 for DIVIDER to 24 for ARTICLE_STAGE_GROUP_MEMBER, in the order assigned
        // below; any DetailRowType not listed keeps 0.
        $SwitchMap$unnamed$DetailRowType = new int[DetailRowType.values().length];
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.DIVIDER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.SECOND_LEVEL_DIVIDER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.THIRD_LEVEL_DIVIDER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.HEADER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.RAW_MATERIAL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.SECOND_LEVEL_TABLE_LAYOUT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.DYNAMIC_ATTRIBUTES_VALUES.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.SECOND_LEVEL_HEADER.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.QUALITY_CONTROL_TABLE_LAYOUT.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.CUSTOMER_ORDER.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.ORDER_ARTICLE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.DYNAMIC_ATTRIBUTES_DESCRIPTION.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.DYNAMIC_ATTRIBUTES_CHOICE_SELECTED.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.SECTION_TITLE.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.DOCUMENT.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.ATTACHMENT_LINK.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.DOCUMENT_ADD.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.ARTICLE_STAGE_TIME_PROGRESS.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.ACTUAL_ACTIVITIES_IN_PROGRESS_DATA.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.ACTUAL_ACTIVITIES_IN_PROGRESS_EQUIPMENT.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.ACTUAL_ACTIVITIES_IN_PROGRESS_SERIAL.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.ORPHAN_RAW_MATERIALS_HEADER.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.RAW_MATERIALS_HEADER.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$DetailRowType[DetailRowType.ARTICLE_STAGE_GROUP_MEMBER.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
    }
}
