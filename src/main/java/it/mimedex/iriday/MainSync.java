package it.mimedex.iriday;

import unnamed.SyncBaseUtils;
import unnamed.SyncInProgress;
import unnamed.SyncType;

/**
 * The main sync as callers see it: syncNow() enqueues MainSyncWorker as unique work "MainSync"
 * (the run itself is ArticleSyncWork) and the state of the last run is read from "mainSyncPrefs".
 */
public final class MainSync extends SyncBaseUtils {
    public static final SyncInProgress syncInProgress = new SyncInProgress();

    @Override
    public SyncType getSyncConfig() {
        return SyncType.MAIN;
    }
}
