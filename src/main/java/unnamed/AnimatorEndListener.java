/*
 * Animator listener with two modes, fixed by the constructor used. In mode 0 it records a started
 * animator in the SelectionState's pendingAnimators and, on end, removes it there and from the
 * CursorUtils owner. In mode 1 it ignores start and, on end, sets the insets controller's progress
 * to 1 and then finishes the view's insets animation.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class AnimatorEndListener extends AnimatorListenerAdapter {
    /**
     * 0 pairs owner and target as CursorUtils and SelectionState, 1 as InsetsAnimationSpec and
     * View; both callbacks cast the two fields by this value.
     */
    public final int mode;
    public final Object owner;
    public final Object target;

    public AnimatorEndListener(InsetsAnimationSpec state, View view) {
        super();
        this.mode = 1;
        this.owner = state;
        this.target = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.mode) {
            case 0:
                ((CursorUtils) this.owner).remove(animator);
                ((SelectionState) this.target).pendingAnimators.remove(animator);
                break;
            default:
                ((InsetsAnimationSpec) this.owner).controller.setProgress(1.0f);
                InsetsAnimationUtils.finishAnimation((View) this.target);
                break;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (this.mode) {
            case 0:
                ((SelectionState) this.target).pendingAnimators.add(animator);
                break;
            default:
                super.onAnimationStart(animator);
                break;
        }
    }

    public AnimatorEndListener(SelectionState selectionState, CursorUtils cursorUtils) {
        super();
        this.mode = 0;
        this.target = selectionState;
        this.owner = cursorUtils;
    }
}
