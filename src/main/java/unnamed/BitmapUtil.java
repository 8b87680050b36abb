package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

import it.mimedex.iriday.MyApplication;

/**
 * Bitmap sizing helpers.
 */
public final class BitmapUtil {
    /** Scales the encoded image to fit in width x height, keeping its ratio; JPEG out. */
    public static byte[] resize(byte[] data, int width, int height) {
        if (data == null) return null;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) return data;
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /** Layout params that fit the bitmap, ratio kept, in the box of the two dimension resources. */
    public static FrameLayout.LayoutParams fitLayoutParams(Bitmap bitmap, int widthRes, int heightRes) {
        int w = MyApplication.appContext.getResources().getDimensionPixelSize(widthRes);
        int h = MyApplication.appContext.getResources().getDimensionPixelSize(heightRes);
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        return new FrameLayout.LayoutParams(Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }
}
