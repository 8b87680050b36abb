/*
 * Quality control group with a deleted flag and a stage completion flag.
 */
package it.mimedex.iriday.serverquery;

public class Models$QualityControlGroup {
    public int _id;
    public boolean deleted;
    public boolean isValidityRequiredForArticleStageCompletion;
}
