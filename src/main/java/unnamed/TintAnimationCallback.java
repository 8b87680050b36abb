/*
 * Keeps a drawable's tint in step with its owner's TintState across an animation. At start it
 * applies one color resolved for the stored state set; at end it restores the full tint list so
 * later state changes recolor it. A null tint list leaves the drawable untouched.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public final class TintAnimationCallback extends Animatable2.AnimationCallback {

    public final TintedDrawable owner;

    public TintAnimationCallback(TintedDrawable transitionDrawable) {
        this.owner = transitionDrawable;
    }

    @Override
    public final void onAnimationEnd(Drawable drawable) {
        ColorStateList tint = this.owner.state.tintList;
        if (tint != null) {
            ServerClock.setTintList(drawable, tint);
        }
    }

    @Override
    public final void onAnimationStart(Drawable drawable) {
        TintState constantState = this.owner.state;
        ColorStateList colors = constantState.tintList;
        if (colors != null) {
            // Falls back to the list's default color when stateSet matches no entry.
            ServerClock.setTint(drawable, colors.getColorForState(constantState.stateSet, colors.getDefaultColor()));
        }
    }
}
