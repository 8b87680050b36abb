/*
 * Drives the signature screen under Robolectric with the extras a caller sets, draws one stroke on
 * the pad with synthetic touch events and checks that saving returns RESULT_OK with a
 * SignatureData extra holding PNG bytes. The same result intent is then handed to the work
 * screen's onActivityResult with request code 6. The documents table is queried for the row stored
 * against reference row 7. A stub server process is started before the work screen is built and is
 * destroyed in a finally block, so it is stopped even when an assertion fails.
 */
package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import unnamed.MesMode;
import unnamed.NavigationPath;
import unnamed.NavigationType;
import unnamed.SignatureData;
import unnamed.StorageDir;

/** Signature capture, started with the extras its callers pass. */
@RunWith(RobolectricTestRunner.class)
public class SignatureJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Robolectric's paused main looper does not run posted work by itself, so idling runs
     * everything queued and the views reflect the finished setup before they are inspected.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A drawn signature comes back as PNG bytes in the Signature extra and its caller keeps it as a document. */
    @Test
    public void signatureBecomesPng() throws Exception {
        Intent intent = new Intent(context, SignatureActivity.class).putExtra("ReferenceRowId", 7)
                .putExtra("Header", "Avvio fase").putExtra("Subheader", "Ordine 12").putExtra("Name", "Mario Rossi")
                .putExtra("FullImage", true).putExtra("isHeaderEditable", false);
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        idle();
        View save = activity.findViewById(R.id.saveIV);
        // Save starts disabled because the pad holds no stroke yet, and the down, move and up
        // events below are what enable it.
        assertFalse(save.isEnabled());
        View pad = activity.findViewById(R.id.signatureView);
        // Three events with rising event times, 0, 10 and 20 ms, form one stroke: down at (5,5),
        // move to (40,30), up at (60,20).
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
        // A PNG file begins with the byte 0x89 followed by 'P', so these two checks confirm that
        // the returned bytes are PNG data.
        assertEquals((byte) 0x89, data.bytes[0]);
        assertEquals('P', data.bytes[1]);

        // The caller (the work screen, request 6) stores it as a document row queued for upload.
        Process server = StubServerSupport.startAndSync();
        // The splash screen is never run here, so every StorageDir path is created up front;
        // mkdirs leaves a directory that already exists untouched.
        for (StorageDir dir : StorageDir.values()) new java.io.File(dir.getPath()).mkdirs(); // as the splash's start does
        try {
            Intent work = new Intent(context, LavoriActivity.class).putExtra("userId", 1).putExtra("navigationPath", NavigationPath.DEFAULT)
                    .putExtra("navigation", NavigationType.ARTICLE_STAGES).putExtra("mesMode", MesMode.REAL_TIME).putExtra("loginExpiration", 0);
            LavoriActivity lavori = Robolectric.buildActivity(LavoriActivity.class, work).setup().get();
            // onActivityResult is called directly with request code 6 and the signature's result
            // intent, standing in for the round trip a real startActivityForResult would make.
            lavori.onActivityResult(6, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
            // The row is looked up by its table name and by reference row 7, the ReferenceRowId
            // passed to the signature screen; the generic signature typology, StateId 5 and a .png
            // extension are what the caller must write.
            try (Cursor c = context.getContentResolver().query(IridayProvider.UriTarget.DOCUMENTS.getUri(),
                    new String[]{"DocumentTypologyId", "StateId", "FileExtension"}, "TableName = 'tArticleStages' AND ReferenceTableRowId = 7", null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals(SignatureType.SIGNATURE_GENERIC.id, c.getInt(0));
                assertEquals(5, c.getInt(1));
                assertEquals(".png", c.getString(2));
            }
        } finally {
            server.destroy();
        }
    }
}
