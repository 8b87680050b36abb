/*
 * Maps the numeric status the server sends for an add-raw-material request to a constant, and
 * pairs each failure with the string resource of its message. get scans the constants in order and
 * returns null for a status none of them matches.
 */
package unnamed;

import it.mimedex.iriday.mes.R;

/** Outcome the server gives for one add-raw-material request (status of PickingListAddRawHttpInput). */
public enum ItemResult {
    OK(0, null),
    PRODUCTION_ORDER_NOT_FOUND(1, R.string.add_raw_material_error_production_order_not_found),
    ALREADY_IN_BOM(2, R.string.add_raw_material_error_already_in_bom),
    ALREADY_IN_ARTICLE_STAGE_REQUIRED_QUANTITIES(3, R.string.add_raw_material_error_already_in_article_stage_required_quantities),
    NO_CHILD_USAGE_MANUAL(4, R.string.add_raw_material_error_no_child_usage_manual),
    NO_MORE_RAW_MATERIAL(5, R.string.add_raw_material_error_no_more_raw_material);

    public final int id;
    /**
     * Boxed so that OK can carry null; callers must check for null before using it as a resource
     * id.
     */
    private final Integer errorMessageResId;

    ItemResult(int id, Integer errorMessageResId) {
        this.id = id;
        this.errorMessageResId = errorMessageResId;
    }

    public Integer getErrorMessageResId() {
        return errorMessageResId;
    }

    /** null for a status this app does not know */
    public static ItemResult get(int id) {
        // Linear scan over the six constants; e.g. 3 gives
        // ALREADY_IN_ARTICLE_STAGE_REQUIRED_QUANTITIES, while 6 or -1 gives null.
        for (ItemResult r : values()) if (r.id == id) return r;
        return null;
    }
}
