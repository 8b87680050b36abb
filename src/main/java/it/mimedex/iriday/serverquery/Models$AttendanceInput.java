/*
 * Attendance sent in, with an entry timestamp that may be null.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$AttendanceInput {
    public int serverAttendanceId;
    public int userId;
    public Long entryTimestamp;
}
