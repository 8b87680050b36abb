/*
 * User photo entry with user id, timestamp and sync key.
 */
package it.mimedex.iriday.serverquery;

public class Models$ToBeUploadedUserPhotoData {
    public int userId;
    public long photoTimestamp;
    public String syncKey;
}
