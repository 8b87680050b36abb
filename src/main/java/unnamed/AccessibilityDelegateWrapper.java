/*
 * Wraps an accessibility delegate so that, when a node's accessibility info is initialized, the
 * wrapped delegate fills the platform node info first and the helper's current state is then
 * applied to the same node.
 */
package unnamed;

import android.view.View;

public final class AccessibilityDelegateWrapper extends AccessibilityDelegateBase {
    public final int kind;
    public final AccessibilityHelper helper;

    public AccessibilityDelegateWrapper(View.AccessibilityDelegate delegate, AccessibilityHelper helper) {
        super(delegate);
        // kind is 0 here and 1 for the helper-only constructor; onInitializeAccessibilityNodeInfo
        // takes identical steps for either value.
        kind = 0;
        this.helper = helper;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, NodeInfoCompat nodeInfo) {
        switch (kind) {
            case 0:
                this.originalDelegate.onInitializeAccessibilityNodeInfo(host, nodeInfo.info);
                // Applying the helper state after the delegate call lets it overwrite anything the
                // delegate wrote to the node.
                nodeInfo.applyState(this.helper.currentState());
                return;
            default:
                this.originalDelegate.onInitializeAccessibilityNodeInfo(host, nodeInfo.info);
                nodeInfo.applyState(this.helper.currentState());
                return;
        }
    }

    public AccessibilityDelegateWrapper(AccessibilityHelper helper) {
        kind = 1;
        this.helper = helper;
    }
}
