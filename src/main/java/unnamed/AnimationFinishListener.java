/*
 * Finishes one item animation for its ItemAnimator owner. The constructor picks the kind by
 * argument order: the animator before the view gives kind 0, the view before the animator gives
 * kind 1. On end, both kinds detach the listener and restore full alpha. Both then report the
 * holder finished and drop it from the owner's pending list, pendingAdditions for kind 0 or
 * pendingRemovals for kind 1. Last, they ask the owner to finish if nothing is left. On cancel,
 * kind 1 only restores alpha, and kind 0 defers to the adapter's empty default.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class AnimationFinishListener extends AnimatorListenerAdapter {

    public final byte kind;
    public final ItemAnimator owner;
    public final ViewHolder holder;
    public final View view;
    public final ViewPropertyAnimator viewAnimator;

    /**
     * Kind 0 is chosen by this parameter order, with the animator before the view. Its end step
     * removes the holder from pendingAdditions.
     */
    public AnimationFinishListener(ItemAnimator owner, ViewHolder holder, ViewPropertyAnimator viewAnimator, View view) {
        this.kind = 0;
        this.owner = owner;
        this.holder = holder;
        this.viewAnimator = viewAnimator;
        this.view = view;
    }

    /**
     * Kind 1 is chosen by this parameter order, with the view before the animator. Its end step
     * removes the holder from pendingRemovals.
     */
    public AnimationFinishListener(ItemAnimator owner, ViewHolder holder, View view, ViewPropertyAnimator viewAnimator) {
        this.kind = 1;
        this.owner = owner;
        this.holder = holder;
        this.view = view;
        this.viewAnimator = viewAnimator;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancelled kind 1 animation leaves the view fully opaque; onAnimationEnd still follows
        // and does the rest.
        switch (kind) {
            case 1:
                view.setAlpha(1F);
                break;
            default:
                super.onAnimationCancel(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 0: {
                // A ViewPropertyAnimator keeps its listener for later animations on the same view,
                // so it is cleared here before the next animation could call this again.
                viewAnimator.setListener(null);
                view.setAlpha(1F);
                owner.dispatchAnimationFinished(holder);
                // The holder leaves the pending list before dispatchFinishedWhenDone, so that call
                // already sees it gone.
                owner.pendingAdditions.remove(holder);
                owner.dispatchFinishedWhenDone();
                break;
            }
            default: {
                viewAnimator.setListener(null);
                view.setAlpha(1F);
                owner.dispatchAnimationFinished(holder);
                owner.pendingRemovals.remove(holder);
                owner.dispatchFinishedWhenDone();
                break;
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

}
