package unnamed;

import it.mimedex.iriday.ActualActivityItem;

/** A machine the stage is running on, as a row of the machine choice (SelectMachineDialogFragment). */
public final class MachineInUse {
    public Integer machineId;
    public boolean supervised;
    public ActualActivityItem activityItem;
}
