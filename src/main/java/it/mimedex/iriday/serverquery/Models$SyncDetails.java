/*
 * Wrapper whose single field groups the incoming-delivery-note sync settings.
 */
package it.mimedex.iriday.serverquery;

public class Models$SyncDetails {
    public Models$SyncDetailsForIncomingDeliveryNotes incomingDeliveryNotes;
}
