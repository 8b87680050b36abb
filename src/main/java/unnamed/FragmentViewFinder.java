/*
 * Looks up views for a host fragment. The parent finder is consulted first whenever it reports a
 * view; otherwise the lookup falls back to the fragment's dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

public final class FragmentViewFinder extends FontCallback {
    public final HostFragment fragment;
    public final ViewFinder parent;

    @Override
    public final View onFindViewById(int viewId) {
        ViewFinder parentView = this.parent;
        // The parent wins whenever it has a view, so the dialog is searched only when it does not.
        // With no dialog either, the result is null.
        if (parentView.onHasView()) {
            return parentView.onFindViewById(viewId);
        }
        Dialog dialog = this.fragment.dialog;
        return dialog != null ? dialog.findViewById(viewId) : null;
    }

    @Override
    public final boolean onHasView() {
        // Mirrors the two sources onFindViewById can search: the parent's view or a created
        // dialog.
        return this.parent.onHasView() || this.fragment.dialogCreated;
    }

    public FragmentViewFinder(HostFragment fragment, ViewFinder parent) {
        this.fragment = fragment;
        this.parent = parent;
    }
}
