package it.mimedex.iriday;

import unnamed.ResultCallback;

/**
 * Callbacks of the work details screen: a choice made in the navigation dialog, and a PIN dialog
 * asking the screen to stop its timers and tasks.
 */
public interface DetailsListener extends ResultCallback {

    void onStopRequested();
}
