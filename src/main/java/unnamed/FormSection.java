/*
 * Eleven constants in a fixed order; ordinal() follows declaration order, SIGNATURE first and
 * CUSTOM_ID last.
 */
package unnamed;

public enum FormSection {
    SIGNATURE,
    GUIDE_LINES,
    QUALITY_CONTROLS,
    MACHINE_SELECTION_FOR_START,
    START,
    GO_HOME,
    USE_ARTICLE_STOCK,
    EQUIPMENTS_WITH_USE_TRACKING_SELECTION,
    EQUIPMENTS_WITH_USE_TRACKING_SHOW,
    EQUIPMENTS_WITHOUT_USE_TRACKING,
    CUSTOM_ID
}
