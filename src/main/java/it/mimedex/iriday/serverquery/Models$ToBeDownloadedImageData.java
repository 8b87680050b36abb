/*
 * Image entry with sync key, document and reference ids, and a timestamp.
 */
package it.mimedex.iriday.serverquery;

public class Models$ToBeDownloadedImageData {
    public String syncKey;
    public int documentId;
    public int refId;
    public long imageTimestamp;
}
