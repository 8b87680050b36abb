/*
 * Result of a synchronization; the constructor creates an empty attendances map, while every other
 * reference field starts null.
 */
package it.mimedex.iriday.serverquery;

import java.util.ArrayList;
import java.util.HashMap;

// Output data for synchronization
public class Models$PresenzeOutputData {
    public HashMap<Integer, ArrayList<Models$AttendanceOutput>> attendances;

    public long lastSyncTime;

    public ArrayList<Models$AttendanceGeoLocation> attendanceGeoLocations;

    public int apiVersion;
    public String deviceModel;
    public String fcmToken;
    /**
     * Boxed Boolean, so null stays distinct from false.
     */
    public Boolean resyncRemoteSettings;

    public Models$PresenzeOutputData()
    {
        attendances = new HashMap<Integer, ArrayList<Models$AttendanceOutput>>();
    }
}
