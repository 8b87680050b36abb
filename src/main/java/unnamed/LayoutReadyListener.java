package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Draws the code once the fragment's view has its size, then stops listening.
 */
public final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final BarcodeGeneratorFragment fragment;
    public final View view;

    public LayoutReadyListener(BarcodeGeneratorFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        fragment.drawBarcode(view);
    }
}
