package unnamed;

/** Rows of the pieces dialog; the adapter's view type is the ordinal. */
public enum ScaricaPezziRowType {
    MACHINE, HEADER, PRODUCED_QUANTITY, PROGRESS, NOT_GROUPED_REJECTED_QUANTITY,
    GROUPED_ARTICLE_STAGE_COLLAPSED, GROUPED_ARTICLE_STAGE_EXPANDED, PRODUCED_QUANTITY_WARNING
}
