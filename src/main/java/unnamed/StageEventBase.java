package unnamed;

import it.mimedex.iriday.ActivityUserInfo;
import it.mimedex.iriday.ArticleStageGroupInfo;
import it.mimedex.iriday.MachineInfo;

/**
 * One event of a stage's history. rowStyle holds the row's SyncState (2 = sent to the server).
 * Events sort by time, then by the event type's order.
 */
public class StageEventBase implements Comparable<StageEventBase> {
    public final HistoryEventType type;
    public int id;
    public String syncKey;
    public long timestamp;
    public ActivityUserInfo operator;
    public MachineInfo machine;
    public ArticleStageGroupInfo group;
    public int rowStyle;

    public StageEventBase(HistoryEventType type) {
        this.type = type;
    }

    @Override
    public int compareTo(StageEventBase other) {
        int byTime = Long.compare(timestamp, other.timestamp);
        return byTime != 0 ? byTime : Integer.compare(type.order, other.type.order);
    }
}
