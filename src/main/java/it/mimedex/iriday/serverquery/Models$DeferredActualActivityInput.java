/*
 * Actual activity input extended with a produced quantity as text, a completion request flag and
 * two sync keys.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$DeferredActualActivityInput extends Models$ActualActivityInput {
    public String producedQuantity;
    public boolean isCompletionRequest;
    public String producedQuantitySyncKey;
    public String groupArticleStageProducedQuantitySyncKey;
}
