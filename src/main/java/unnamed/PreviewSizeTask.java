package unnamed;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Toast;

import it.mimedex.iriday.AppCompatBase;
import it.mimedex.iriday.BaseActivity;
import it.mimedex.iriday.BaseActivity2;
import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.NotificationIconHelper;
import it.mimedex.iriday.barcode.BarcodeCameraActivity;
import it.mimedex.iriday.barcode.GraphicOverlay;
import it.mimedex.iriday.mes.R;

import java.util.Iterator;

/**
 * One task type serves two jobs picked by mode: 0 loads the notification badge count for a base
 * activity, 1 sizes the barcode camera preview for a BarcodeCameraActivity. In mode 1 value
 * holds the view width and badgeCount holds the view height.
 */
public final class PreviewSizeTask extends AsyncTask {
    public final int mode;

    public int badgeCount;
    public final BaseActivity2 context;
    public final int value;

    public PreviewSizeTask(BaseActivity2 notificationsActivity, int n) {
        super();
        this.mode = 0;
        this.context = notificationsActivity;
        this.badgeCount = 0;
        this.value = n;
    }

    public PreviewSizeTask(BarcodeCameraActivity barcodeCameraActivity, int viewWidth, int viewHeight) {
        super();
        this.mode = 1;
        this.context = barcodeCameraActivity;
        this.value = viewWidth;
        this.badgeCount = viewHeight;
    }

    @Override
    public final Object doInBackground(Object[] voArray) {
        // Mode 0 stores its result in the badgeCount field rather than returning it, and
        // onPostExecute reads it from there.
        if (mode == 0) {
            this.badgeCount = NotificationIconHelper.queryUnreadCount(
                    MyApplication.appContext.getContentResolver(), value);
            return null;
        }

        BarcodeCameraActivity activity = (BarcodeCameraActivity) this.context;
        try {
            int rotation = CameraOrientation.getRotation(activity.cameraId);
            PreviewDimensions dimensions = new PreviewDimensions();
            float viewWidth = value;
            float viewHeight = badgeCount;
            // A zero view height gives an infinite or NaN ratio, so the view must already be
            // measured.
            float viewRatio = viewWidth / viewHeight;

            // Pick the supported preview size with the largest area
            Camera.Size size;
            try {
                Camera camera = Camera.open(activity.cameraId);
                Iterator<Camera.Size> iterator = camera.getParameters().getSupportedPreviewSizes().iterator();
                long largestArea = 0L;
                size = null;
                while (iterator.hasNext()) {
                    Camera.Size candidate = iterator.next();
                    // Widening to long before multiplying keeps the area product from overflowing
                    // int.
                    long area = (long) candidate.width * candidate.height;
                    if (size == null || area > largestArea) {
                        size = candidate;
                        largestArea = area;
                    }
                }
                // The camera is only opened to read its supported sizes and is released before the
                // source opens it again. If any step above throws, release is skipped.
                camera.release();
            } catch (Exception e) {
                // Any failure to open or query the camera ends up as a null result, which
                // onPostExecute turns into the camera error dialog.
                throw new CameraOpenException();
            }

            int width = size.width;
            dimensions.previewWidth = width;
            int height = size.height;
            dimensions.previewHeight = height;
            // At 90 or 270 degrees the sensor is sideways relative to the display, so width and
            // height are swapped before comparing with the view. previewWidth/previewHeight keep
            // the unswapped sensor values.
            if (rotation % 180 != 0) {
                int swap = height;
                height = width;
                width = swap;
            }
            float previewWidth = width;
            float previewHeight = height;
            float scale;
            // Scales so the preview covers the view, cropping the overflow. A 1080x1920 view
            // (ratio 0.5625) with a swapped 1080x1920 preview gives scale 1.0. A wider view scales
            // to its width instead.
            if (viewRatio > previewWidth / previewHeight) {
                scale = viewHeight / previewHeight;
            } else {
                scale = viewWidth / previewWidth;
            }
            dimensions.layoutWidth = (int) (previewWidth * scale);
            dimensions.layoutHeight = (int) (previewHeight * scale);
            return dimensions;
        } catch (CameraOpenException e) {
            ErrorLogger.saveException(e, true);
            return null;
        }
    }

