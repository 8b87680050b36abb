package unnamed;

/** What a machine of the machines list offers the user (its row's action icon). */
public enum MachineAvailability {
    COMPATIBLE,
    INCOMPATIBLE,
    ONGOING_SUPERVISED,
    ONGOING_NOT_SUPERVISED,
    PAUSED_ACTIVITIES,
    UNAVAILABLE,
    PAIRED_TO_OTHER_MACHINE,
    PAIRED_TO_OTHER_USER
}
