/*
 * Extends Models$BaseArticle with nullable planned start, expertise area and priority.
 */
package it.mimedex.iriday.serverquery;

public class Models$RootArticle extends Models$BaseArticle {
    public Long plannedStartTimestamp;
    public Integer expertiseAreaId;
    public Double productionOrderPriority;
}
