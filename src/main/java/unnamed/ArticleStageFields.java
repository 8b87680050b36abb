package unnamed;

/**
 * The fields of an article stage row a view-params string turns on or off: one char per field at
 * its position ('0' off). The forced value wins over the string in article-stages-only mode.
 */
public enum ArticleStageFields implements ParamField {
    IS_CODE_MAIN_FIELD(0, true),
    SECONDARY_FIELD(1, true),
    ARTICLE(2, true),
    ARTICLE_IS_CODE_MAIN_FIELD(3, true),
    ARTICLE_SECONDARY_FIELD(4, false),
    ARTICLE_CREATED_BY_CODE(5, false),
    PRODUCTION_ORDER(6, true),
    PRODUCTION_ORDER_IS_CODE_MAIN_FIELD(7, true),
    PRODUCTION_ORDER_SECONDARY_FIELD(8, false),
    PRODUCTION_ORDER_CREATED_BY_CODE(9, false),
    ORDER_CODE(10, false),
    CONTACT_NAME(11, false),
    IMAGE(12, true),
    PRODUCTION_ORDER_PLANNED_START(13, false),
    PRODUCTION_ORDER_MIN_PLANNED_END(14, false),
    COLOR(15, false),
    CONTACT_COLOR(16, false);

    private final int pos;
    private final boolean defaultValue;

    ArticleStageFields(int pos, boolean defaultValue) {
        this.pos = pos;
        this.defaultValue = defaultValue;
    }

    public int getPos() {
        return pos;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }

    /** No field has a value forced in article-stages-only mode. */
    public Boolean getGiesseForcedValue() {
        return null;
    }

    /** In article-stages-only mode a field the string does not reach takes its default. */
    public Boolean getGiesseDefaultValue() {
        return defaultValue;
    }
}
