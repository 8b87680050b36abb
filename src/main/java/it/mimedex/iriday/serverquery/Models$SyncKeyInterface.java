/*
 * Contract for models that expose their sync key through getSyncKey.
 */
package it.mimedex.iriday.serverquery;

public interface Models$SyncKeyInterface {
    String getSyncKey();
}
