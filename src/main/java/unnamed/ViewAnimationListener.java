/*
 * Listener for one RecyclerView item move animation. On cancel it resets the translations on the
 * axes that moved. On end it detaches itself, reports the holder finished to the owner, removes it
 * from the owner's moveAnimations, and lets the owner check whether every animation is done.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class ViewAnimationListener extends AnimatorListenerAdapter {
    public final AnimationManager owner;
    public final RecyclerView.ViewHolder item;
    public final int translateX;
    public final View target;
    public final int translateY;
    public final ViewPropertyAnimator animator;

    public ViewAnimationListener(AnimationManager owner, RecyclerView.ViewHolder item, int translateX, View target, int translateY, ViewPropertyAnimator animator) {
        this.owner = owner;
        this.item = item;
        this.translateX = translateX;
        this.target = target;
        this.translateY = translateY;
        this.animator = animator;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // A nonzero delta means that axis was animated, so only those axes snap back to 0. An axis
        // that never moved keeps its translation.
        int interpolator = this.translateX;
        View holder = this.target;
        if (interpolator != 0) {
            holder.setTranslationX(0.0F);
        }
        if (translateY != 0) {
            holder.setTranslationY(0.0F);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // ViewPropertyAnimator instances are reused per view, so the listener is cleared first.
        // Otherwise a later animation on the same view would call back into this one.
        animator.setListener(null);
        AnimationManager updater = owner;
        RecyclerView.ViewHolder dispatcher = item;
        // The holder is reported finished and removed from moveAnimations before
        // dispatchFinishedWhenDone runs, so that check no longer sees this move as pending.
        updater.dispatchAnimationFinished(dispatcher);
        updater.moveAnimations.remove(dispatcher);
        updater.dispatchFinishedWhenDone();
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // getClass() has no effect beyond throwing a NullPointerException if owner is null.
        owner.getClass();
    }
}
