/*
 * Abstract nullable fields for a timestamp, a unit id, worked hours and a quantity kept as text.
 */
package it.mimedex.iriday.serverquery;

abstract class Models$_MaintenanceItemDenormBase {
    public Long timestamp;
    public Integer unitId;
    public Double workedHours;
    public String workedQuantity;
}
