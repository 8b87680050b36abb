package unnamed;

/** An activity told just before the article image camera covers it. */
public interface CameraLaunchListener {
    void onCameraLaunch();
}
