package unnamed;

import it.mimedex.iriday.ActualActivityItem;

/** A machine on which an activity of a stage runs (machineId null = without machine). */
public final class MachineInUse {
    public Integer machineId;
    public boolean supervised;
    public ActualActivityItem activityItem;
}
