/*
 * Accessibility node provider for the virtual views of a chip, which forwards node creation, focus
 * lookup and actions to chipHost. This code keeps the accessibility-focused virtual view id in
 * chipHost.k, with Integer.MIN_VALUE meaning that no view holds it.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.WeakHashMap;

public final class ChipAccessibilityHelper extends HolderContext {
    public final ih chipHost;

    public ChipAccessibilityHelper(ih chipHost) {
        super(2);
        this.chipHost = chipHost;
    }

    @Override
    public final AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int i) {
        AccessibilityNodeInfo obtain = AccessibilityNodeInfo.obtain(this.chipHost.n(i).a);
        return new AccessibilityNodeInfoCompat(obtain);
    }

    @Override
    public final AccessibilityNodeInfoCompat findFocusNode(int i) {
        ih chipHost = this.chipHost;
        // Focus type 2 reads chipHost.k and any other type reads chipHost.l; the MIN_VALUE
        // sentinel yields null instead of a node.
        int accessibilityFocusedVirtualViewId = i == 2 ? chipHost.k : chipHost.l;
        if (accessibilityFocusedVirtualViewId == Integer.MIN_VALUE) {
            return null;
        }
        return createAccessibilityNodeInfo(accessibilityFocusedVirtualViewId);
    }

    @Override
    public final boolean performActionForVirtualView(int i, int i2, Bundle bundle) {
        ih chipHost = this.chipHost;
        View view = chipHost.i;
        boolean z = false;
        // Id -1 is the host view itself, so its actions fall through to the view's own
        // performAccessibilityAction.
        if (i != -1) {
            if (i2 == 1) {
                return chipHost.o(i);
            }
            if (i2 == 2) {
                return chipHost.j(i);
            }
            // Action 64 moves accessibility focus only while accessibility and touch exploration
            // are both on, and only to a different id. Moving from 0 to 1 clears k, invalidates,
            // sends event 65536 for 0, then stores 1, invalidates and sends 32768 for 1.
            if (i2 == 64) {
                AccessibilityManager accessibilityManager = chipHost.h;
                if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                    int i3 = chipHost.k;
                    if (i3 != i) {
                        if (i3 != Integer.MIN_VALUE) {
                            chipHost.k = Integer.MIN_VALUE;
                            view.invalidate();
                            chipHost.p(i3, 65536);
                        }
                        chipHost.k = i;
                        view.invalidate();
                        chipHost.p(i, 32768);
                        return true;
                    }
                }
                return false;
            }
            // For a click (16), id 0 performs the chip click. Id 1 plays the click sound and
            // reports success only if chip.i is set. Any other action returns false.
            if (i2 != 128) {
                Chip chip = chipHost.n;
                if (i2 == 16) {
                    if (i == 0) {
                        return chip.performClick();
                    }
                    if (i == 1) {
                        chip.playSoundEffect(0);
                        View.OnClickListener onClickListener = chip.i;
                        if (onClickListener != null) {
                            onClickListener.onClick(chip);
                            z = true;
                        }
                        if (chip.t) {
                            chip.s.p(1, 1);
                        }
                    }
                }
                return z;
            } else if (chipHost.k != i) {
                return false;
            } else {
                chipHost.k = Integer.MIN_VALUE;
                view.invalidate();
                chipHost.p(i, 65536);
                return true;
            }
        }
        WeakHashMap weakHashMap = ViewCompatRegistry.a;
        return view.performAccessibilityAction(i2, bundle);
    }
}
