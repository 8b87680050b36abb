package unnamed;

import android.view.View;

import it.mimedex.iriday.signature.SignatureActivity;

/**
 * Fits the signature panel to the screen whenever the root is laid out again.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final SignatureActivity activity;

    public LayoutChangeListener(SignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        activity.resizeDialogPanel();
    }
}
