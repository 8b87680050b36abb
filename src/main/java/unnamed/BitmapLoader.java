package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import it.mimedex.iriday.MyApplication;

/**
 * Decodes image files no larger than needed: the file is subsampled by the largest power of two
 * that still leaves it at least as big as the wanted box, so a thumbnail of a camera photo does
 * not take the photo's memory.
 */
public abstract class BitmapLoader {

    /** The box is given by two dimension resources. */
    public static Bitmap load(String path, int widthRes, int heightRes) {
        return decode(path, MyApplication.appContext.getResources().getDimensionPixelSize(widthRes),
                MyApplication.appContext.getResources().getDimensionPixelSize(heightRes));
    }

    /** The box is given in pixels. Returns null when the file cannot be decoded. */
    public static Bitmap decode(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
