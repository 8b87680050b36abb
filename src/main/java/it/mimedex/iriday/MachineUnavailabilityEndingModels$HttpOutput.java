/*
 * Output holder pairing a user id with a set of machine unavailability ids, both given to the
 * constructor.
 */
package it.mimedex.iriday;

import java.util.HashSet;

public class MachineUnavailabilityEndingModels$HttpOutput {
	
	public int userId;
	public HashSet<Integer> machineUnavailabilitiesIds;
	
	public MachineUnavailabilityEndingModels$HttpOutput(
		int userId,
		HashSet<Integer> machineUnavailabilitiesIds
	){
		
		this.userId = userId;
		// The set is kept by reference, so later changes made through the caller's set show here
		// too.
		this.machineUnavailabilitiesIds = machineUnavailabilitiesIds;
		
	}

}
