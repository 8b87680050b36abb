/*
 * Pair of incoming-delivery-note sync settings: an enable flag and a day limit on emission dates.
 * It can be built filled through the two-argument constructor or empty through the no-argument
 * one.
 */
package it.mimedex.iriday.serverquery;

public class Models$SyncDetailsForIncomingDeliveryNotes {
    public boolean isEnabled;
    public int emissionDateLimitDays;

    public Models$SyncDetailsForIncomingDeliveryNotes(boolean isEnabled, int emissionDateLimitDays) {
        this.isEnabled = isEnabled;
        this.emissionDateLimitDays = emissionDateLimitDays;
    }

    /**
     * Declaring the other constructor removes Java's implicit one, so this keeps no-argument
     * construction possible. It leaves isEnabled false and emissionDateLimitDays 0.
     */
    public Models$SyncDetailsForIncomingDeliveryNotes() {
    }
}
