/*
 * Watches a view's window insets and turns each change into a 160 ms animated transition.
 * lastInsets holds the baseline. Each new set is compared with it per inset type, and for the
 * changed types the listener builds an animation spec, lower and upper bounds, and a
 * ValueAnimator. Update and end listeners on that animator drive the transition, and its start is
 * scheduled through ViewAnimationScheduler. Every path returns the result of
 * InsetsAnimationUtils.returnInsets.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Interpolator;

import java.util.Objects;

public final class InsetsApplyListener implements View.OnApplyWindowInsetsListener {
    public final WindowInsetsHolder listener;
    public WindowInsetsCompat lastInsets;

    /**
     * Seeds lastInsets from the root insets through a builder chosen by API level (30, 29, 20 or
     * older), so the first callback has a baseline; it stays null when the view has no root
     * insets.
     */
    public InsetsApplyListener(View view, WindowInsetsHolder listener) {
        this.listener = listener;
        WindowInsetsCompat last;
        WindowInsetsCompat rootViewInsets = ViewCompatRegistry.getRootInsets(view);
        if (rootViewInsets != null) {
            int currentApi = Build.VERSION.SDK_INT;
            last = (
                currentApi >= 30 ? new InsetsImplApi30(rootViewInsets) : currentApi >= 29 ? new InsetsImplApi29(rootViewInsets) : currentApi >= 20 ? new InsetsImplApi20(rootViewInsets) : new InsetsImplBase(rootViewInsets)
            ).build();
        } else {
            last = null;
        }
        this.lastInsets = last;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // Before layout nothing is animated, and the new insets simply become the baseline.
        if (!v.isLaidOut()) {
            this.lastInsets = WindowInsetsCompat.wrap(v, insets);
            return InsetsAnimationUtils.returnInsets(v, insets);
        }
        WindowInsetsCompat eventualInsets = WindowInsetsCompat.wrap(v, insets);
        InsetsStore store = eventualInsets.impl;
        WindowInsetsCompat previousInsets = this.lastInsets;
        // Falls back to the root insets when there is no baseline; if that is also null, the
        // current insets become the baseline without animating.
        if (previousInsets == null) {
            previousInsets = ViewCompatRegistry.getRootInsets(v);
            this.lastInsets = previousInsets;
        }
        if (previousInsets == null) {
            this.lastInsets = eventualInsets;
            return InsetsAnimationUtils.returnInsets(v, insets);
        }
        WindowInsetsHolder holder = InsetsAnimationUtils.getInsetsHolder(v);
        // Insets equal to those already held by the view's holder pass through without starting
        // another animation.
        if (holder != null && Objects.equals((WindowInsets) holder.windowInsets, insets)) {
            return InsetsAnimationUtils.returnInsets(v, insets);
        }
        WindowInsetsCompat previousInsets2 = this.lastInsets;
        int changeMask = 0;
        // Tests each single-bit type 1, 2, 4 up to 256 and sets that bit where old and new insets
        // differ; if only types 1 and 8 changed, changeMask is 9.
        for (int size = 1; size <= 256; size <<= 1) {
            if (!store.getInsets(size).equals(previousInsets2.impl.getInsets(size))) {
                changeMask |= size;
            }
        }
        if (changeMask == 0) {
            return InsetsAnimationUtils.returnInsets(v, insets);
        }
        Interpolator interpolator = InsetsAnimationUtils.linear;
        WindowInsetsCompat previousInsets3 = this.lastInsets;
        // When type 8 changed, a growing bottom inset picks the decelerate interpolator and a
        // shrinking one picks accelerate; otherwise linear is kept.
        if ((changeMask & 8) != 0) {
            interpolator = store.getInsets(8).bottom > previousInsets3.impl.getInsets(8).bottom ? InsetsAnimationUtils.decelerate : InsetsAnimationUtils.accelerate;
        }
        InsetsAnimationSpec insetAnimationSpec = new InsetsAnimationSpec(changeMask, interpolator, 160L);
        insetAnimationSpec.timing.setFraction(0.0f);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(insetAnimationSpec.timing.getDuration());
        Insets typeInsets = store.getInsets(changeMask);
        Insets typeInsetsOutside = previousInsets3.impl.getInsets(changeMask);
        // none and all hold the per-side minimum and maximum of the old and new insets for the
        // changed types; a bottom of 0 before and 300 after gives 0 and 300.
        Insets none = Insets.of(
            Math.min(typeInsets.left, typeInsetsOutside.left),
            Math.min(typeInsets.top, typeInsetsOutside.top),
            Math.min(typeInsets.right, typeInsetsOutside.right),
            Math.min(typeInsets.bottom, typeInsetsOutside.bottom)
        );
        Insets all = Insets.of(
            Math.max(typeInsets.left, typeInsetsOutside.left),
            Math.max(typeInsets.top, typeInsetsOutside.top),
            Math.max(typeInsets.right, typeInsetsOutside.right),
            Math.max(typeInsets.bottom, typeInsetsOutside.bottom)
        );
        ExpandedState expandedState = new ExpandedState(
            none,
            21,
            all
        );
        // Both old and new insets go to the update listener so it can interpolate between them.
        InsetsAnimationUtils.prepare(v, insets, false);
        valueAnimator.addUpdateListener(new InsetsAnimationUpdateListener(insetAnimationSpec, eventualInsets, previousInsets3, changeMask, v));
        valueAnimator.addListener(new AnimatorEndListener(insetAnimationSpec, v));
        ViewAnimationScheduler.schedule(v, new InsetsAnimationRunnable(v, insetAnimationSpec, expandedState, valueAnimator));
        // The new insets become the baseline at once, so a further change during the animation is
        // compared against them, not against the values on screen.
        this.lastInsets = eventualInsets;
        return InsetsAnimationUtils.returnInsets(v, insets);
    }
}
