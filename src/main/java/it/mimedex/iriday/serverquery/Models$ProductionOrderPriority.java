/*
 * Pairs a root article id with a priority that may be null.
 */
package it.mimedex.iriday.serverquery;

public class Models$ProductionOrderPriority {
    public int rootArticleId;
    public Double priority;
}
