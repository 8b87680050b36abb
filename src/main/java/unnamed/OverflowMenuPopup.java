/*
 * Popup for an action menu presenter in one of two modes: mode 0 shows a submenu and mode 1 the
 * presenter's overflow menu. Both constructors copy the presenter's popup callback onto the popup.
 * onDismiss clears the presenter field that matches the mode before the base dismissal runs.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import it.mimedex.iriday.mes.R;

public final class OverflowMenuPopup extends MenuPopupBase {
    public final int mode;
    public final ActionMenuController anchor;

    public OverflowMenuPopup(ActionMenuController presenter, Context context, SubMenuModel view, View anchorView) {
        super(context, view, anchorView, false, R.attr.actionOverflowMenuStyle, 0);
        this.mode = 0;
        this.anchor = presenter;
        // Unless bit 0x20 of the submenu item's flags is set, the popup anchors to the presenter's
        // overflow button, or to its menu view when there is no button.
        if ((view.menuItem.flags & 0x20) != 0x20) {
            View actualAnchor = presenter.overflowButton;
            if (actualAnchor == null)
                actualAnchor = (View) presenter.menuView;
            this.anchorView = actualAnchor;
        }
        PreferenceChangeListener callback = presenter.popupCallback;
        this.presenterCallback = callback;
        MenuPopupView helper = this.popup;
        if (helper != null)
            helper.setCallback(callback);
    }

    @Override
    public final void onDismiss() {
        int i = this.mode;
        ActionMenuController local = this.anchor;
        switch (i) {
            case 0:
                local.actionButtonPopup = null;
                super.onDismiss();
                return;
            default:
                // Mode 1 also closes the whole root menu, if there is one, before forgetting the
                // popup.
                final MenuModel root = local.menu;
                if (root != null)
                    root.close(true);
                local.overflowPopup = null;
                super.onDismiss();
        }
    }

    public OverflowMenuPopup(ActionMenuController presenter, Context context, MenuModel menu, View view) {
        super(context, menu, view, true, R.attr.actionOverflowMenuStyle, 0);
        this.mode = 1;
        this.anchor = presenter;
        this.dropDownGravity = 8388613;
        PreferenceChangeListener callback = presenter.popupCallback;
        this.presenterCallback = callback;
        MenuPopupView popupView = this.popup;
        if (popupView != null)
            popupView.setCallback(callback);
    }
}
