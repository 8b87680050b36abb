/*
 * Sync key removed by a user, with a timestamp that may be null.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$DeletedSyncKey {
    public String syncKey;
    public int userId;
    public Long timestamp;
}
