/*
 * User photo entry with user and document ids, timestamp and sync key.
 */
package it.mimedex.iriday.serverquery;

public class Models$ToBeDownloadedUserPhotoData {
    public int userId;
    public int documentId;
    public long photoTimestamp;
    public String syncKey;
}
