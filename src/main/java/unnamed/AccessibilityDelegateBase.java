/*
 * Wraps a platform View.AccessibilityDelegate and forwards each accessibility callback to it, so
 * subclasses can override single callbacks and call super for the platform behavior. Most methods
 * pass straight through to the wrapped delegate. getNodeProvider wraps a non-null provider in a
 * HolderContext, and onInitializeNodeInfo hands the delegate the platform info held by the compat
 * node. performActionCompat adds handling on top of the platform action: first a command stored in
 * the view's accessibility-actions tag, then the wrapped delegate, then the clickable-span action.
 * The wrapped delegate and a DelegateBridge built with this instance are both set once in the
 * constructor.
 */
package unnamed;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeProvider;

import it.mimedex.iriday.mes.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class AccessibilityDelegateBase {
    /**
     * Shared plain platform delegate used by the no-argument constructor, so every instance built
     * that way wraps the same default object.
     */
    public static final View.AccessibilityDelegate DEFAULT_DELEGATE = new View.AccessibilityDelegate();
    /**
     * Target of every forwarded call, set once in the constructor.
     */
    public final View.AccessibilityDelegate delegate;
    /**
     * Created in the constructor with a reference back to this object.
     */
    public final DelegateBridge bridge;

    public AccessibilityDelegateBase() {
        this(DEFAULT_DELEGATE);
    }

    public boolean dispatchPopulateEvent(View view, AccessibilityEvent accessibilityEvent) {
        return this.delegate.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
    }

    /**
     * Returns null when the wrapped delegate supplies no provider, so callers must check for null
     * before using the result.
     */
    public HolderContext getNodeProvider(View view) {
        AccessibilityNodeProvider accessibilityNodeProvider = this.delegate.getAccessibilityNodeProvider(view);
        if (accessibilityNodeProvider != null) {
            return new HolderContext(accessibilityNodeProvider);
        }
        return null;
    }

    public void onInitializeEvent(View view, AccessibilityEvent accessibilityEvent) {
        this.delegate.onInitializeAccessibilityEvent(view, accessibilityEvent);
    }

    public void onInitializeNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        // Passes the platform node held inside the compat wrapper, so the delegate fills in the
        // same object the wrapper exposes.
        this.delegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat.mInfo);
    }

    public void onPopulateEvent(View view, AccessibilityEvent accessibilityEvent) {
        this.delegate.onPopulateAccessibilityEvent(view, accessibilityEvent);
    }

    public boolean onRequestSendEvent(ViewGroup viewGroup, View view, AccessibilityEvent accessibilityEvent) {
        return this.delegate.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
    }

    /**
     * Tries three handlers in order and stops at the first that reports success: a matching entry
     * from the view's action tag, the wrapped delegate, then the clickable-span action. For
     * example, an id with no tag entry falls through to the delegate. If that also returns false
     * and the id is the clickable-span action with a bundle, the span lookup runs.
     */
    public boolean performActionCompat(View view, int i, Bundle bundle) {
        boolean clickedSpan;
        // An absent tag is treated as an empty list, so the search loop below finds nothing and
        // the delegate is asked next.
        List list = (List) view.getTag(R.id.tag_accessibility_actions);
        if (list == null) {
            list = Collections.EMPTY_LIST;
        }
        int index = 0;
        while (true) {
            if (index >= list.size()) {
                clickedSpan = false;
                break;
            }
            ActionEntry actionEntry = (ActionEntry) list.get(index);
            // Entries with a different id are skipped, and only the first entry with a matching id
            // is used.
            if (actionEntry.getId() != i) {
                index++;
                continue;
            }
            Class argumentClass = actionEntry.commandArgumentClass;
            ExpertiseAreaSelectDialogFragment command = actionEntry.command;
            // A matching entry with no command ends the search as unhandled, so later entries with
            // the same id are never tried.
            if (command == null) {
                clickedSpan = false;
                break;
            }
            if (argumentClass != null) {
                // The argument instance cannot be passed on, so this always ends in the log below.
                try {
                    if (argumentClass.getDeclaredConstructor(null).newInstance(null) == null) {
                        throw null;
                    }
                    throw new ClassCastException();
                } catch (Exception e) {
                    Log.e("A11yActionCompat", "Failed to execute command with argument class ViewCommandArgument: ".concat(argumentClass.getName()), e);
                }
            }
            clickedSpan = command.perform(view);
            break;
        }
        // Reached as a fallback when no stored command reported success for this id.
        if (!clickedSpan) {
            clickedSpan = this.delegate.performAccessibilityAction(view, i, bundle);
        }
        // The span route needs a bundle carrying the span id. It is skipped when there is no
        // bundle or when an earlier step already succeeded.
        if (!clickedSpan && i == R.id.accessibility_action_clickable_span && bundle != null) {
            // A bundle without the key gives -1, which is then looked up in the sparse array like
            // any other id.
            int spanId = bundle.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", -1);
            SparseArray sparseArray = (SparseArray) view.getTag(R.id.tag_accessibility_clickable_spans);
            if (sparseArray != null) {
                WeakReference weakReference = (WeakReference) sparseArray.get(spanId);
                // Spans are held through weak references, so a cleared reference yields null and
                // the action is reported as unhandled.
                ClickableSpan clickableSpan = weakReference != null ? (ClickableSpan) weakReference.get() : null;
                if (clickableSpan != null) {
                    CharSequence text = view.createAccessibilityNodeInfo().getText();
                    // The stored span is clicked only if it is still among the ClickableSpans of
                    // the node's current text; if the text is not Spanned, nothing is clicked.
                    ClickableSpan[] spans = (text instanceof Spanned ? (Spanned) text : null) != null ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : null;
                    int spanIndex = 0;
                    while (true) {
                        if (spans == null || spanIndex >= spans.length) {
                            break;
                        } else if (clickableSpan.equals(spans[spanIndex])) {
                            clickableSpan.onClick(view);
                            clickedSpan = true;
                            break;
                        } else {
                            spanIndex++;
                        }
                    }
                }
            }
        }
        return clickedSpan;
    }

    public void sendEvent(View view, int i) {
        this.delegate.sendAccessibilityEvent(view, i);
    }

    public void sendEventUnchecked(View view, AccessibilityEvent accessibilityEvent) {
        this.delegate.sendAccessibilityEventUnchecked(view, accessibilityEvent);
    }

    /**
     * Callers pass the platform delegate to wrap; the no-argument form passes the shared default.
     */
    public AccessibilityDelegateBase(View.AccessibilityDelegate accessibilityDelegate) {
        this.delegate = accessibilityDelegate;
        this.bridge = new DelegateBridge(this);
    }
}
