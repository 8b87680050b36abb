/*
 * Abstract session fields: sync key, nullable time worked and timestamp, and user id.
 */
package it.mimedex.iriday.serverquery;

abstract class Models$_MaintenanceItemSessionBase {
    public String syncKey;
    public Double timeWorked;
    public Long timestamp;
    public int userId;
}
