package unnamed;

import it.mimedex.iriday.CameraFragment;

/**
 * Front-camera self timer: shows 3, 2, 1 a second apart, then takes the picture.
 */
public final class CameraCountdown implements Runnable {
    public final CameraFragment fragment;

    public CameraCountdown(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.camera == null) return;
        if (fragment.countdown > 0) {
            fragment.countdownView.setText(String.valueOf(fragment.countdown));
            fragment.countdown--;
            fragment.handler.postDelayed(this, 1000);
        } else {
            fragment.countdownView.setText("");
            new AutoFocusListener(fragment).onAutoFocus(true, fragment.camera);
        }
    }
}
