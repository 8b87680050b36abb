/*
 * Links a quality control to an article stage, with nullable min and max values.
 */
package it.mimedex.iriday.serverquery;

public class Models$QualityControlsForArticleStage {
    public int _id;
    public int qualityControlId;
    public int articleStageId;
    public Double min;
    public Double max;
    public boolean enabled;
}
