/*
 * Runs a full-screen camera barcode scanner. onCreate reads the camera id, camera facing, barcode
 * formats and an optional message from the intent extras. It also finds or adds a retained
 * headless fragment whose handler finishes the activity after sixty seconds without a touch. Each
 * new container size or resume stops the camera and starts a PreviewSizeTask for the stored
 * surface size, and startCameraPreview starts the CameraSource on the preview holder when one is
 * set. Touches restart the timeout and return the value of a touched barcode; onPause releases the
 * camera and dismisses any error dialog.
 */
package it.mimedex.iriday.barcode;

import unnamed.UiUtils;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.mimedex.iriday.BaseActivity2;
import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.mes.R;

import androidx.core.view.ViewCompat;

import java.io.IOException;
import java.util.List;

import unnamed.CameraErrorDialogFragment;
import unnamed.CameraErrorDialogFragmentListener;
import unnamed.CameraSource;
import unnamed.BarcodeSurfaceCallback;
import unnamed.BarcodeScanner;
import unnamed.ColorIds;
import unnamed.Graphic;
import unnamed.DebugLog;
import unnamed.MarginInsetsListener;
import unnamed.PreviewSizeTask;
import unnamed.SafeBarListener;

/**
 * Scans barcodes with the camera. Touching a detected barcode returns its value as the
 * activity result.
 */
