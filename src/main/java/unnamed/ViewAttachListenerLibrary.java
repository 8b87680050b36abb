/*
 * Reacts to a view being attached to or detached from its window by switching on kind and acting
 * on the target object. Kind 0 and the default case unhook a menu's global layout listener on
 * detach. Kind 1 adds or removes a touch-exploration listener for an icon view. Kind 2 runs once
 * on attach. Kind 3 cancels a popup message's pending work and drops its views on detach.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

import java.util.WeakHashMap;

/**
 * The library part of the mixed class ViewAttachListener (appcompat/material internals: cascading
 * and standard menus, accessible icons, one-shot attach) that no app code creates, moved here
 * verbatim out of the build; ViewAttachListener keeps the app's kind 3 (PopupMessage).
 */
final class ViewAttachListenerLibrary implements View.OnAttachStateChangeListener {
    /**
     * Chooses the branch that runs in each callback, so target must be the class that branch casts
     * it to or the cast throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ViewAttachListenerLibrary(Object target, int kind) {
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
        // On attach, kind 0, kind 3 and every kind above 3 do nothing.
        switch (this.kind) {
            case 0:
                break;
            case 1:
                AccessibleIconView iconView = (AccessibleIconView) this.target;
                AccessibilityManager accessibilityManager = iconView.accessibilityManager;
                // Registers only when a listener and a manager both exist and the view is
                // currently in a window.
                if (iconView.touchListener != null && accessibilityManager != null) {
                    WeakHashMap weakHashMap = ViewHelper.viewMap;
                    if (iconView.isAttachedToWindow()) {
                        TouchExplorationListener touchListener = iconView.touchListener;
                        accessibilityManager.addTouchExplorationStateChangeListener(new TouchExplorationWrapper(touchListener));
                    }
                }
                break;
            case 2:
                View view = (View) this.target;
                // Removing itself before the handler call makes this a one-shot listener, so later
                // attaches of the same view do nothing here.
                view.removeOnAttachStateChangeListener(this);
                ViewHelper.handleAttached(view);
                return;
            default:
                return;
        }
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View v) {
        // On detach, kind 2 does nothing, since it only acts on attach.
        switch (this.kind) {
            case 0:
                CascadingMenu cascadingMenu = (CascadingMenu) this.target;
                ViewTreeObserver menuObserver = cascadingMenu.treeObserver;
                if (menuObserver != null) {
                    // A ViewTreeObserver that is no longer alive throws IllegalStateException on
                    // use, so the detaching view's current observer replaces it before the
                    // listener is removed.
                    if (!menuObserver.isAlive()) {
                        cascadingMenu.treeObserver = v.getViewTreeObserver();
                    }
                    cascadingMenu.treeObserver.removeGlobalOnLayoutListener(cascadingMenu.layoutListener);
                }
                // Removing itself here means a later detach of this view no longer reaches this
                // branch.
                v.removeOnAttachStateChangeListener(this);
                return;
            case 1:
                AccessibleIconView iconView = (AccessibleIconView) this.target;
                TouchExplorationListener touchListener = iconView.touchListener;
                if (touchListener != null) {
                    AccessibilityManager accessibilityManager = iconView.accessibilityManager;
                    if (accessibilityManager != null) {
                        accessibilityManager.removeTouchExplorationStateChangeListener(new TouchExplorationWrapper(touchListener));
                    }
                }
                return;
            case 2:
                break;
            case 3:
                PopupMessage popupMessage = (PopupMessage) this.target;
                // A null token removes every pending callback and message on this handler.
                popupMessage.handler.removeCallbacksAndMessages(null);
                if (popupMessage.view != null) {
                    Animator animator = popupMessage.fadeAnimator;
                    if (animator != null) {
                        animator.cancel();
                    }
                }
                // Cleared even when no view was set, so the popup holds no references after
                // detach.
                popupMessage.view = null;
                popupMessage.textView = null;
                break;
            default:
                // Any kind other than 0 through 3 lands here, so such a target must be a
                // StandardMenu.
                StandardMenu standardMenu = (StandardMenu) this.target;
                ViewTreeObserver standardObserver = standardMenu.treeObserver;
                if (standardObserver != null) {
                    if (!standardObserver.isAlive()) {
                        standardMenu.treeObserver = v.getViewTreeObserver();
                    }
                    standardMenu.treeObserver.removeGlobalOnLayoutListener(standardMenu.layoutListener);
                }
                v.removeOnAttachStateChangeListener(this);
                return;
        }
    }
}
