/*
 * Package-private abstract base for quality control records; subclasses add the quantity.
 */
package it.mimedex.iriday.serverquery;

abstract class Models$QualityControlRecord {
    public String syncKey;

    public int userId;
    public long timestamp;

    public String note;
    public String note2;
}
