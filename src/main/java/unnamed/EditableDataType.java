/*
 * Editable quantity kinds that map one-to-one to the same-named ActivityEventType constants and
 * back.
 */
package unnamed;

import it.mimedex.iriday.ErrorLogger;

public enum EditableDataType {
    ARTICLE_STAGE_PRODUCED_QUANTITY,
    ARTICLE_STAGE_REJECTED_QUANTITY,
    COMPONENT_USED_QUANTITY,
    COMPONENT_REJECTED_QUANTITY;

    /**
     * Any other event type is reported to ErrorLogger and yields null, so callers must handle
     * null.
     */
    public static EditableDataType get(ActivityEventType eventAction) {
        switch (eventAction) {
            case ARTICLE_STAGE_PRODUCED_QUANTITY:
                return ARTICLE_STAGE_PRODUCED_QUANTITY;
            case ARTICLE_STAGE_REJECTED_QUANTITY:
                return ARTICLE_STAGE_REJECTED_QUANTITY;
            case COMPONENT_USED_QUANTITY:
                return COMPONENT_USED_QUANTITY;
            case COMPONENT_REJECTED_QUANTITY:
                return COMPONENT_REJECTED_QUANTITY;
            default:
                ErrorLogger.reportUnsupported(eventAction, " non previsto", "EventType ");
                return null;
        }
    }

    public ActivityEventType getEventType() {
        switch (this) {
            case ARTICLE_STAGE_PRODUCED_QUANTITY:
                return ActivityEventType.ARTICLE_STAGE_PRODUCED_QUANTITY;
            case ARTICLE_STAGE_REJECTED_QUANTITY:
                return ActivityEventType.ARTICLE_STAGE_REJECTED_QUANTITY;
            case COMPONENT_USED_QUANTITY:
                return ActivityEventType.COMPONENT_USED_QUANTITY;
            case COMPONENT_REJECTED_QUANTITY:
                return ActivityEventType.COMPONENT_REJECTED_QUANTITY;
            default:
                // All four constants have a case, so this default is reached only if a constant is
                // added without one.
                ErrorLogger.reportUnsupported(this, " non previsto", "EditableDataType ");
                return null;
        }
    }

    /**
     * Only produced article-stage quantities use group logic; the other three kinds return false.
     */
    public boolean hasGroupLogic() {
        return this == ARTICLE_STAGE_PRODUCED_QUANTITY;
    }
}
