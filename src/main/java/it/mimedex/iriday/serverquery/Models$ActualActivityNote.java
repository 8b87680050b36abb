/*
 * Note record holding text, an optional note timestamp and a sync key.
 */
package it.mimedex.iriday.serverquery;

public class Models$ActualActivityNote {
    public String notes;
    public Long notesTimestamp;
    public String syncKey;
}
