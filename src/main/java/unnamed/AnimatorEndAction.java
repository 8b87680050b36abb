/*
 * Runs cleanup on a DecorActionBar's shared fields when an animation ends, with the work chosen by
 * the mode fixed at construction. Mode 0 resets translations, hides the container and ends its
 * transitioning state, clears the running animator, finishes any pending mode callback and asks
 * the overlay layout to reapply insets. Any other mode only clears the animator and requests a new
 * layout of the container.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

public final class AnimatorEndAction extends AnimationCallback {
    public final int mode;
    public final DecorActionBar owner;

    public AnimatorEndAction(DecorActionBar actionBar, int i) {
        this.mode = i;
        this.owner = actionBar;
    }

    @Override
    public final void onEnd() {
        int i = this.mode;
        DecorActionBar actionBar = this.owner;
        switch (i) {
            case 0:
                // Translations return to zero only when content animations are on and a content
                // view exists; otherwise they stay as the animation left them.
                if (actionBar.contentAnimationsEnabled) {
                    View contentView = actionBar.contentView;
                    if (contentView != null) {
                        contentView.setTranslationY(0.0f);
                        actionBar.containerView.setTranslationY(0.0f);
                    }
                }
                // 8 is View.GONE.
                actionBar.containerView.setVisibility(8);
                actionBar.containerView.setTransitioning(false);
                actionBar.currentAnimator = null;
                ExpandedState expandedState = actionBar.modeCallback;
                if (expandedState != null) {
                    // The deferred mode goes to the callback before both fields are nulled, so a
                    // later end in this mode will not destroy it again.
                    expandedState.onDestroyMode(actionBar.deferredMode);
                    actionBar.deferredMode = null;
                    actionBar.modeCallback = null;
                }
                ActionBarOverlayLayout actionBarOverlayLayout = actionBar.overlayLayout;
                if (actionBarOverlayLayout != null) {
                    ViewCompatRegistry.requestApplyInsets(actionBarOverlayLayout);
                    return;
                }
                return;
            default:
                actionBar.currentAnimator = null;
                actionBar.containerView.requestLayout();
                return;
        }
    }
}