public class BarcodeCameraActivity extends BaseActivity2 implements View.OnTouchListener,
        CameraErrorDialogFragmentListener
{
    public static final int DEFAULT_INT;

    static {
        DEFAULT_INT = 0;
        DebugLog.makeLogTag("BarcodeActivity");
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        // Only ACTION_DOWN is handled, and the method returns false on every path, so this
        // listener never consumes the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Any touch restarts the inactivity timeout
            BarcodeHeadlessFragment fragment = headless;
            // Clearing all callbacks first leaves only one finish runnable pending. For example, a
            // touch at uptime 10000 ms moves the finish to 70000 ms.
            fragment.handler.removeCallbacksAndMessages(null);
            FinishActivityRunnable finishRunnable = new FinishActivityRunnable(fragment);
            fragment.handler.postAtTime(finishRunnable, SystemClock.uptimeMillis() + 60000L);
            // Coordinates are truncated to whole pixels before the bounding-box test.
            int x = (int) event.getX();
            int y = (int) event.getY();
            // getGraphics returns a copy made under the overlay lock, so this loop does not hold
            // that lock while other threads add or remove graphics.
            for (Graphic graphic : (List<Graphic>) overlay.getGraphics()) {
                boolean touched;
                // The box is read under the graphic's own lock, and a graphic whose box is still
                // null is never treated as touched.
                synchronized (graphic.lock) {
                    RectF box = graphic.boundingBox;
                    touched = box != null && box.contains(x, y);
                }
                // The first match ends the loop; the graphics come from a HashSet, so when boxes
                // overlap, insertion order does not decide which barcode is returned.
                if (touched) {
                    Intent intent = new Intent();
                    intent.putExtra("barcodeValue", graphic.barcode.value);
                    setResult(RESULT_OK, intent);
                    finish();
                    return false;
                }
            }
        }
        return false;
    }


    /**
     * Retained fragment that closes the scanner after a minute without touches.
     */
    public static class BarcodeHeadlessFragment extends Fragment
    {
        /**
         * Holds the pending finish runnable, created in onCreate and emptied in onDestroy.
         */
        public Handler handler;


        static {
            DebugLog.makeLogTag("BarcodeHeadless");
        }

        public BarcodeHeadlessFragment() {}

        @Override
        public final void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Because the instance is retained, the activity finds this same fragment after
            // recreation, so a rotation does not restart the sixty-second countdown.
            setRetainInstance(true);
            (handler = new Handler()).removeCallbacksAndMessages(null);
            FinishActivityRunnable finishRunnable = new FinishActivityRunnable(this);
            handler.postAtTime(finishRunnable, SystemClock.uptimeMillis() + 60000L);
        }

        @Override
        public final void onDestroy()
        {
            // Dropping the pending runnable stops a finish from being scheduled against an
            // activity after this fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
            super.onDestroy();
        }


        public BarcodeHeadlessFragment(int ignored) {}
    }


    public SurfaceView cameraPreview;

    public GraphicOverlay overlay;

    public ProgressBar progressBar;

    public FrameLayout cameraPreviewFrame;

    public BarcodeHeadlessFragment headless;

    /**
     * Taken from the BarcodeFormats extra, or 259 when that key is absent.
     */
    public int barcodeFormats;

    public BarcodeScanner barcodeScanner;

    public CameraSource cameraSource;

    public PreviewSizeTask scanTask;

    /**
     * Set by ContainerFrameLayout.onSizeChanged; both stay 0 until the first layout, and
     * startScanTask does nothing while either is 0.
     */
    public int surfaceWidth;

    public int surfaceHeight;

    /**
     * Kept so that a second failure does not stack another dialog, and so that onPause can dismiss
     * it.
     */
    public CameraErrorDialogFragment errorDialog;

    public int cameraId;

    public int cameraFacing;


    /**
     * Stops and releases the camera source.
     */
    public final void stopCamera()
    {
        // Afterwards cameraSource is null, so a repeated stopCamera and startCameraPreview both do
        // nothing until a new source is assigned.
        CameraSource source = cameraSource;
        if (source != null) {
            source.stop();
            synchronized (source.cameraLock) {
                source.stop();
                source.frameProcessor.release();
            }
            cameraSource = null;
        }
    }

    public final void startScanTask()
    {
        // When onResume runs before the first layout, nothing starts here; the container's size
        // callback starts the task later.
        if (surfaceWidth != 0 && surfaceHeight != 0) {
            AsyncTask task = scanTask;
            if (task != null) {
                // cancel(false) does not interrupt a running task, but AsyncTask then calls
                // onCancelled instead of onPostExecute, so a stale size is not applied.
                task.cancel(false);
            }
            (scanTask = new PreviewSizeTask(this, surfaceWidth, surfaceHeight)).execute();
        }
    }

    public final void startCameraPreview()
    {
        CameraSource source = cameraSource;
        if (source != null) {
            try {
                // A SecurityException or IOException is logged, and the progress bar stays visible
                // because the hide step is skipped.
                source.start(cameraPreview.getHolder());
                progressBar.setVisibility(View.GONE);
            } catch (SecurityException | IOException e) {
                ErrorLogger.saveException(e, true);
                // Only one camera error dialog is shown at a time; cancelling it finishes the
                // activity through onCameraErrorCancel.
                if (!UiUtils.isDialogShowing(errorDialog)) {
                    CameraErrorDialogFragment dialog = new CameraErrorDialogFragment(0);
                    dialog.show(getFragmentManager(), "CameraErrorDialogFragment");
                    errorDialog = dialog;
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ColorIds.configureWindow(getWindow());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_barcode_camera);
        ((ContainerFrameLayout) findViewById(R.id.containerFL)).activity = this;
        cameraPreviewFrame = (FrameLayout) findViewById(R.id.cameraPreviewFL);
        cameraPreview = (SurfaceView) findViewById(R.id.cameraPreviewSV);
        (overlay = (GraphicOverlay) findViewById(R.id.graphicOverlay)).setOnTouchListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; Bundle.getInt yields 0 for a missing CAMERA_ID
        // or CAMERA_FACING.
        cameraId = extras.getInt("CAMERA_ID");
        cameraFacing = extras.getInt("CAMERA_FACING");
        if (extras.containsKey("BarcodeFormats")) {
            barcodeFormats = extras.getInt("BarcodeFormats");
        } else {
            barcodeFormats = 259;
        }
        TextView messageView = (TextView) findViewById(R.id.messageTV);
        String message = extras.getString("Message");
        // A null or empty message hides the label.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        FragmentManager fragmentManager = getFragmentManager();
        // A retained fragment left from a previous instance is reused, so only the first creation
        // adds one and starts its timer.
        if ((headless = (BarcodeHeadlessFragment) fragmentManager.findFragmentByTag("BarcodeHeadless")) == null) {
            headless = new BarcodeHeadlessFragment(0);
            fragmentManager.beginTransaction().add(headless, "BarcodeHeadless").commit();
        }
        cameraPreview.getHolder().addCallback(new BarcodeSurfaceCallback(this));
        if (ColorIds.isEdgeToEdge()) {
            View rootLayout = findViewById(R.id.rootLayout);
            View safeBarTop = findViewById(R.id.safeBarTop);
            View safeBarBottom = findViewById(R.id.safeBarBottom);
            View safeBarLeft = findViewById(R.id.safeBarLeft);
            View safeBarRight = findViewById(R.id.safeBarRight);
            SafeBarListener safeBarListener = new SafeBarListener(safeBarTop, safeBarBottom, safeBarLeft, safeBarRight);
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, safeBarListener);
            // The label's original margins are passed to the insets listener as its base values.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) messageView.getLayoutParams();
            int leftMargin = layoutParams.leftMargin;
            int rightMargin = layoutParams.rightMargin;
            int bottomMargin = layoutParams.bottomMargin;
            ViewCompat.setOnApplyWindowInsetsListener(messageView, new MarginInsetsListener(leftMargin, rightMargin, bottomMargin));
            ColorIds.requestInsets(messageView);
        }
    }

    @Override
    public void onCameraErrorCancel()
    {
        finish();
    }

    @Override
    public final void onPause()
    {
        // The camera is released before super.onPause.
        stopCamera();
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // The progress bar stays visible until startCameraPreview succeeds and hides it.
        progressBar.setVisibility(View.VISIBLE);
        startScanTask();
    }


}
