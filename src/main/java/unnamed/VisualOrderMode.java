package unnamed;

/**
 * How PopolaLavoriTask sorts a stages list in memory; the sort fields are picked by ordinal:
 * visual order, no visual order, grouped stages (production order and article codes), production
 * order priority first.
 */
public enum VisualOrderMode {
    VISUAL_ORDER,
    WITHOUT_VISUAL_ORDER,
    FOR_GROUPED_ARTICLE_STAGES,
    PRODUCTION_ORDER_PRIORITIES
}
