package unnamed;

import it.mimedex.iriday.ActualActivityItem;

/** One running activity an end sequence acts on (its machine and start time). */
public final class OperationEntry {
    public ActualActivityItem actualActivity;
    public Integer machineId;
    public long startTimestamp;
    /** true when the activity ends without asking for its end date and time. */
    public boolean okWithoutTimestamp;
}
