/*
 * Turns an integer result code from adding a raw material into an enum constant, then into the
 * string resource to show. Codes 0 through 5 map to OK through NO_CHILD_USAGE_MANUAL, and any
 * other value, negatives included, yields GENERIC_FAIL.
 */
package unnamed;

import it.mimedex.iriday.mes.R;

public enum RawMaterialAddResult {
    GENERIC_FAIL,
    OK,
    PRODUCTION_ORDER_NOT_FOUND,
    NO_MORE_RAW_MATERIAL,
    PRODUCTION_ARTICLE_ALREADY_IN_BOM,
    PRODUCTION_ARTICLE_ALREADY_IN_ARTICLE_STAGE_REQUIRED_QUANTITIES,
    NO_CHILD_USAGE_MANUAL;

    /**
     * Codes run one below ordinals because GENERIC_FAIL is declared first; code 2 gives
     * NO_MORE_RAW_MATERIAL, whose ordinal is 3.
     */
    public static RawMaterialAddResult get(int value) {
        switch (value) {
            case 0:
                return OK;
            case 1:
                return PRODUCTION_ORDER_NOT_FOUND;
            case 2:
                return NO_MORE_RAW_MATERIAL;
            case 3:
                return PRODUCTION_ARTICLE_ALREADY_IN_BOM;
            case 4:
                return PRODUCTION_ARTICLE_ALREADY_IN_ARTICLE_STAGE_REQUIRED_QUANTITIES;
            case 5:
                return NO_CHILD_USAGE_MANUAL;
            default:
                return GENERIC_FAIL;
        }
    }

    /**
     * Returns null only for OK, so a null result means success. GENERIC_FAIL reaches the default
     * branch and gets the generic error string.
     */
    public Integer getErrorMessageResId() {
        switch (this) {
            case OK:
                return null;
            case PRODUCTION_ORDER_NOT_FOUND:
                return R.string.add_raw_material_error_production_order_not_found;
            case NO_MORE_RAW_MATERIAL:
                return R.string.add_raw_material_error_no_more_raw_material;
            case PRODUCTION_ARTICLE_ALREADY_IN_BOM:
                return R.string.add_raw_material_error_already_in_bom;
            case PRODUCTION_ARTICLE_ALREADY_IN_ARTICLE_STAGE_REQUIRED_QUANTITIES:
                return R.string.add_raw_material_error_already_in_article_stage_required_quantities;
            case NO_CHILD_USAGE_MANUAL:
                return R.string.add_raw_material_error_no_child_usage_manual;
            default:
                return R.string.error_generic;
        }
    }
}
