/*
 * Exposes the platform's gesture and tappable-element insets as compatibility Insets. Each kind is
 * converted on first request and cached in its field, so later calls return the same object.
 * setStableInsets does nothing. insetInsets shrinks the wrapped platform insets by the given
 * amounts and wraps the result in a new compat object with no view.
 */
package unnamed;

import android.view.WindowInsets;

public class InsetsImpl extends DisplayCutoutInsets {
    public Insets systemGestureInsets = null;
    public Insets mandatoryGestureInsets = null;
    public Insets tappableElementInsets = null;

    public InsetsImpl(WindowInsetsCompat compat, WindowInsets windowInsets) {
        super(compat, windowInsets);
    }
    @Override
    public void setStableInsets(Insets insets) {
    }
    @Override
    public Insets getSystemGestureInsets() {
        // A null field means the value is not yet converted, so the platform value is read at most
        // once unless the field is cleared.
        if (this.systemGestureInsets == null) {
            this.systemGestureInsets = Insets.toCompatInsets(this.platformInsets.getSystemGestureInsets());
        }

        return this.systemGestureInsets;
    }

    @Override
    public Insets getMandatorySystemGestureInsets() {
        if (this.mandatoryGestureInsets == null) {
            this.mandatoryGestureInsets = Insets.toCompatInsets(this.platformInsets.getMandatorySystemGestureInsets());
        }

        return this.mandatoryGestureInsets;
    }

    @Override
    public Insets getTappableElementInsets() {
        if (this.tappableElementInsets == null) {
            this.tappableElementInsets = Insets.toCompatInsets(this.platformInsets.getTappableElementInsets());
        }

        return this.tappableElementInsets;
    }

    @Override
    public WindowInsetsCompat insetInsets(int left, int top, int right, int bottom) {
        android.view.WindowInsets
                newInsets = this.platformInsets.inset(left, top, right, bottom);
        return WindowInsetsCompat.forView(null, newInsets);
    }
}
