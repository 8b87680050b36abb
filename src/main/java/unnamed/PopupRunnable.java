/*
 * Runs one of two actions against a SpinnerHost's drop-down list: mode 0 hides the list selection
 * and asks for a new layout. Any other mode shows the popup again, but only when the list is
 * attached, holds more items than child views, and has no more children than maxVisibleChildren.
 * Either mode does nothing when there is no list.
 */
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

public final class PopupRunnable implements Runnable {
    public final int mode;
    public final SpinnerHost owner;

    public PopupRunnable(SpinnerHost owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int currentMode = this.mode;
        SpinnerHost host = this.owner;
        switch (currentMode) {
            case 0:
                ListPopup list = host.dropDownList;
                if(list != null) {
                    list.setListSelectionHidden(true);
                    list.requestLayout();
                }
                break;
            default:
                View listView = host.dropDownList;
                if (listView != null) {
                    WeakHashMap viewMap = ViewCompatRegistry.viewMap;
                    // For example, with 20 items, 5 child views and maxVisibleChildren 5 the popup
                    // is shown again, but with 6 child views it is not.
                    if(listView.isAttachedToWindow() && host.dropDownList.getCount() > host.dropDownList.getChildCount() && host.dropDownList.getChildCount() <= host.maxVisibleChildren) {
                        host.popupWindow.setInputMethodMode(2);
                        host.show();
                    }
                }
            }

    }
}
