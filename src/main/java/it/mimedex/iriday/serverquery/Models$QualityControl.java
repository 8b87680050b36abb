/*
 * Quality control linked to a group by id, with type and note flags.
 */
package it.mimedex.iriday.serverquery;

public class Models$QualityControl {
    public int _id;
    public boolean isBoolean;
    public boolean isNoteRequired;
    public int qualityControlGroupId;
    public boolean deleted;
}
