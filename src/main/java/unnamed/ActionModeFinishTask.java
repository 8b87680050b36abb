/*
 * Runs one of two cleanups on an ActionBarOwner when the task executes, chosen by the mode byte
 * given at construction. Mode 0 fully tears down the active action mode: it resets translations,
 * hides the container, destroys the callback and requests insets. Any other mode only clears the
 * active mode and re-lays out the container.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import java.util.WeakHashMap;

public final class ActionModeFinishTask extends TaskBase {
    public final byte mode;
    public final ActionBarOwner owner;

    public ActionModeFinishTask(ActionBarOwner actionBarOwner, byte mode) {
        super();
        this.mode = mode;
        this.owner = actionBarOwner;
    }

    @Override
    public final void run() {
        byte mode = this.mode;
        ActionBarOwner actionBarOwner = this.owner;
        switch (mode) {
            case 0:
                // The translations are reset only when the overlay is visible and the overlay view
                // exists, so the container returns to its resting position before it is hidden.
                if (actionBarOwner.overlayVisible) {
                    View overlayView = actionBarOwner.overlayView;
                    if (overlayView != null) {
                        overlayView.setTranslationY(0.0f);
                        actionBarOwner.container.setTranslationY(0.0f);
                    }
                }
                // 8 is View.GONE, so the container stops taking layout space.
                actionBarOwner.container.setVisibility(8);
                actionBarOwner.container.setTransitioning(false);
                actionBarOwner.activeMode = null;
                if (actionBarOwner.activeCallback != null) {
                    // The callback gets onDestroy with its argument before both are cleared, so it
                    // runs at most once per set callback.
                    actionBarOwner.activeCallback.onDestroy(actionBarOwner.callbackArg);
                    actionBarOwner.callbackArg = null;
                    actionBarOwner.activeCallback = null;
                }
                ActionBarOverlayLayout overlayLayout = actionBarOwner.overlayLayout;
                if (overlayLayout != null) {
                    WeakHashMap viewMap = ViewCompatHelper.viewMap;
                    ColorIds.requestInsets(overlayLayout);
                }
                return;
            default:
                // Every mode other than 0 keeps the container's visibility and callback untouched.
                actionBarOwner.activeMode = null;
                actionBarOwner.container.requestLayout();
                return;
        }
    }
}
