/*
 * Lists history event kinds, each carrying an order number unrelated to its declaration position.
 */
package unnamed;

public enum HistoryEventType {
    ACTUAL_ACTIVITY_START(230),

    ACTUAL_ACTIVITY_END(130),

    ACTUAL_ACTIVITY_NOTES(140),

    ACTUAL_ACTIVITY_REPORT(120),

    ARTICLE_STAGE_REOPENING(220),
    ARTICLE_STAGE_REOPENING_REQUEST(210),

    ARTICLE_STAGE_CLOSING(190),
    ARTICLE_STAGE_CLOSING_REQUEST(180),

    ARTICLE_STAGE_PRODUCED_QUANTITY(170),

    ARTICLE_STAGE_REJECTED_QUANTITY(160),

    QUALITY_CONTROL_RECORD(150),

    COMPONENT_REJECTED_QUANTITY(110),
    COMPONENT_USED_QUANTITY(100)
    ;

    /**
     * Values are distinct and not sorted by declaration: ACTUAL_ACTIVITY_START, declared first, is
     * the highest at 230, while COMPONENT_USED_QUANTITY is the lowest at 100.
     */
    public int order;

    HistoryEventType(int order) {
        this.order = order;
    }

    // il RowType e` sempre STANDARD
    public RowType2 getRowType() {
        return RowType2.STANDARD;
    }
}
