package it.mimedex.iriday;

import android.hardware.Camera;

// Receives the snapshot taken by the camera and starts its processing
public final class CameraPictureCallback
        implements Camera.PictureCallback
{
    // Owner of the camera state
    public final CameraFragment owner;

    // Constructor saves reference to the owner
    public CameraPictureCallback(CameraFragment owner)
    {
        // Call the superclass constructor
        super();

        // Save reference to the owner
        this.owner = owner;
    }

    // Called when a snapshot has been taken by the camera; data contains the picture.
    @Override
    public final void onPictureTaken(byte[] data, Camera camera)
    {
        // Both flags are cleared first so a new snapshot can be requested while this picture is
        // still being processed.
        owner.state.pictureRequested = false;
        owner.state.pictureProcessing = false;

        // Save the camera data in the camera state
        owner.state.bitmapData = data;

        // Start an AsyncTask to process the picture data
        new CameraImageTask(owner.state, owner.state.cameraOutputType, owner.state.frontFacing, owner.state.currentCamera().cameraId).execute();
    }
}
