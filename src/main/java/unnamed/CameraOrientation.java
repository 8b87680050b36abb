/*
 * getRotation reads the camera's sensor orientation, turns the display rotation into degrees, and
 * combines the two with different formulas for front and back cameras.
 */
package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import it.mimedex.iriday.MyApplication;

/**
 * Rotation in degrees that makes a camera's preview upright on the current display.
 */
public final class CameraOrientation {
    public static int getRotation(int cameraId) throws CameraOpenException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Any runtime failure while querying the camera is turned into the checked
        // CameraOpenException, so callers handle a single error type.
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            throw new CameraOpenException();
        }
        WindowManager wm = (WindowManager) MyApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // The front preview is mirrored, so its angle is negated. For example, orientation 270 and
        // display 90 give (270+90)%360=0, then (360-0)%360=0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For example, a back camera with orientation 90 on a display turned 270 gives
        // (90-270+360)%360=180.
        return (info.orientation - degrees + 360) % 360;
    }
}
