/*
 * Mutable holder for one user's attendance record: identity, badge, PIN, photo, timestamp, sync
 * flag and note.
 */
package unnamed;

import android.graphics.Bitmap;

import it.mimedex.iriday.SignatureType;

public final class UserAttendanceData {
    public int attendanceId;
    public String badgeCode;
    public String departmentName;
    public boolean synced;
    public Bitmap photo;
    public String pin;
    public long timestamp;
    public int userId;
    public String userName;
    public SignatureType user;
    public String note;
}
