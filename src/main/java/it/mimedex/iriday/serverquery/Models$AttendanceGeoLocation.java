/*
 * Geolocation reading extended with a type id and a reference user and timestamp.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$AttendanceGeoLocation extends Models$GeoLocationBase {
    public int typeId;
    public long refTimestamp;
    public int refUserId;
}
