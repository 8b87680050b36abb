/*
 * For each animator frame, passes the animated fraction with the start and end views to the
 * transition's applyProgress.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class ViewTransitionListener implements ValueAnimator.AnimatorUpdateListener {
    public final ViewTransition transition;
    public final View startView;
    public final View endView;

    public ViewTransitionListener(ViewTransition transition, View startView, View endView) {
        this.transition = transition;
        this.startView = startView;
        this.endView = endView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Reads the fraction rather than the animated value, so progress does not depend on the
        // values set on the animator.
        float percent = animation.getAnimatedFraction();
        transition.applyProgress(startView, endView, percent);
    }
}
