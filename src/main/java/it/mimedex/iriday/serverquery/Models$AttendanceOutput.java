/*
 * Attendance returned, with an entry time and an exit time that may be null.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$AttendanceOutput {
    public Integer serverAttendanceId;
    public long entryTimestamp;
    public Long exitTimestamp;
}
