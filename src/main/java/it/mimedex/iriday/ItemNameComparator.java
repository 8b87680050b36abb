package it.mimedex.iriday;

import java.util.Comparator;

import unnamed.MachineInUse;
import unnamed.StageState;

/**
 * Orders the machines offered by SelectMachineDialogFragment by the code of the machine each one
 * names in activityState.machineDetailsByMachine, using String.compareTo, which is case-sensitive.
 */
public final class ItemNameComparator implements Comparator<MachineInUse> {
	public final SelectMachineDialogFragment model;

	public ItemNameComparator(SelectMachineDialogFragment model) {
		this.model = model;
	}

	@Override
	public final int compare(MachineInUse machine1, MachineInUse machine2) {
		return ((StageState) model.activityState.machineDetailsByMachine.get(machine1.machineId)).machineCode.compareTo(((StageState) model.activityState.machineDetailsByMachine.get(machine2.machineId)).machineCode);

	}
}
