package unnamed;

/** What a machine of the machine detail is doing, shown by its state icon. */
public enum MachineRunState {
    RUNNING_BY_LOGGED_USER,
    RUNNING_BY_OTHER_USER,
    RUNNING_UNSUPERVISED,
    UNAVAILABLE,
    PAUSED
}
