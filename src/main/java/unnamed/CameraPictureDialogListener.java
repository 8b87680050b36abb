package unnamed;

/**
 * Host of CameraPictureDialogFragment (the camera activity).
 */
public interface CameraPictureDialogListener {
}
