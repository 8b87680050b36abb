/*
 * Takes the captured picture bytes, clears the photoTaken and pictureDialogShown flags in the
 * fragment's camera state, stores the bytes there, and starts an ImageCompressTask with the camera
 * type, the pending count and whether the current camera faces front.
 */
package it.mimedex.iriday;

import android.hardware.Camera;

public final class PhotoCaptureCallback implements Camera.PictureCallback {
    public final CameraFragment owner;

    public PhotoCaptureCallback(CameraFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        CameraActivity.CameraHeadlessFragment state = owner.cameraState;

        state.photoTaken = false;
        state.pictureDialogShown = false;

        state.bitmapData = data;
        ImageCompressTask task = new ImageCompressTask(state, state.cameraType, state.pendingCount, state.currentCamera().frontFacing);
        task.execute();
    }

}
