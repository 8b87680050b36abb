package unnamed;

import java.util.Comparator;

import it.mimedex.iriday.ActualActivityItem;

/** An open or paused activity on a machine of the machines list: one stage, or one stage group (isGroup). */
public final class ActivityEntry implements Comparable<ActivityEntry> {
    private static final Comparator<String> CODES = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER);

    public final boolean isGroup;
    public boolean isSupervised;
    public boolean isDummyUser;
    public String syncKey;
    public int articleStageId;
    public Integer groupId;
    public String articleStageCode;
    public String articleCode;
    public String productionOrderCode;
    public String modelArticleCode;
    public String productionOrderModelArticleCode;
    public String groupCode;

    public ActivityEntry(boolean isGroup) {
        this.isGroup = isGroup;
    }

    /** The stage (or group) the activity runs on. */
    public GroupKey getKey() {
        return isGroup && groupId != null ? new GroupKey(StageRowType.GROUP, groupId) : new GroupKey(StageRowType.NORMAL, articleStageId);
    }

    public ActualActivityItem getDetails() {
        return new ActualActivityItem(syncKey, articleStageId, isGroup);
    }

    /** Groups by group code; stages by production order, article, then stage code. */
    @Override
    public int compareTo(ActivityEntry other) {
        if (isGroup || other.isGroup) {
            return CODES.compare(groupCode, other.groupCode);
        }
        int result = CODES.compare(productionOrderCode, other.productionOrderCode);
        if (result == 0) result = CODES.compare(articleCode, other.articleCode);
        return result != 0 ? result : CODES.compare(articleStageCode, other.articleStageCode);
    }
}
