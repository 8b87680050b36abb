/*
 * Notification synchronization output; with no constructor, both lists start null until assigned.
 */
package it.mimedex.iriday.serverquery;

import java.util.ArrayList;

// Output data for synchronization
public class Models$ServerNotifOutput {
    public long lastSyncTime;

    public int apiVersion;

    public ArrayList<Models$ServerNotifReadOutput> notificationsRead;
    public ArrayList<Models$ServerNotifSetAllReadRequest> setAllReadRequests;
}
