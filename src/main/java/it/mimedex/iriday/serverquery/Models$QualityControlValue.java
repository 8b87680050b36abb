/*
 * One measured value with a validity flag, linked to a record by sync key and to a stage control
 * by id.
 */
package it.mimedex.iriday.serverquery;

public class Models$QualityControlValue {
    public String syncKey;
    public String qualityControlRecordSyncKey;
    public int qualityControlForArticleStageId;
    public double value;
    public boolean isValid;
    public String note;
}
