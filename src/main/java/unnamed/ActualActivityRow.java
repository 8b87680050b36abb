package unnamed;

/**
 * A new tActualActivities row EventStatics is about to insert: its sync key, its stage, the sync
 * key of the group activity it belongs to (null for a group or single activity) and the sync key
 * of the activity it replaces (null when it replaces none).
 */
public final class ActualActivityRow {
    public final String syncKey;
    public final int articleStageId;
    public final String groupSyncKey;
    public final String parentSyncKey;

    public ActualActivityRow(String syncKey, int articleStageId, String groupSyncKey, String parentSyncKey) {
        this.syncKey = syncKey;
        this.articleStageId = articleStageId;
        this.groupSyncKey = groupSyncKey;
        this.parentSyncKey = parentSyncKey;
    }
}
