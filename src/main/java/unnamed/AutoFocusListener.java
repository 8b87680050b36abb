/*
 * Runs when camera autofocus ends, whatever its outcome: it hides the fragment's preview, shows
 * its progress view and takes a picture. If capture throws, it logs the error, clears the
 * countdown text and calls updateControls(true).
 */
package unnamed;

import android.hardware.Camera;
import android.view.View;

import it.mimedex.iriday.CameraFragment;
import it.mimedex.iriday.ErrorLogger;

public final class AutoFocusListener implements Camera.AutoFocusCallback {
    public final CameraFragment scanner;

    public AutoFocusListener(CameraFragment cameraFragment) {
        super();
        scanner = cameraFragment;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        scanner.previewContainer.setVisibility(View.INVISIBLE);
        scanner.progressView.setVisibility(View.VISIBLE);
        try {
            // Passes only the JPEG callback; the shutter and raw callbacks are null.
            camera.takePicture(null, null, scanner.callback);
        } catch (Exception ex) {
            ErrorLogger.saveException(ex, true);
            scanner.countdownView.setText("");
            scanner.updateControls(true);
        }
    }
}
