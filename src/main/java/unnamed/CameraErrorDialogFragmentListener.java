package unnamed;

/**
 * Host of CameraErrorDialogFragment: told when the camera error is dismissed.
 */
public interface CameraErrorDialogFragmentListener {
    void onCameraErrorCancel();
}
