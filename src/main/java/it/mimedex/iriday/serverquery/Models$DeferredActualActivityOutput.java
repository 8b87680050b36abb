/*
 * Actual activity as returned, with produced quantity as a BigDecimal, update time, optional notes
 * and start data, and the same two sync keys as the input.
 */
package it.mimedex.iriday.serverquery;

import java.math.BigDecimal;

@SuppressWarnings("UnusedDeclaration")
public class Models$DeferredActualActivityOutput extends Models$ActualActivityBase {
    public long updatedTimestamp;
    public BigDecimal producedQuantity;
    public boolean isCompletionRequest;
    public Long notesTimestamp;
    public String notes;
    public Integer startUserId;
    public Long startTimestamp;
    public Long createdTimestamp;
    public String producedQuantitySyncKey;
    public String groupArticleStageProducedQuantitySyncKey;
}
