package unnamed;

/**
 * Progress of fetching older notifications from the server.
 */
public enum SyncState {
    TO_BE_SYNCED,
    SYNCING,
    ALL_SYNCED,
    ERROR
}