    @Override
    public final void onPostExecute(Object object) {
        // Runs on the main thread, so the activity and its badge can be touched here.
        if (mode == 0) {
            if (this.context instanceof AppCompatBase) {
                AppCompatBase activity = (AppCompatBase) this.context;
                activity.badgeCount = badgeCount;
                activity.updateBadge();
            } else {
                BaseActivity activity = (BaseActivity) this.context;
                activity.badgeCount = badgeCount;
                activity.updateBadge();
            }
            return;
        }

        PreviewDimensions dimensions = (PreviewDimensions) object;
        BarcodeCameraActivity activity = (BarcodeCameraActivity) this.context;
        if (dimensions != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dimensions.layoutWidth, dimensions.layoutHeight);
            params.gravity = Gravity.CENTER;
            activity.cameraPreview.setLayoutParams(params);
            int orientation = activity.getResources().getConfiguration().orientation;
            GraphicOverlay overlay = activity.overlay;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait shows the sensor sideways, so the overlay gets the sensor dimensions
                // swapped.
                overlay.setCameraInfo(dimensions.previewHeight, dimensions.previewWidth, activity.cameraFacing);
            } else {
                overlay.setCameraInfo(dimensions.previewWidth, dimensions.previewHeight, activity.cameraFacing);
            }

            BarcodeTrackerFactory trackerFactory = new BarcodeTrackerFactory(activity.overlay);
            BarcodeOptions options = new BarcodeOptions();
            options.formats = activity.barcodeFormats;
            NativeBarcodeDetector nativeDetector = new NativeBarcodeDetector(activity, options);
            BarcodeScanner scanner = new BarcodeScanner(nativeDetector);
            activity.barcodeScanner = scanner;
            TrackerProcessor processor = new TrackerProcessor();
            processor.factory = trackerFactory;
            // The old processor's trackers are cleared under the scanner's lock, so their graphics
            // leave the overlay before the new processor is installed.
            synchronized (scanner.processorLock) {
                // Release the trackers of the previous processor
                TrackerProcessor previous = (TrackerProcessor) scanner.processor;
                if (previous != null) {
                    SparseArray trackers = (SparseArray) previous.trackers;
                    for (int i = 0; i < trackers.size(); i++) {
                        GraphicTracker tracker = (GraphicTracker) ((TrackerEntry) trackers.valueAt(i)).tracker;
                        tracker.overlay.removeGraphic(tracker.graphic);
                    }
                    trackers.clear();
                }
                scanner.processor = processor;
            }

            // A null native handle means the detector isn't ready. Registering a null receiver
            // only returns the sticky low-storage broadcast, so the toast appears only while
            // storage is low.
            if (((NativeBarcodeDetector) activity.barcodeScanner.nativeDetector).getNativeHandle() == null
                    && activity.registerReceiver(null,
                            new IntentFilter("android.intent.action.DEVICE_STORAGE_LOW")) != null) {
                Toast.makeText(activity, R.string.barcode_camera_activity_low_storage_error, Toast.LENGTH_LONG).show();
            }

            BarcodeScanner currentScanner = activity.barcodeScanner;
            CameraSource cameraSource = new CameraSource();
            if (currentScanner != null) {
                cameraSource.context = activity;
                int facing = activity.cameraFacing;
                // Facing must be 0 or 1; any other value throws on the main thread.
                if (facing != 0 && facing != 1) {
                    throw new IllegalArgumentException(new StringBuilder(27).append("Invalid camera: ")
                            .append(facing).toString());
                }
                cameraSource.facing = facing;
                cameraSource.requestedFps = 15.0F;
                cameraSource.autoFocusEnabled = true;
                int previewWidth = dimensions.previewWidth;
                int previewHeight = dimensions.previewHeight;
                // The requested preview size must be 1 to 1000000 on each side, otherwise this
                // throws.
                if (previewWidth <= 0 || previewWidth > 1000000 || previewHeight <= 0 || previewHeight > 1000000) {
                    throw new IllegalArgumentException(new StringBuilder(45)
                            .append("Invalid preview size: ").append(previewWidth).append("x").append(previewHeight)
                            .toString());
                }
                cameraSource.requestedPreviewWidth = previewWidth;
                cameraSource.requestedPreviewHeight = previewHeight;
                cameraSource.frameProcessor = new FrameProcessingRunnable(cameraSource, currentScanner);
                activity.cameraSource = cameraSource;
                // The camera source must be stored on the activity before it is started.
                activity.startCameraPreview();
            } else {
                throw new IllegalArgumentException("No detector supplied.");
            }
        } else if (!UiUtils.isDialogShowing(activity.errorDialog)) {
            CameraErrorDialogFragment dialog = new CameraErrorDialogFragment();
            dialog.show(activity.getFragmentManager(), "CameraErrorDialogFragment");
            activity.errorDialog = dialog;
        }
    }
}
