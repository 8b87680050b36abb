/*
 * Adapts the platform WindowInsetsAnimation, which exists from API level 30, to the
 * AnimationCompat type. Duration, fraction and type mask are delegated to the wrapped object.
 * Static helpers convert between a pair of compat Insets and platform Bounds, and attach a
 * WindowInsetsCallback to a view.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public final class InsetsAnimationWrapper extends AnimationCompat {
    public final WindowInsetsAnimation animation;

    public InsetsAnimationWrapper(WindowInsetsAnimation delegate) {
        // The superclass receives placeholder values. The overridden getters for duration,
        // fraction and type mask read the wrapped animation instead.
        super(0, null, 0L);
        animation = delegate;
    }

    public InsetsAnimationWrapper(int typeMask, Interpolator interpolator, long durationMillis) {
        this(new WindowInsetsAnimation(typeMask, interpolator, durationMillis));
    }

    /**
     * first becomes the lower bound and second the upper bound, following the Bounds(lower, upper)
     * constructor order. Either element must be an Insets, or the cast throws.
     */
    public static WindowInsetsAnimation.Bounds toBounds(ExpandedState bounds) {
        return new WindowInsetsAnimation.Bounds(((Insets) bounds.first).toPlatformInsets(), ((Insets) bounds.second).toPlatformInsets());
    }

    public static Insets upperBound(WindowInsetsAnimation.Bounds bounds) {
        return Insets.toCompatInsets(bounds.getUpperBound());
    }

    public static Insets lowerBound(WindowInsetsAnimation.Bounds bounds) {
        return Insets.toCompatInsets(bounds.getLowerBound());
    }

    @Override
    public final long getDurationMillis() {
        return animation.getDurationMillis();
    }

    @Override
    public final float getInterpolatedFraction() {
        return animation.getInterpolatedFraction();
    }

    @Override
    public final int getTypeMask() {
        return animation.getTypeMask();
    }

    @Override
    public final void setFraction(float f) {
        animation.setFraction(f);
    }

    /**
     * A view holds only one insets animation callback, so this replaces any callback set earlier
     * on the view.
     */
    public static void setCallback(View view, WindowInsetsHolder holder) {
        view.setWindowInsetsAnimationCallback(new WindowInsetsCallback(holder));
    }
}
