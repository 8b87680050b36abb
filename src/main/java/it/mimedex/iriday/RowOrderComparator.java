/*
 * Orders machine rows first by a status rank and, when two ranks match, by the machine description
 * held in the owning dialog's details map. The rank depends on the dialog's supervised flag, which
 * is read again on every comparison.
 */
package it.mimedex.iriday;

import java.util.Comparator;

import unnamed.MachineStatus2;
import unnamed.MachineState;
import unnamed.StageState;

public final class RowOrderComparator implements Comparator<MachineState> {

    public final MachineSelectionDialog owner;

    public RowOrderComparator(MachineSelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(MachineState row1, MachineState row2) {
        MachineStatus2 status1 = row1.status;
        MachineStatus2 status2 = row2.status;

        boolean supervised = owner.supervised;
        int status1Order = status1.getOrder(supervised);
        int status2Order = status2.getOrder(supervised);
        if (status1Order == status2Order) {
            // Both machines must be present in the machine map with a non-null description, or this
            // throws.
            StageState rowState1 = (StageState) owner.state.machineDetailsByMachine.get(row1.machineId);
            StageState rowState2 = (StageState) owner.state.machineDetailsByMachine.get(row2.machineId);
            return rowState1.description.compareTo(rowState2.description);
        } else {
            // A negative difference puts row1 first; status ranks 2 and 5 give -3.
            return status1Order - status2Order;
        }
    }
}
