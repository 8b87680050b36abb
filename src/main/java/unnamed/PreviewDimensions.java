package unnamed;

/**
 * Preview size chosen from the camera (sensor orientation) and the size of the view showing it.
 */
public final class PreviewDimensions {
    public int previewWidth;
    public int previewHeight;
    public int layoutWidth;
    public int layoutHeight;
}
