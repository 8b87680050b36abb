/*
 * Four quantity kinds that map one to one, by matching name, onto HistoryEventType constants and
 * back. get converts from an event type and getEventType converts back; each reports an unmapped
 * value through ErrorLogger and returns null. hasGroupLogic is true only for
 * ARTICLE_STAGE_PRODUCED_QUANTITY.
 */
package unnamed;

import it.mimedex.iriday.ErrorLogger;

public enum QuantityType
{
    ARTICLE_STAGE_PRODUCED_QUANTITY(),
    ARTICLE_STAGE_REJECTED_QUANTITY(),
    COMPONENT_USED_QUANTITY(),
    COMPONENT_REJECTED_QUANTITY();

    public static QuantityType get(HistoryEventType dt)
    {
        // A null dt makes this switch throw NullPointerException, so nothing is reported for null.
        switch(dt)
        {
            case ARTICLE_STAGE_PRODUCED_QUANTITY:
                return ARTICLE_STAGE_PRODUCED_QUANTITY;
            case ARTICLE_STAGE_REJECTED_QUANTITY:
                return ARTICLE_STAGE_REJECTED_QUANTITY;
            case COMPONENT_USED_QUANTITY:
                return COMPONENT_USED_QUANTITY;
            case COMPONENT_REJECTED_QUANTITY:
                return COMPONENT_REJECTED_QUANTITY;
        }
        // Reached for any HistoryEventType other than the four listed, so callers must handle a
        // null result.
        ErrorLogger.reportUnsupported(dt, " non previsto", "EventType ");
        return null;
    }

    public HistoryEventType getEventType()
    {
        // Every current constant has a case, so the code after this switch runs only for a
        // constant added without a matching case here.
        switch(this)
        {
            case ARTICLE_STAGE_PRODUCED_QUANTITY:
                return HistoryEventType.ARTICLE_STAGE_PRODUCED_QUANTITY;
            case ARTICLE_STAGE_REJECTED_QUANTITY:
                return HistoryEventType.ARTICLE_STAGE_REJECTED_QUANTITY;
            case COMPONENT_USED_QUANTITY:
                return HistoryEventType.COMPONENT_USED_QUANTITY;
            case COMPONENT_REJECTED_QUANTITY:
                return HistoryEventType.COMPONENT_REJECTED_QUANTITY;
        }
        ErrorLogger.reportUnsupported(this, " non previsto", "EditableDataType ");
        return null;
    }
    
    public boolean hasGroupLogic()
    {
        return this == ARTICLE_STAGE_PRODUCED_QUANTITY;
    }
}
