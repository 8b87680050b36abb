package unnamed;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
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
    public final View findUnhandledKeyView(View view, KeyEvent event) {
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
                    final View childKeyListenerView = findUnhandledKeyView(viewGroup.getChildAt(i), event);
                    if (childKeyListenerView != null) {
                        return childKeyListenerView;
                    }
                }
            }
            // controllo i listener definiti sulla view, dall'ultimo
            if ((listeners = (ArrayList) view.getTag(R.id.tag_unhandled_key_listeners)) != null) {
                // Listeners are asked from last to first; the first that handles the event makes
                // this view the result. An empty list does nothing.
                for (i = listeners.size() - 1; i >= 0; --i) {
                    if (((ViewCompat.OnUnhandledKeyEventListenerCompat) listeners.get(i)).onUnhandledKeyEvent(view, event)) {
                        return view;
                    }
                }
            }
        }
        return null;
    }
}
