package unnamed;

/**
 * One unavailability of a machine as read from tMachineUnavailabilities; endTimestamp stays null
 * for an open-ended one.
 */
public final class MachineUnavailability {
    public int id;
    public String title;
    public String description;
    public long startTimestamp;
    public Long endTimestamp;
}
