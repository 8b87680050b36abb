/*
 * Static pass-through helpers that forward anchor-overlap and window-layout-type reads and writes
 * straight to the given PopupWindow, with no checks or conversion.
 */
package unnamed;

import android.widget.PopupWindow;

public abstract class PopupWindowCompat {
    public static boolean isOverlapAnchor(PopupWindow popupWindow) {
        return popupWindow.getOverlapAnchor();
    }

    public static int getWindowLayoutType(PopupWindow popupWindow) {
        return popupWindow.getWindowLayoutType();
    }

    public static void setOverlapAnchor(PopupWindow popupWindow, boolean z) {
        popupWindow.setOverlapAnchor(z);
    }

    public static void setWindowLayoutType(PopupWindow popupWindow, int i) {
        popupWindow.setWindowLayoutType(i);
    }
}
