/*
 * Input holder with one public list of machine unavailabilities; the list stays null until
 * assigned.
 */
package it.mimedex.iriday;

import it.mimedex.iriday.serverquery.Models$MachineUnavailability;

import java.util.ArrayList;

public class MachineUnavailabilityEndingModels$HttpInput {
	
	public ArrayList<Models$MachineUnavailability> machineUnavailabilities;

}
