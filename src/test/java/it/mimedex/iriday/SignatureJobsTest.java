package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.mimedex.iriday.mes.R;
import it.mimedex.iriday.signature.SignatureActivity;
import unnamed.SignatureData;

/** J39 signature capture, started with the extras its callers pass. */
@RunWith(RobolectricTestRunner.class)
public class SignatureJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J39: a drawn signature comes back as PNG bytes in the Signature extra. */
    @Test
    public void signatureBecomesPng() {
        Intent intent = new Intent(context, SignatureActivity.class).putExtra("ReferenceRowId", 7)
                .putExtra("Header", "Avvio fase").putExtra("Subheader", "Ordine 12").putExtra("Name", "Mario Rossi")
                .putExtra("FullImage", true).putExtra("isHeaderEditable", false);
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        idle();
        View save = activity.findViewById(R.id.saveIV);
        assertFalse(save.isEnabled());
        View pad = activity.findViewById(R.id.signatureView);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 20, 0));
        assertTrue(save.isEnabled());
        save.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SignatureData data = (SignatureData) shadowOf(activity).getResultIntent().getSerializableExtra("Signature");
        assertEquals(7, data.referenceRowId);
        assertEquals("Mario Rossi", data.signerName);
        assertEquals("image/png", data.mimeType.getMimeType());
        assertEquals((byte) 0x89, data.bytes[0]);
        assertEquals('P', data.bytes[1]);
    }
}
