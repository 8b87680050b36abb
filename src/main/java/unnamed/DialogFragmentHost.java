/*
 * Resolves views and host status for a dialog fragment, preferring the parent fragment's answer
 * and falling back to the host fragment's Dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

public final class DialogFragmentHost extends FragmentBase {
    public final HostFragment hostFragment;
    public final ParentFragment dialogFragment;

    public DialogFragmentHost(HostFragment hostFragment, ParentFragment parentFragment) {
        this.hostFragment = hostFragment;
        this.dialogFragment = parentFragment;
    }

    @Override
    public final View findViewById(int i) {
        // When the parent is not a host, lookups go through the host's dialog, and the result is
        // null if no dialog exists yet.
        if (this.dialogFragment.isHost()) {
            return this.dialogFragment.findViewById(i);
        }
        Dialog dialog = this.hostFragment.dialog;
        return dialog != null ? dialog.findViewById(i) : null;
    }

    @Override
    public final boolean isHost() {
        // The pair counts as a host if either the parent is a host or the dialog is showing.
        return this.dialogFragment.isHost() || this.hostFragment.isShowing;
    }
}
