package unnamed;

/**
 * Shared by the machine unavailability ending fragment and its adapter: header holds the ids chosen
 * to be ended, data the last loaded list.
 */
public final class MachineUnavailabilitiesState {
    public MachineUnavailabilityList header;
    public MachineUnavailabilityList data;
}
