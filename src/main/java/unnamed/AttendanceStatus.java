package unnamed;

import android.graphics.Bitmap;

/**
 * What the PIN prompt shows of a user: names, photo and whether an attendance is open (recorded,
 * since recordedAt).
 */
public class AttendanceStatus {
    public final int userId;
    public String name;
    public String surname;
    public Bitmap photo;
    /** How the photo is to be shown (5: just taken with the camera). */
    public int photoType;
    public boolean recorded;
    public Long recordedAt;

    public AttendanceStatus(int userId) {
        this.userId = userId;
    }
}
