/*
 * Data carrier for one synchronization exchange: users, settings, notification data, attendances,
 * deleted documents and photos, plus a sync time and a flag. It has only public fields and no
 * constructor, so every collection starts null and must be assigned before use.
 */
package it.mimedex.iriday.serverquery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

// Input data for synchronization
public class Models$PresenzeInputData {
    public long serverSyncTime;
    public ArrayList<Models$User> updatedUsers;
    public HashSet<Integer> deletedUsersId;
    public ArrayList<Models$UserSettingModel> updatedUserSettings;
    public HashMap<String,String> updatedDeviceSettings;
    public ArrayList<Models$ServerNotification> updatedNotifications;
    public ArrayList<Models$ServerNotificationTargetUser> updatedNotificationTargetUsers;
    public ArrayList<Models$ServerNotificationUserServerData> updatedNotificationUserServerData;

    /**
     * Boxed, so it can be null where the primitive fields cannot.
     */
    public Integer maxNotificationsPerUser;




    public Models$SettingsModel settings;

    public ArrayList<Models$AttendanceInput> attendances;

    public HashSet<String> deletedDocumentsSyncKeys;
    public ArrayList<Models$ToBeDownloadedUserPhotoData> photosData;

    public boolean refreshFcmToken;
}
