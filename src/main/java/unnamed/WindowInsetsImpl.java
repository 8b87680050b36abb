/*
 * Adapts platform WindowInsets to the compat insets type. Gesture and tappable-element insets are
 * converted on first request, and each result is kept for later calls. Insetting returns a fresh
 * wrapper built from the platform's inset result, with null passed as the compat argument.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsImpl extends BaseWindowInsetsImpl {
    public WindowInsetsImpl(CompatWindowInsets compatInsets, WindowInsets windowInsets) {
        super(compatInsets, windowInsets);
    }

    @Override
    public CompatWindowInsets inset(int left, int top, int right, int bottom) {
        WindowInsets insetResult = platformInsets.inset(left, top, right, bottom);
        return CompatWindowInsets.wrap(null, insetResult);
    }

    /**
     * Cache for the converted system gesture insets; it is public, so outside code can overwrite
     * or clear it.
     */
    public EdgeInsets systemGestureInsets = null;
    @Override
    public EdgeInsets getSystemGestureInsets() {
        // Null marks the value as not yet converted, so clearing the field forces a fresh
        // conversion on the next call.
        if (systemGestureInsets == null) {
            EdgeInsets ins = EdgeInsets.fromPlatform(platformInsets.getSystemGestureInsets());
            systemGestureInsets = ins;
            return ins;
        }
        return systemGestureInsets;
    }

    /**
     * Mandatory gesture insets are cached apart from the ordinary gesture insets.
     */
    public EdgeInsets mandatorySystemGestureInsets = null;
    @Override
    public EdgeInsets getMandatorySystemGestureInsets() {
        if (mandatorySystemGestureInsets == null) {

            EdgeInsets ins = EdgeInsets.fromPlatform(platformInsets.getMandatorySystemGestureInsets());
            mandatorySystemGestureInsets = ins;
            return ins;
        }
        return mandatorySystemGestureInsets;
    }

    /**
     * Uses the same lazy caching as the gesture insets, for tappable elements.
     */
    public EdgeInsets tappableElementInsets = null;
    @Override
    public EdgeInsets getTappableElementInsets() {
        if (tappableElementInsets == null) {

            EdgeInsets ins = EdgeInsets.fromPlatform(platformInsets.getTappableElementInsets());
            tappableElementInsets = ins;
            return ins;
        }
        return tappableElementInsets;
    }

    /**
     * Calling this leaves all three caches above untouched.
     */
    @Override
    public void setStableInsets(EdgeInsets stableInsets) {
        // stable insets are not stored by this implementation
    }
}
