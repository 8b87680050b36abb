package unnamed;

/**
 * What an attendance task wrote: an entry (LOGIN), an exit (LOGOUT) or nothing (NULL).
 */
public enum AttendanceResult {
    NULL,
    LOGIN,
    LOGOUT
}
