/*
 * One-shot pre-draw hook. install registers a single listener both on the view's tree observer and
 * for attach-state changes. The first time the view is about to draw, the listener drops both
 * registrations and then runs the action. Each attach refreshes the cached observer, because the
 * observer a view reports can change once it joins a window. A detach before any draw removes both
 * registrations without running the action.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Listener di pre draw: esegue l'azione al primo pre draw della view e poi si rimuove.
 */
public final class PreDrawDetachListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public final View view;
    public ViewTreeObserver viewTreeObserver;
    public final Runnable preDrawAction;

    public static void install(View view, Runnable preDrawAction) {
        if (view != null) {
            final PreDrawDetachListener preDrawDetachListener;
            preDrawDetachListener = new PreDrawDetachListener(view, preDrawAction);
            view.getViewTreeObserver().addOnPreDrawListener(preDrawDetachListener);
            view.addOnAttachStateChangeListener(preDrawDetachListener);
        } else {
            // A null view is only logged, so no listener is installed and the action never runs.
            AppLog.error("view == null");
        }
    }

    public PreDrawDetachListener(View view, Runnable preDrawAction) {
        this.view = view;
        this.viewTreeObserver = view.getViewTreeObserver();
        this.preDrawAction = preDrawAction;
    }

    @Override
    public boolean onPreDraw() {
        // A ViewTreeObserver that is no longer alive throws on removal, so the view's current
        // observer is used instead.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnPreDrawListener(this);
        } else {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        view.removeOnAttachStateChangeListener(this);
        // Removal happens before the action runs, so an action that triggers another draw does not
        // fire again; returning true lets this draw go ahead.
        preDrawAction.run();
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        viewTreeObserver = v.getViewTreeObserver();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // ripulisco riferimenti
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnPreDrawListener(this);
        } else {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        view.removeOnAttachStateChangeListener(this);
    }
}
