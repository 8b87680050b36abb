/*
 * Carries the record quantity as a String.
 */
package it.mimedex.iriday.serverquery;

public class Models$QualityControlRecordInput extends Models$QualityControlRecord {
    public String quantity;
}
