/*
 * Attach-state listener whose kind picks the behaviour; only kind 3, with a PopupMessage target,
 * does anything. Attaching is ignored. Detaching from the window tears the popup down: queued
 * handler work is dropped, a running fade is cancelled and the view references are released.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

public final class ViewAttachListener implements View.OnAttachStateChangeListener {
    /**
     * Only 3 has an effect in onViewDetachedFromWindow; other kinds do nothing.
     */
    public final int kind;
    public final Object target;

    public ViewAttachListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private final void handleAttach(View v) {
    }

    private final void handleChange(View v) {
    }

    private final void handleDetach(View v) {
    }

    private final void handleDraw(View v) {
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View v) {
        // The library kinds (0 cascading menu, 1 accessible icon, 2 one-shot attach, >3 standard
        // menu) are library internals no app code creates; only the popup message (3) is kept.
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View v) {
        switch (this.kind) {
            case 3:
                PopupMessage popupMessage = (PopupMessage) this.target;
                // Passing null removes every pending callback and message on the popup's handler,
                // so none runs after detach.
                popupMessage.handler.removeCallbacksAndMessages(null);
                if (popupMessage.view != null) {
                    Animator animator = popupMessage.fadeAnimator;
                    if (animator != null) {
                        animator.cancel();
                    }
                }
                // Cleared unconditionally, so the detached views are no longer referenced.
                popupMessage.view = null;
                popupMessage.textView = null;
                break;
            default:
                break;
        }
    }
}
