package unnamed;

/**
 * One comparison of ItemComparator's stage rows (mode 1), matched by ordinal in compare: row type,
 * stage ordering, visual order, description/code (group code for groups), production order
 * priority, production order code, article code.
 */
public enum SortField {
    ARTICLE_STAGE_ITEM_TYPE,
    ARTICLE_STAGE_ORDINAMENTO,
    ARTICLE_STAGE_VISUAL_ORDER,
    ITEM_CODE,
    PRODUCTION_ORDER_PRIORITY,
    PRODUTION_ORDER_CODE,
    ARTICLE_CODE
}
