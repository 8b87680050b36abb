/*
 * Starts the barcode activity's camera preview as soon as the preview surface is created, so the
 * camera never draws before a surface exists. Size changes and destruction are ignored here.
 */
package unnamed;

import android.view.SurfaceHolder;

import it.mimedex.iriday.barcode.BarcodeCameraActivity;

public final class BarcodeSurfaceCallback implements SurfaceHolder.Callback {
    public final BarcodeCameraActivity activity;

    public BarcodeSurfaceCallback(BarcodeCameraActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Runs when the holder reports the surface ready, which is the earliest point a camera
        // preview can attach to it.
        this.activity.startCameraPreview();
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
