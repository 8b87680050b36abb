/*
 * Location reading in which every field is boxed, so any value, coordinates included, may be null.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$GeoLocationBase {
    public Double latitude;
    public Double longitude;
    public Long timestamp;
    public Double altitude;
    public Float speed;
    public Float bearing;
    public Float verticalAccuracy;
    public Float horizontalAccuracy;
    public Float bearingAccuracy;
    public Float speedAccuracy;
    public String notes;
}
