/*
 * Resets a view's appearance when an animation ends, with one class serving three kinds of target
 * chosen by the int mode fixed at construction. At the end it restores a keypad button's
 * background, hides a popup message's view, or restores a store movements fragment's save button
 * background. Cancel, repeat and start change nothing, but Android's Animator also calls
 * onAnimationEnd after a cancel, so the reset still runs then.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

import it.mimedex.iriday.mes.R;
import it.mimedex.iriday.StoreMovementsFragment;

public final class SaveAnimationListener implements Animator.AnimatorListener {
    public final int mode;
    public final Object target;
    
    /**
     * The target's type must fit the mode (a View for 0, a PopupMessage for 1, a
     * StoreMovementsFragment for any other value), or the cast in onAnimationEnd throws
     * ClassCastException.
     */
    public SaveAnimationListener(final Object target, final int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }
    
    private final void ignoreCancelA(final Animator animator) {
    }
    
    private final void ignoreCancelB(final Animator animator) {
    }
    
    private final void ignoreCancelC(final Animator animator) {
    }
    
    private final void ignoreCancelD(final Animator animator) {
    }
    
    private final void ignoreCancelE(final Animator animator) {
    }
    
    private final void ignoreCancelF(final Animator animator) {
    }
    
    private final void ignoreCancelG(final Animator animator) {
    }
    
    private final void ignoreCancelH(final Animator animator) {
    }
    
    private final void ignoreCancelI(final Animator animator) {
    }
    
    @Override
    public final void onAnimationCancel(final Animator animator) {
        final int mode = this.mode;
    }
    
    @Override
    public final void onAnimationEnd(final Animator animator) {
        final int mode = this.mode;
        final Object target = this.target;
        // mode selects what the target is: 0 a keypad button, 1 a popup message, otherwise a store movements fragment
        switch (mode) {
            case 0: {
                ((View)target).setBackgroundResource(R.drawable.pin_keypad_button_white_border);
                return;
            }
            case 1: {
                final PopupMessage popupMessage = (PopupMessage)target;
                final View view = popupMessage.view;
                // A popup with no view is left as it is.
                if (view != null) {
                    view.setVisibility(View.GONE);
                    // Full opacity is restored after hiding, so a later show of the same view is
                    // not left at the alpha the animation ended on.
                    popupMessage.view.setAlpha(1.0f);
                }
                return;
            }
            default: {
                ((StoreMovementsFragment)target).saveButton.setBackgroundResource(R.drawable.selector_default);
                return;
            }
        }
    }
    
    @Override
    public final void onAnimationRepeat(final Animator animator) {
        final int mode = this.mode;
    }
    
    @Override
    public final void onAnimationStart(final Animator animator) {
        final int mode = this.mode;
    }
}
