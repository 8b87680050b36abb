// Stand-in for Play services vision's CameraSource (not served): opens the camera with the
// requested facing, shows its preview on a surface and feeds the preview frames (NV21) to the
// frame processor on its own thread. On Robolectric the camera shadow stands in for the device.
package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens the camera with the requested facing, shows its preview on the holder and runs the frame
 * processor on its own thread. Unlike the library, this stub sets no display rotation and feeds
 * frames through setPreviewCallback instead of reused callback buffers. Its stop() only interrupts
 * the processing thread, where the library also waits for that thread to end.
 */
public final class CameraSource {
    public Context context;
    public int facing;
    public float requestedFps;
    public boolean autoFocusEnabled;
    public int requestedPreviewWidth;
    public int requestedPreviewHeight;
    public FrameProcessingRunnable frameProcessor;
    public final Object cameraLock = new Object();
    public Camera camera;
    public Thread processingThread;
    public int previewWidth;
    public int previewHeight;

    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            if (camera != null) return this;
            camera = createCamera();
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                stop();
                throw e;
            }
            frameProcessor.setActive(true);
            processingThread = new Thread(frameProcessor, "CameraSource");
            processingThread.start();
            return this;
        }
    }

    public void stop() {
        synchronized (cameraLock) {
            if (frameProcessor != null) frameProcessor.setActive(false);
            if (processingThread != null) {
                processingThread.interrupt();
                processingThread = null;
            }
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }
    }

    private Camera createCamera() throws IOException {
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) id = i;
        }
        if (id < 0) throw new IOException("Could not find requested camera.");
        Camera c;
        try {
            c = Camera.open(id);
        } catch (RuntimeException e) {
            throw new IOException("Could not open camera " + id, e);
        }
        Camera.Parameters p = c.getParameters();
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        List<Camera.Size> sizes = p.getSupportedPreviewSizes();
        for (Camera.Size s : sizes) {
            long diff = Math.abs(s.width - requestedPreviewWidth) + Math.abs(s.height - requestedPreviewHeight);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = s;
            }
        }
        if (best != null) p.setPreviewSize(best.width, best.height);
        Camera.Size size = p.getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        List<int[]> fpsRanges = p.getSupportedPreviewFpsRange();
        int[] fps = null;
        if (fpsRanges != null) {
            for (int[] r : fpsRanges) {
                if (fps == null || Math.abs(r[1] - requestedFps * 1000) < Math.abs(fps[1] - requestedFps * 1000)) fps = r;
            }
        }
        if (fps != null) p.setPreviewFpsRange(fps[0], fps[1]);
        List<String> focusModes = p.getSupportedFocusModes();
        if (autoFocusEnabled && focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        c.setParameters(p);
        c.setPreviewCallback((data, cam) -> frameProcessor.setNextFrame(data));
        return c;
    }
}
