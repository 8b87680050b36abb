/*
 * Runs one of three one-shot layout steps chosen by mode, each removing itself from the view tree
 * observer before acting so that it fires once. Mode 0 waits until a LinearLayout has a real size.
 * It then either rotates the layout a quarter turn, swaps its dimensions and registers a mode 1
 * listener, or reports the layout straight to the LayoutRotationHost. Mode 1 reports the relaid
 * view, and any other mode hands a bitmap to a SignatureView.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import it.mimedex.iriday.signature.SignatureView;

public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final int mode;
    public final Object payload;
    public final Object owner;

    public GlobalLayoutListener(Object owner, int mode, Object payload) {
        this.mode = mode;
        this.payload = payload;
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        int mode = this.mode;
        Object payload = this.payload;
        Object owner = this.owner;
        switch (mode) {
            case 0: {
                LinearLayout linearLayout = (LinearLayout) payload;

                // wait until the view has been measured.
                if (linearLayout.getHeight() <= 0 || linearLayout.getWidth() <= 0) {
                    // A zero size means layout has not run yet, so the listener stays registered
                    // and tries again on the next pass.
                    return;
                }

                // now safely remove listener to avoid multiple callbacks.
                linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                LayoutRotationHost targetView = (LayoutRotationHost) owner;

                if (targetView.rotateLayout) {
                    // get width and height.
                    int width = linearLayout.getWidth();
                    int height = linearLayout.getHeight();

                    // rotate.
                    linearLayout.setRotation(-90f);

                    // keep rotated view in its bounds and be centered.
                    linearLayout.setTranslationX((width - height) / 2f);
                    // Each offset is half the size difference: a 400 by 200 layout moves by 100 on
                    // x and by -100 on y.
                    linearLayout.setTranslationY((height - width) / 2f);

                    // swap width and height.
                    ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                    params.height = width;
                    params.width = height;

                    // continue once the new size has been laid out.
                    linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(targetView, 1, linearLayout));
                    // The follow-up listener is registered before requestLayout so that it sees
                    // the pass that applies the swapped size.
                    linearLayout.requestLayout();
                    linearLayout.invalidate();

                    return;
                }

                targetView.onLayoutReady(linearLayout);
                return;
            }

            case 1: {
                // convert payload into view.
                View view = (View) payload;

                // now safely remove listener to avoid multiple callbacks.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                LayoutRotationHost userCapture = (LayoutRotationHost) owner;
                int i = LayoutRotationHost.orientation;
                userCapture.onLayoutReady(view);
                return;
            }

            default: {
                SignatureView historyRecord = (SignatureView) owner;
                historyRecord.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                historyRecord.setSignatureBitmap((Bitmap) payload);
                return;
            }
        }
    }
}
