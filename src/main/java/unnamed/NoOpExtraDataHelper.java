/*
 * Accessibility helper bound to a host that adds no extra data to any node info.
 */
package unnamed;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

public final class NoOpExtraDataHelper extends s0 {
    public NoOpExtraDataHelper(HolderContext hostView) {
        super(hostView);
    }

    @Override
    public final void addExtraDataToAccessibilityNodeInfo(int virtualViewId, AccessibilityNodeInfo accessibilityNodeInfo, String str, Bundle bundle) {
    }
}
