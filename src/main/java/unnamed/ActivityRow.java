package unnamed;

import it.mimedex.iriday.ActualActivityItem;

/**
 * One open activity (tActualActivities row with no end) as ArticleStageDataLoader reads it: its
 * key, who started it, whether supervised or by a dummy user, its machine and the expertise area
 * of its stage. Listed in the stage's row lists (ActivityAggregate) as a StageEntry.
 */
public final class ActivityRow {
    public ActualActivityItem item;
    public Integer startUserId;
    public boolean supervised;
    public boolean dummyUser;
    public long startTimestamp;
    public Integer expertiseAreaId;
    public Integer machineId;
    private StageEntry entry;

    /** The activity as the stage's lists hold it (ArticleStage.history, notes, ...). */
    public StageEntry entry() {
        if (entry == null)
            entry = new StageEntry(item, machineId);
        return entry;
    }
}
