package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One camera of the device and the flash modes chosen for it while the camera screen is open.
 */
public final class CameraDescriptor {
    public final int cameraId;
    public final boolean frontFacing;
    public List<String> flashModes = new ArrayList<>();
    public int flashModeIndex = -1;

    public CameraDescriptor(int cameraId, boolean frontFacing) {
        this.cameraId = cameraId;
        this.frontFacing = frontFacing;
    }

    public boolean supportsFlash() {
        return flashModes.size() > 1;
    }

    public boolean isFlashSelectionValid() {
        return flashModeIndex >= 0 && flashModeIndex < flashModes.size();
    }

    /** The chosen flash mode, or null when the camera offers no choice. */
    public String currentFlashMode() {
        return isFlashSelectionValid() ? flashModes.get(flashModeIndex) : null;
    }

    public String getFlashMode() {
        return currentFlashMode();
    }
}
