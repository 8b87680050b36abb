package unnamed;

/**
 * Outcome of the last fetch of older notifications: its state and the request's result.
 */
public final class PrevSyncResult {
    public SyncState status = SyncState.TO_BE_SYNCED;
    public SyncResult result;
}
