package unnamed;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import it.mimedex.iriday.mes.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Helper class for triggering transitions on {@link ViewGroup}s.
 */
public abstract class TransitionHelper {

    public static final DefaultTransition defaultTransition = new DefaultTransition();
    public static final ThreadLocal<WeakReference<ArrayMapCompat>> sRunningTransitions = new ThreadLocal<WeakReference<ArrayMapCompat>>();
    public static final ArrayList<ViewGroup> sPendingTransitions = new ArrayList<>();

    /**
     * Try to animate the next scene change on the specified {@link ViewGroup}.
     * @param transition The {@link BaseTransition} to be used for this scene change.  A value
     * of null indicates that a default transition will be used.
     * @param sceneRoot The root of the View hierarchy to run the transition on.
     */
    public static void beginTransition(BaseTransition transition, ViewGroup sceneRoot) {
        // Only one pending transition per root, and roots not yet laid out are skipped, so nothing
        // is captured from an unmeasured tree.
        if (!sPendingTransitions.contains(sceneRoot) && sceneRoot.isLaidOut()) {
            sPendingTransitions.add(sceneRoot);
            if (transition == null) {
                transition = defaultTransition;
            }
            // A clone is used so the shared transition instance never holds one root's captured
            // state.
            final BaseTransition transClone = transition.clone();

            ArrayList<BaseTransition> runningTransitions = (ArrayList<BaseTransition>) getRunningTransitions().getOrDefault(sceneRoot, null);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (BaseTransition runningTransition : runningTransitions) {
                    // Running transitions on this root are paused before the new start values are
                    // captured.
                    runningTransition.pause(sceneRoot);
                }
            }
            transClone.captureValues(sceneRoot, true);

            // The listener is attached only when the root carries no current scene tag; otherwise
            // it reaches ErrorHelper.fail().
            if (sceneRoot.getTag(R.id.transition_current_scene) == null) {
                sceneRoot.setTag(R.id.transition_current_scene, null);
                ViewTreeObserver observer = sceneRoot.getViewTreeObserver();
                SceneChangeListener listener = new SceneChangeListener(transClone, sceneRoot);
                sceneRoot.addOnAttachStateChangeListener(listener);
                observer.addOnPreDrawListener(listener);
                return;
            }
            // the root already carries a current scene tag
            ErrorHelper.fail();
        }
    }



    /**
     * Per-thread map of root to running transitions, held weakly and rebuilt empty once it has
     * been collected.
     */
    public static ArrayMapCompat getRunningTransitions() {
        WeakReference<ArrayMapCompat> runningTransitions =
                sRunningTransitions.get();
        if (runningTransitions != null) {
            ArrayMapCompat transitions = runningTransitions.get();
            if (transitions != null) {
                return transitions;
            }
        }
        ArrayMapCompat transitions = new ArrayMapCompat();
        sRunningTransitions.set(new WeakReference<ArrayMapCompat>(transitions));
        return transitions;
    }
}
