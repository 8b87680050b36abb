/*
 * Accessibility delegate for a RecyclerView that adds the layout manager's handling to the base
 * forwarding. Event and node-info setup first run the platform delegate and then hand off to the
 * layout manager, but only when the RecyclerView's N() returns false and a layout manager is set.
 * Actions go to the base handling first and fall back to page scrolling sized from the visible
 * area. The item delegate is chosen once in the constructor and returned by getItemDelegate.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewAccessibilityDelegate extends AccessibilityDelegateBase {
    public final RecyclerView recyclerView;
    public final RecyclerViewItemDelegate itemDelegate;

    public RecyclerViewAccessibilityDelegate(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // getItemDelegate can be overridden. In this class the field is still unset at this point,
        // so the call returns null and a new RecyclerViewItemDelegate is created; a subclass
        // override that returns a RecyclerViewItemDelegate is kept instead.
        AccessibilityDelegateBase itemDelegate = getItemDelegate();
        if (itemDelegate != null && (itemDelegate instanceof RecyclerViewItemDelegate)) {
            this.itemDelegate = (RecyclerViewItemDelegate) itemDelegate;
        } else {
            this.itemDelegate = new RecyclerViewItemDelegate(this);
        }
    }

    @Override // unnamed.AccessibilityDelegateBase
    public final void onInitializeEvent(View view, AccessibilityEvent accessibilityEvent) {
        super.onInitializeEvent(view, accessibilityEvent);
        // Only a RecyclerView source gets the layout manager's event setup; other views keep only
        // what the delegate filled in.
        if ((view instanceof RecyclerView) && !this.recyclerView.N()) {
            RecyclerView targetView = (RecyclerView) view;
            if (targetView.getLayoutManager() != null) {
                targetView.getLayoutManager().onInitializeAccessibilityEvent(accessibilityEvent);
            }
        }
    }

    @Override // unnamed.AccessibilityDelegateBase
    public final void onInitializeNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        // Calls the wrapped delegate directly, which is the same forwarding the base method does,
        // and then lets the layout manager add its own information to the node.
        this.delegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat.mInfo);
        RecyclerView recyclerView = this.recyclerView;
        if (!recyclerView.N() && recyclerView.getLayoutManager() != null) {
            LayoutManagerCompat layoutManager = recyclerView.getLayoutManager();
            RecyclerView ownerView = layoutManager.recyclerView;
            layoutManager.onInitializeAccessibilityNodeInfo(ownerView.d, ownerView.h0, accessibilityNodeInfoCompat);
        }
    }

    @Override // unnamed.AccessibilityDelegateBase
    public final boolean performActionCompat(View view, int i, Bundle bundle) {
        int verticalScroll;
        int horizontalScroll;
        if (super.performActionCompat(view, i, bundle)) {
            return true;
        }
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView.N() || recyclerView.getLayoutManager() == null) {
            return false;
        }
        LayoutManagerCompat layoutManager = recyclerView.getLayoutManager();
        ViewRecycler recycler = layoutManager.recyclerView.d;
        int height = layoutManager.height;
        int width = layoutManager.width;
        Rect rect = new Rect();
        // Uses the visible on-screen rectangle instead of the layout manager's stored size when
        // the view has an identity matrix and a visible part, so a clipped list pages by its shown
        // size.
        if (layoutManager.recyclerView.getMatrix().isIdentity() && layoutManager.recyclerView.getGlobalVisibleRect(rect)) {
            width = rect.width();
            height = rect.height();
        }
        // 4096 and 8192 are the platform scroll-forward and scroll-backward action ids. Each moves
        // one page minus padding along any axis that can still scroll in that direction; for
        // example, height 1000 with top padding 20 and bottom padding 30 gives a vertical step of
        // 950 forward or -950 backward.
        if (i == 4096) {
            verticalScroll = layoutManager.recyclerView.canScrollVertically(1) ? (height - layoutManager.getPaddingTop()) - layoutManager.getPaddingBottom() : 0;
            horizontalScroll = layoutManager.recyclerView.canScrollHorizontally(1) ? (width - layoutManager.getPaddingLeft()) - layoutManager.getPaddingRight() : 0;
        } else if (i != 8192) {
            horizontalScroll = 0;
            verticalScroll = 0;
        } else {
            verticalScroll = layoutManager.recyclerView.canScrollVertically(-1) ? -((height - layoutManager.getPaddingTop()) - layoutManager.getPaddingBottom()) : 0;
            horizontalScroll = layoutManager.recyclerView.canScrollHorizontally(-1) ? -((width - layoutManager.getPaddingLeft()) - layoutManager.getPaddingRight()) : 0;
        }
        // When no axis can move in the requested direction, or the action id is neither scroll id,
        // the action is reported as unhandled.
        if (verticalScroll == 0 && horizontalScroll == 0) {
            return false;
        }
        layoutManager.recyclerView.h0(horizontalScroll, verticalScroll, true);
        return true;
    }

    /**
     * Overridable hook that the constructor calls before the field is assigned.
     */
    public AccessibilityDelegateBase getItemDelegate() {
        return this.itemDelegate;
    }
}
