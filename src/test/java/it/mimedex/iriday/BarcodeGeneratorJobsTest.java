/*
 * Starts the barcode generator activity with a format and a value in its extras, runs the main
 * looper so drawing finishes, then reads the result from the screen. decode turns the image view's
 * bitmap back into text with the ZXing reader, so a test passes only when the drawn code really
 * scans as the value it was given. The tests cover a QR code drawn plainly, a QR code after the
 * rotate toggle, and an EAN-8 value too long to fit, which hides the image and shows an error text
 * instead.
 */
package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.mimedex.iriday.barcodegenerator.BarcodeGeneratorActivity;
import it.mimedex.iriday.mes.R;
import unnamed.BarcodeFormat;

/** Barcode display, started with the extras its callers pass. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeGeneratorJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs every task already posted to the main looper; each check after an action depends on it
     * having run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getPixels with a stride of w fills the array row by row; RGBLuminanceSource turns those
     * pixels into grey levels, HybridBinarizer thresholds them and MultiFormatReader tries its
     * known formats. When no code is found decode throws NotFoundException, which fails the
     * calling test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** The code of the extras is drawn and reads back as the value. */
    @Test
    public void generatorDrawsTheCode() throws Exception {
        Intent intent = new Intent(context, BarcodeGeneratorActivity.class)
                .putExtra("barcodeFormat", BarcodeFormat.QR_CODE).putExtra("value", "LOT-77");
        BarcodeGeneratorActivity activity = Robolectric.buildActivity(BarcodeGeneratorActivity.class, intent).setup().get();
        idle();
        ImageView barcodeView = activity.findViewById(R.id.barcodeIV);
        assertEquals(View.VISIBLE, barcodeView.getVisibility());
        // The image must hold a BitmapDrawable, otherwise the cast fails before anything is
        // decoded.
        assertEquals("LOT-77", decode(((BitmapDrawable) barcodeView.getDrawable()).getBitmap()));
    }

    /** The rotate toggle turns the barcode box by -90 degrees and still draws the code. */
    @Test
    public void rotateShowsTheBarcodeRotated() throws Exception {
        Intent intent = new Intent(context, BarcodeGeneratorActivity.class)
                .putExtra("barcodeFormat", BarcodeFormat.QR_CODE).putExtra("value", "LOT-78");
        BarcodeGeneratorActivity activity = Robolectric.buildActivity(BarcodeGeneratorActivity.class, intent).setup().get();
        idle();
        // The toggle's effect is read only after another idle, since the click may post its work
        // to the looper.
        activity.findViewById(R.id.rotateIV).performClick();
        idle();
        // The rotation is read from the fragment's root view with zero tolerance, as -90 is exact
        // in float.
        assertEquals(-90f, activity.generatorFragment.getView().getRotation(), 0f);
        ImageView barcodeView = activity.findViewById(R.id.barcodeIV);
        assertEquals("LOT-78", decode(((BitmapDrawable) barcodeView.getDrawable()).getBitmap()));
    }

    /** Error path: a value longer than an EAN-8 holds shows the not-enough-space message. */
    @Test
    public void generatorRejectsTooLongValue() {
        Intent intent = new Intent(context, BarcodeGeneratorActivity.class)
                .putExtra("barcodeFormat", BarcodeFormat.EAN_8).putExtra("value", "1234567890");
        BarcodeGeneratorActivity activity = Robolectric.buildActivity(BarcodeGeneratorActivity.class, intent).setup().get();
        idle();
        // GONE rather than INVISIBLE: the image takes no room and the error text stands in its
        // place.
        assertEquals(View.GONE, activity.findViewById(R.id.barcodeIV).getVisibility());
        assertEquals(context.getString(R.string.barcode_generator_not_enough_space),
                ((android.widget.TextView) activity.findViewById(R.id.errorTV)).getText().toString());
    }
}
