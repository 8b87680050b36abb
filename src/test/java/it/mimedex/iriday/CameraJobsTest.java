/*
 * Runs the camera screens on Robolectric's camera shadow: setUp registers one back-facing camera
 * with id 0 and makes AsyncTask work run at once on the calling thread, and tearDown clears the
 * camera list again. The photo test walks shutter, autofocus, picture callback and confirmation
 * dialog, then checks the returned document's file and its DOCUMENTS row. The scan test paints a
 * Code 128 into an NV21 preview frame, waits for the overlay to show a box for it, and touches
 * that box to get the value back as the activity result.
 */
package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import it.mimedex.iriday.mes.R;
import unnamed.CapturedDocument;
import unnamed.StorageDir;
import android.app.Activity;
import android.graphics.RectF;
import android.view.MotionEvent;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import java.util.List;
import org.robolectric.android.controller.ActivityController;
import it.mimedex.iriday.barcode.BarcodeCameraActivity;
import unnamed.Graphic;

/** Photo capture, started as the ticket screen does; barcode scan, started as its callers do (camera id and facing from cameraPrefs). */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // With Runnable::run as executor, AsyncTask work runs right away on the thread that starts
        // it, so idling the main looper is enough for saving to finish before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 0;
        // Id 0 is the one both tests use, through backCameraId and through the CAMERA_ID extra;
        // orientation 0 asks for no preview rotation.
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        // Clearing the registered info keeps one test's camera from carrying over into the next.
        ShadowCamera.clearCameraInfo();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A ticket photo is saved as a file and a DOCUMENTS row waiting for upload, and returned. */
    @Test
    public void ticketPhotoIsSavedAndQueued() throws Exception {
        // the splash creates the storage folders at start
        for (StorageDir dir : StorageDir.values()) new File(dir.getPath()).mkdirs();
        // The photo screen takes the back camera id from cameraPrefs; 0 is the camera registered
        // in setUp.
        context.getSharedPreferences("cameraPrefs", Context.MODE_PRIVATE).edit().putInt("backCameraId", 0).commit();
        Intent intent = new Intent(context, CameraActivity.class)
                .putExtra("CAMERA_TYPE", CameraActivity.CameraOutputType.TICKET_DOCUMENT_PHOTO)
                .putExtra("referenceRowSyncKey", "ticket-1").putExtra("USER_ID", 3)
                .putExtra("resizedBitmapWidth", R.dimen.ticket_fragment_document_image_width)
                .putExtra("resizedBitmapHeight", R.dimen.ticket_fragment_document_image_height);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        idle();
        CameraFragment fragment = activity.cameraFragment;
        // camera stays null when the fragment could not open one, so this fails before the shutter
        // is touched.
        assertNotNull("camera opened", fragment.camera);
        assertEquals(View.VISIBLE, fragment.shutterView.getVisibility());
        fragment.shutterView.performClick();
        // the device focuses and delivers the JPEG to the callback the app gave it
        shadowOf(fragment.camera).invokeAutoFocusCallback(true, fragment.camera);
        // A 64x48 bitmap filled with blue and compressed at quality 90 gives a small but valid
        // JPEG.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        fragment.callback.onPictureTaken(jpeg.toByteArray(), fragment.camera);
        idle();
        CameraPictureDialogFragment dialog = (CameraPictureDialogFragment) activity.getFragmentManager().findFragmentByTag("CameraPictureDialogFragment");
        assertNotNull("picture shown", dialog);
        dialog.confirmButton.performClick();
        idle();

        assertTrue(activity.isFinishing());
        // The result carries the document as a Serializable extra; its path points at the saved
        // file and its syncKey identifies the DOCUMENTS row.
        CapturedDocument document = (CapturedDocument) shadowOf(activity).getResultIntent().getSerializableExtra("document");
        assertTrue(new File(document.path).length() > 0);
        // The row is looked up by the document's sync key and must point at the tickets table and
        // the ticket sync key passed in the extras, with StateId 5 and no transfer attempt yet.
        try (Cursor c = context.getContentResolver().query(IridayProvider.UriTarget.DOCUMENTS.getUri(),
                new String[]{"TableName", "ReferenceTableRowSyncKey", "StateId", "TransferAttempt"}, "SyncKey = ?",
                new String[]{document.syncKey}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("tTickets", c.getString(0));
            assertEquals("ticket-1", c.getString(1));
            assertEquals(5, c.getInt(2));
            assertEquals(0, c.getInt(3));
        }
    }

    /** A camera frame holding a Code 128 yields its value to the caller when its box is touched. */
    @Test
    public void scannedFrameReturnsBarcodeValue() throws Exception {
        Intent intent = new Intent(context, BarcodeCameraActivity.class).putExtra("CAMERA_ID", 0).putExtra("CAMERA_FACING", 0);
        ActivityController<BarcodeCameraActivity> controller = Robolectric.buildActivity(BarcodeCameraActivity.class, intent).setup();
        idle();
        BarcodeCameraActivity activity = controller.get();
        assertNotNull("camera source started", activity.cameraSource);
        // The frame is sized from the started camera source's preview so it has the shape that
        // source expects.
        int w = activity.cameraSource.previewWidth, h = activity.cameraSource.previewHeight;
        // NV21 frame: luminance plane with the code drawn on white, then the chroma plane
        byte[] frame = new byte[w * h * 3 / 2];
        // 0xFF in every byte makes the whole luminance plane white.
        java.util.Arrays.fill(frame, (byte) 0xFF);
        // Encoding at w - 40 wide and h / 3 high leaves white margins for the code to sit in.
        BitMatrix code = new MultiFormatWriter().encode("ART-0042", com.google.zxing.BarcodeFormat.CODE_128, w - 40, h / 3);
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) frame[(y + h / 3) * w + x + 20] = 0;
        shadowOf(activity.cameraSource.camera).invokePreviewCallback(frame);

        // the frame is scanned on the camera source's thread
        RectF box = null;
        // Detection runs on the camera source's own thread, so the overlay is polled every 20 ms
        // for up to five seconds and the first graphic's box is taken.
        for (long end = System.currentTimeMillis() + 5000; box == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            List<Graphic> graphics = activity.overlay.getGraphics();
            if (!graphics.isEmpty()) box = graphics.get(0).boundingBox;
        }
        assertNotNull("code found in the frame", box);
        // A down event at the box centre selects that code; the activity must then finish with
        // RESULT_OK and the value under barcodeValue.
        activity.overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY(), 0));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ART-0042", shadowOf(activity).getResultIntent().getStringExtra("barcodeValue"));
        // Takes the activity through pause, stop and destroy, so its lifecycle ends within this
        // test.
        controller.pause().stop().destroy();
    }
}
