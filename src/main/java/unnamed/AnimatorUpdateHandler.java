/*
 * Routes each frame of a ValueAnimator to one of several widgets, picked by the kind number given
 * with the target object. Kind 0 drives the elevation of a bottom sheet's background, kind 1 the
 * alpha of two drawables, kind 2 the horizontal scroll of a TabLayout, and any other kind hands a
 * fraction to a TextInputLayout. The target's type and the animator's value type must match the
 * kind, because every branch casts both without checking.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Selects the branch in onAnimationUpdate and must agree with the runtime type of target, or
     * the cast there throws ClassCastException.
     */
    public final int kind;

    public final Object target;

    public AnimatorUpdateHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0: {
                float newElevation = (float) valueAnimator.getAnimatedValue();
                BottomSheetBehavior behavior = (BottomSheetBehavior) this.target;
                SheetBackground background = behavior.i;
                if (background != null) {
                    SheetState state = background.state;
                    // Only a changed elevation sets dirty and invalidates, so repeated equal
                    // frames cause no redraw, and a missing background is skipped.
                    if (state.elevation != newElevation) {
                        state.elevation = newElevation;
                        background.dirty = true;
                        background.invalidateSelf();
                    }
                }
                break;
            }
            case 1: {
                Float alphaValue = (Float) valueAnimator.getAnimatedValue();
                // Scales the fraction by 255 and truncates, so 0.5f becomes 127 and 1.0f becomes
                // 255; both drawables always get the same alpha.
                int newAlpha = (int) (alphaValue * 255.0f);
                AlphaTargets alphaTargets = (AlphaTargets) this.target;
                alphaTargets.primary.setAlpha(newAlpha);
                alphaTargets.secondary.setAlpha(newAlpha);
                alphaTargets.view.invalidate();
                break;
            }
            case 2: {
                Integer scrollXValue = (Integer) valueAnimator.getAnimatedValue();
                int scrollX = scrollXValue.intValue();
                TabLayout tabLayout = (TabLayout) this.target;
                tabLayout.scrollTo(scrollX, 0);
                break;
            }
            default: {
                Float fractionValue = (Float) valueAnimator.getAnimatedValue();
                TextInputLayout textInputLayout = (TextInputLayout) this.target;
                textInputLayout.w0.l(fractionValue);
                break;
            }
        }
    }
}
