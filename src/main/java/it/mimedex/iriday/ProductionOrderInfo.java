package it.mimedex.iriday;

/** The production order (root article) of the stage, with its planned start and end. */
public class ProductionOrderInfo extends QuantityArticleInfo {
    public Long plannedStartTimestamp;
    public Long minPlannedEndTimestamp;
}
