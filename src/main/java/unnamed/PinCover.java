package unnamed;

import android.graphics.Bitmap;

/**
 * The image shown on the keypad while PIN entry is disabled: the "PinCover" document (bitmap and
 * its timestamp) or the default logo.
 */
public final class PinCover {
    public Bitmap bitmap;
    /** Timestamp of the document shown; 0 for none. */
    public long stateId;
    public boolean useDefaultLogo;
}
