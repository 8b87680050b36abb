package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;

import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import it.mimedex.iriday.barcode.BarcodeCameraActivity;
import unnamed.Graphic;

/** J37 barcode scan, started as its callers do (with the camera id and facing they read from cameraPrefs). */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 0;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J37: a camera frame holding a Code 128 yields its value to the caller when its box is touched. */
    @Test
    public void scannedFrameReturnsBarcodeValue() throws Exception {
        Intent intent = new Intent(context, BarcodeCameraActivity.class).putExtra("CAMERA_ID", 0).putExtra("CAMERA_FACING", 0);
        ActivityController<BarcodeCameraActivity> controller = Robolectric.buildActivity(BarcodeCameraActivity.class, intent).setup();
        idle();
        BarcodeCameraActivity activity = controller.get();
        assertNotNull("camera source started", activity.cameraSource);
        int w = activity.cameraSource.previewWidth, h = activity.cameraSource.previewHeight;
        // NV21 frame: luminance plane with the code drawn on white, then the chroma plane
        byte[] frame = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xFF);
        BitMatrix code = new MultiFormatWriter().encode("ART-0042", com.google.zxing.BarcodeFormat.CODE_128, w - 40, h / 3);
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) frame[(y + h / 3) * w + x + 20] = 0;
        shadowOf(activity.cameraSource.camera).invokePreviewCallback(frame);

        // the frame is scanned on the camera source's thread
        RectF box = null;
        for (long end = System.currentTimeMillis() + 5000; box == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            List<Graphic> graphics = activity.overlay.getGraphics();
            if (!graphics.isEmpty()) box = graphics.get(0).boundingBox;
        }
        assertNotNull("code found in the frame", box);
        activity.overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY(), 0));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ART-0042", shadowOf(activity).getResultIntent().getStringExtra("barcodeValue"));
        controller.pause().stop().destroy();
    }
}
