/*
 * Target for an article stage: an optional machine and an optional user, with an integer priority.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$ArticleStageTargetModel {
    public Integer machineId;
    public Integer userId;
    public int priority;
}
