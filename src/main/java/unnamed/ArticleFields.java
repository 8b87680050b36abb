/*
 * Lists the view-params fields of an article row, each with its position in the params string and
 * the value it takes by default, exposed through the ParamField getters.
 */
package unnamed;

/** The view-params fields of an article row (topic ARTICLES): the article, then its production order, order and contact. */
public enum ArticleFields implements ParamField {
    /**
     * Positions run 0 to 12 with no gap and none repeats, so a new field takes position 13.
     */
    IS_CODE_MAIN_FIELD(0, true),
    SECONDARY_FIELD(1, true),
    CREATED_BY_CODE(2, true),
    PRODUCTION_ORDER(3, true),
    PRODUCTION_ORDER_IS_CODE_MAIN_FIELD(4, true),
    PRODUCTION_ORDER_SECONDARY_FIELD(5, false),
    PRODUCTION_ORDER_CREATED_BY_CODE(6, false),
    ORDER_CODE(7, false),
    CONTACT_NAME(8, false),
    IMAGE(9, true),
    PRODUCTION_ORDER_PLANNED_START(10, false),
    PRODUCTION_ORDER_MIN_PLANNED_END(11, false),
    CONTACT_COLOR(12, false);

    private final int pos;
    private final boolean defaultValue;

    ArticleFields(int pos, boolean defaultValue) {
        this.pos = pos;
        this.defaultValue = defaultValue;
    }

    @Override
    public int getPos() {
        return pos;
    }

    @Override
    public boolean getDefaultValue() {
        return defaultValue;
    }
}
