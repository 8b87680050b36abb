/*
 * Mutable holder for layout offsets, minimum size, gravity, alpha and an optional anchor view.
 */
package unnamed;

import android.view.View;

public final class LayoutState {

    public final Object defaultMode = LayoutDefaults.DEFAULT_MODE;
    public int offsetX;
    public int offsetY;
    public int minWidth;
    public int minHeight;
    public int gravity;
    /**
     * Initializers run in declaration order, so mode and currentMode both end up as
     * LayoutDefaults.DEFAULT_MODE.
     */
    public final Object mode = this.defaultMode;
    public final Object currentMode = this.mode;
    public float alpha = 1.0f;
    public View anchorView = null;
    public boolean isFlagged;
}
