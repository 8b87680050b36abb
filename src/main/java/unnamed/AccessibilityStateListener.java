/*
 * Reacts to touch-exploration changes by switching whether the icon view of the owner's
 * IconFieldLayout is exposed to accessibility services. Equality and hashing delegate to the
 * wrapped owner.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import java.util.WeakHashMap;

public final class AccessibilityStateListener implements AccessibilityManager.TouchExplorationStateChangeListener {

    public final ListenerHost owner;

    public AccessibilityStateListener(ListenerHost handler) {
        this.owner = handler;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccessibilityStateListener)) {
            return false;
        }
        // Two listeners are equal when their owners are equal, so a new listener built from the
        // same owner matches one already registered.
        return this.owner.equals(((AccessibilityStateListener) obj).owner);
    }

    @Override
    public final int hashCode() {
        return this.owner.hashCode();
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        IconFieldLayout textInputLayout = (IconFieldLayout) this.owner.target;
        TextView editText = textInputLayout.editText;
        // This only acts when an edit text exists and its input type is 0 (InputType.TYPE_NULL).
        // Enabling sets the icon to 2 (not important for accessibility), and disabling restores 1
        // (important).
        if (editText != null && editText.getInputType() == 0) {
            if (enabled) {
                View view = textInputLayout.iconView;
                WeakHashMap weakHashMap = ViewCompatRegistry.viewMap;
                view.setImportantForAccessibility(2);
                return;
            }
            View view2 = textInputLayout.iconView;
            WeakHashMap weakHashMap2 = ViewCompatRegistry.viewMap;
            view2.setImportantForAccessibility(1);
        }
    }
}
