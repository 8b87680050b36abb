/*
 * A SurfaceView that binds a Camera to its own surface. When the surface is created, it attaches
 * the display and starts the preview if previewing is set. When the surface changes, it picks the
 * supported preview size whose aspect ratio is closest to the surface, adds an overlay for that
 * size, and reapplies the parameters, orientation and display. The camera, holder, container,
 * callback, rotation, photoType and previewing fields are assigned from outside before these
 * callbacks run. A failure in surfaceChanged stops capture and shows an error dialog through the
 * fragment; surfaceDestroyed unregisters the view and drops the container and callback.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import it.mimedex.iriday.mes.R;

import java.util.List;

import unnamed.CameraErrorDialogFragment;
import unnamed.DebugLog;

public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    static {
        DebugLog.makeLogTag("CameraPreview");
    }
    public CameraActivity.CameraOutputType photoType;
    public Camera camera;
    public SurfaceHolder holder;
    public int rotation;
    public FrameLayout container;
    public CameraFragment callback;
    public boolean previewing;

    public CameraPreview(Context context) {
        super(context);
    }

    /**
     * The overlay fills the container and is given the chosen preview size and rotation; each call
     * adds one more view.
     */
    public void addOverlay(int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        CameraOverlayView view = new CameraOverlayView(getContext(), photoType, width, height, rotation);
        container.addView(view, params);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // rotation is in degrees, the same value later passed to setDisplayOrientation.
        int displayRotation = rotation;

        SurfaceHolder previewHolder = this.holder;
        boolean success = false;
        try {
            // This return happens before the failure block, so a missing surface shows no error
            // dialog.
            if (previewHolder.getSurface() == null) {
                return;
            }

            // The preview is stopped before its size is changed; errors are ignored because the
            // preview may not actually be running.
            if (previewing) {
                try {
                    camera.stopPreview();
                } catch (Exception ignored) {
                }
            }

            double aspectRatio;
            // Preview sizes are compared as width over height, so at 90 or 270 degrees the surface
            // ratio is inverted: a 1080x1920 surface at 90 gives 1920/1080 ≈ 1.78, which matches a
            // 1920x1080 size.
            if (displayRotation == 0 || displayRotation % 180 == 0) {
                aspectRatio = (double) width / (double) height;
            }
            else {
                aspectRatio = (double) height / (double) width;
            }

            // get all camera supported preview image sizes
            List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();

            Camera.Size previewSize = null;
            double ratioDiff = Double.MAX_VALUE;

            // The strict less-than keeps the first of equally close sizes; with a target of 1.78,
            // a 640x480 size (diff about 0.44) loses to 1280x720 (diff about 0).
            for (int i = 0; i < sizes.size(); i++) {
                Camera.Size candidate = sizes.get(i);
                double candidateRatio = (double) candidate.width / (double) candidate.height;
                double candidateDiff = Math.abs(candidateRatio - aspectRatio);
                if (candidateDiff < ratioDiff) {
                    ratioDiff = candidateDiff;
                    previewSize = candidate;
                }
            }

            // This is reached only when no candidate gave a difference below MAX_VALUE; with an
            // empty list, get(0) throws and the catch below treats it as a failure.
            if (previewSize == null) {
                previewSize = sizes.get(0);
            }

            // container is cleared in surfaceDestroyed, so no overlay is added after that point.
            if (container != null) {
                addOverlay(previewSize.width, previewSize.height);
            }

            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewSize.width, previewSize.height);

            camera.setParameters(parameters);
            camera.setDisplayOrientation(displayRotation);
            camera.setPreviewDisplay(previewHolder);
            // The preview is restarted only when it was flagged as running, which mirrors the stop
            // above.
            if (previewing) {
                camera.startPreview();
            }
            success = true;
        } catch (Exception e) {
            ErrorLogger.saveException(e, true);
            success = false;
        }

        CameraFragment fragment = (CameraFragment) callback;
        if (!success) {
            // The error dialog is shown only while the fragment is attached and resumed, and the
            // activity keeps it as its current dialogFragment.
            if (fragment.getActivity() != null && fragment.isResumed()) {
                fragment.updateControls(false);
                fragment.stopCapture();
                CameraActivity activity = (CameraActivity) fragment.getActivity();
                CameraErrorDialogFragment dialog = new CameraErrorDialogFragment(0);
                dialog.show(activity.getFragmentManager(), "CameraErrorDialogFragment");
                activity.dialogFragment = dialog;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            if (previewing) {
                camera.startPreview();
            }
        } catch (Exception e) {
            ErrorLogger.saveException(e, true);
            // Clearing previewing here keeps a later surfaceChanged from calling startPreview
            // again.
            previewing = false;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Removing the callback and the references ends this view's link to its fragment and
        // layout.
        this.holder.removeCallback(this);
        this.container = null;
        this.callback = null;
    }
}
