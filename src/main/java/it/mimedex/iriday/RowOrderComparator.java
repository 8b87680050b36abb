package it.mimedex.iriday;

import java.util.Comparator;

import unnamed.MachineStatus2;
import unnamed.MachineRow;
import unnamed.StageState;

/**
 * Sorts machine rows by their status order, which depends on the owner's supervised flag. Rows
 * with the same order are sorted by stage name.
 */
public final class RowOrderComparator implements Comparator<MachineRow> {

    public final MachineSelectionDialog owner;

    public RowOrderComparator(MachineSelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(MachineRow row1, MachineRow row2) {
        MachineStatus2 status1 = row1.status;
        MachineStatus2 status2 = row2.status;

        boolean supervised = owner.supervised;
        int status1Order = status1.getOrder(supervised);
        int status2Order = status2.getOrder(supervised);
        if (status1Order == status2Order) {
            // Both row keys must be present in the stages map with a non-null name, or this
            // throws.
            StageState rowState1 = (StageState) owner.activityData.stages.get(row1.key);
            StageState rowState2 = (StageState) owner.activityData.stages.get(row2.key);
            return rowState1.name.compareTo(rowState2.name);
        } else {
            // A lower status order sorts first. For example, orders 1 and 3 give -2.
            return status1Order - status2Order;
        }
    }
}
