/*
 * One click listener class that serves three roles, picked by kind. Kinds 0 and 1 toggle a row's
 * id in a selection held by RootArticleResult: user ids for kind 0 and session ids for kind 1.
 * Additions are refused once the optional limit is reached. Both kinds then ask the owning
 * TeamManagementDialogFragment to refresh its active users and OK button. The default kind, built
 * from a ViewHolderItem, forwards the click as a menu item selection to that item's window
 * callback.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import it.mimedex.iriday.TeamManagementDialogFragment;

import java.util.HashSet;

public final class MenuClickListener implements View.OnClickListener {
    /**
     * Selects the onClick branch: 0 for user rows, 1 for session rows, and anything else for the
     * menu item path.
     */
    public final int kind;

    public final Object target;
    public final Object owner;

    public MenuClickListener(ViewHolderItem item) {
        this.kind = 2;
        this.owner = item;
        // Kind 2 builds one HomeMenuItem from the toolbar's context and the item title, and reuses
        // it on every click.
        this.target = new HomeMenuItem(item.toolbar.getContext(), item.title);
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        Object owner = this.owner;
        switch (kind) {
            case 0: {
                RootArticleResult selection = (RootArticleResult) target;
                UserItemHolder holder = (UserItemHolder) owner;
                int id = holder.state;
                // An id of 0 makes the click do nothing, not even the dialog refresh.
                if (id != 0) {
                    HashSet userIds = (HashSet) selection.userIds;
                    // Already selected ids are removed without any limit check, so deselection
                    // always works. A new id is added only while selectedCount is below limit, or
                    // when limit is null. Example: with limit 3 and 3 selected, onLimitReached is
                    // called and the set stays unchanged.
                    if (userIds.contains(id)) {
                        userIds.remove(holder.state);
                        holder.bindAdded(false);
                    } else if ((Integer) selection.limit != null && selection.selectedCount() >= ((Integer) selection.limit).intValue()) {
                        selection.onLimitReached();
                    } else {
                        userIds.add(holder.state);
                        holder.bindAdded(true);
                    }
                    // The refresh runs after every toggle or refused add, so the dialog's user
                    // list and OK button follow the selection.
                    TeamManagementDialogFragment dialog = (TeamManagementDialogFragment) selection.owner;
                    dialog.aggiornaUtentiAttivi();
                    dialog.aggiornaPulsanteOk();
                }
                return;
            }
            case 1: {
                RootArticleResult selection = (RootArticleResult) target;
                SessionItemHolder holder = (SessionItemHolder) owner;
                // Same toggle as kind 0, keyed by the holder's itemId in the session set; an id of
                // 0 is ignored.
                int id = holder.itemId;
                if (id != 0) {
                    HashSet sessionIds = (HashSet) selection.sessionIds;
                    if (sessionIds.contains(id)) {
                        sessionIds.remove(holder.itemId);
                        holder.bindSelected(false);
                    } else if ((Integer) selection.limit != null && selection.selectedCount() >= ((Integer) selection.limit).intValue()) {
                        // Here the limit is checked on addition, so a selected session can always
                        // be deselected.
                        selection.onLimitReached();
                    } else {
                        sessionIds.add(holder.itemId);
                        holder.bindSelected(true);
                    }
                    TeamManagementDialogFragment dialog = (TeamManagementDialogFragment) selection.owner;
                    dialog.aggiornaUtentiAttivi();
                    dialog.aggiornaPulsanteOk();
                }
                return;
            }
            default: {
                ViewHolderItem item = (ViewHolderItem) owner;
                Window.Callback callback = item.windowCallback;
                // The click is forwarded only when a callback is set and menuPrepared is true,
                // passing feature id 0 and the HomeMenuItem.
                if (callback != null && item.menuPrepared) {
                    callback.onMenuItemSelected(0, (HomeMenuItem) target);
                }
                return;
            }
        }
    }

    /**
     * Constructor for kinds 0 and 1, where target is the shared selection and owner is the row
     * holder.
     */
    public MenuClickListener(RecyclerView.ViewHolder owner, RootArticleResult target, int kind) {
        this.kind = kind;
        this.target = target;
        this.owner = owner;
    }
}
