/*
 * Registers one instance as both a pre-draw listener and an attach-state listener on a view,
 * through addOnPreDrawListener2. On the first pre-draw it removes both listeners and then runs the
 * action. If the view detaches first, it removes both listeners without running the action.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/** Runs an action once, right before the next draw of a view. */
public final class ViewAnimationScheduler implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public final View view;
    public final Runnable action;
    /**
     * Replaced on attach, because a view's tree observer can change when the view is attached to a
     * window.
     */
    public ViewTreeObserver observer;

    public ViewAnimationScheduler(final View view, final Runnable action) {
        this.view = view;
        this.observer = view.getViewTreeObserver();
        this.action = action;
    }

    @Override
    public final boolean onPreDraw() {
        // Removing through an observer that is no longer alive throws, so the view's current
        // observer is used instead.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        } else {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        view.removeOnAttachStateChangeListener(this);
        action.run();
        // Returning true lets the pending draw go ahead.
        return true;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        observer = v.getViewTreeObserver();
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        } else {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        view.removeOnAttachStateChangeListener(this);
    }

    public static void addOnPreDrawListener2(View view, Runnable runnable) {
        if (view != null) {
            ViewAnimationScheduler viewAnimationScheduler = new ViewAnimationScheduler(view, runnable);
            view.getViewTreeObserver().addOnPreDrawListener(viewAnimationScheduler);
            view.addOnAttachStateChangeListener(viewAnimationScheduler);
            return;
        }
        throw new NullPointerException("view == null");
    }
}
