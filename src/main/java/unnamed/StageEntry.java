package unnamed;

import java.io.Serializable;

import it.mimedex.iriday.ActualActivityItem;

/** An activity running on a stage (its history, notes, photos and tasks lists): the work record and its machine. */
public final class StageEntry implements Serializable {
    public final ActualActivityItem workRecord;
    public final Integer machineId;

    public StageEntry(ActualActivityItem workRecord, Integer machineId) {
        this.workRecord = workRecord;
        this.machineId = machineId;
    }
}
