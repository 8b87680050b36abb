package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import it.mimedex.iriday.mes.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class KeyListenerFinder {
    public static final ArrayList pendingListeners = new ArrayList();
    public WeakReference lastFocusedView;

    public SparseArray viewTags;
    public WeakHashMap keyListenerViews;

    /**
     * Only views recorded in keyListenerViews are explored. A null map or an unrecorded view gives
     * null without visiting children.
     */
    public final View findUnhandledKeyView(View view) {
        int i;
        ArrayList listeners;
        if (keyListenerViews != null &&
            keyListenerViews.containsKey(view)) {
            // esploro la view come albero
            if (view instanceof ViewGroup) {
                final ViewGroup viewGroup = (ViewGroup) view;
                final int childCount = viewGroup.getChildCount();
                // Children are searched from last to first, so later-added children are tried
                // before earlier ones.
                for (i = childCount - 1; i >= 0; --i) {
                    final View childKeyListenerView = findUnhandledKeyView(viewGroup.getChildAt(i));
                    if (childKeyListenerView != null) {
                        return childKeyListenerView;
                    }
                }
            }
            // controllo l'ultimo listener definito sulla view
            if ((listeners = (ArrayList) view.getTag(R.id.tag_unhandled_key_listeners)) != null) {
                i = listeners.size() - 1;
                // The dispatcher is called only when the tag list holds at least one listener. An
                // empty list does nothing.
                if (i >= 0) {
                    UnhandledKeyDispatcher.dispatch();
                }
            }
        }
        return null;
    }
}
