/*
 * Mutable record of a bitmap, an expired flag and when it was cached.
 */
package unnamed;

import android.graphics.Bitmap;

public final class CachedBitmap {

    public Bitmap image;
    public boolean expired;
    public long cachedAt;

}
