/*
 * Runs a contextual action mode for an owning action bar. The mode builds its own menu and
 * registers itself as that menu's callback, so item clicks and menu-mode changes route back here
 * and on to the caller's callback. Title, subtitle and custom view calls are forwarded to the
 * owner's context view. finish() hands the callback to the owner, either immediately or deferred,
 * and then clears it. After that, menu events are ignored. invalidate() and finish() act only
 * while the owner still points at this mode.
 */
package unnamed;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ActionModeImpl extends ActionModeBase implements MenuCallback {
    public final Context context;
    public final ActionMenuBuilder menu;
    public CallbackWrapper callback;
    public WeakReference viewRef;
    public final DecorActionBar owner;

    /**
     * Setting the menu's callback to this is what makes onMenuItemSelected and onMenuModeChange
     * fire; defaultShowAsAction is set before the menu is published.
     */
    public ActionModeImpl(DecorActionBar owner, Context context, CallbackWrapper callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
        ActionMenuBuilder menu = new ActionMenuBuilder(context);
        menu.defaultShowAsAction = 1;
        this.menu = menu;
        this.menu.callback = this;
    }

    @Override
    public final void finish() {
        DecorActionBar owner = this.owner;
        // A stale mode, already replaced or finished, must not tear down the owner's current one.
        if (owner.actionMode != this) {
            return;
        }

        // When the owner defers destruction, the mode and its callback are stored so the owner can
        // call onDestroyActionMode later; otherwise it is called now.
        if (owner.deferActionModeDestroy) {
            owner.deferredDestroyActionMode = this;
            owner.deferredModeDestroyCallback = this.callback;
        } else {
            this.callback.onDestroyActionMode(this);
        }

        // Nulling the callback makes later menu selections return false and menu-mode changes do
        // nothing.
        this.callback = null;
        owner.animateToMode(false);
        ActionBarContextView contextView = owner.contextView;
        if (contextView.l == null) {
            contextView.e();
        }

        owner.overlayLayout.setHideOnContentScrollEnabled(owner.hideOnContentScroll);
        // Clearing the owner's reference turns any further finish() or invalidate() on this mode
        // into a no-op.
        owner.actionMode = null;
    }

    @Override
    public final View getCustomView() {
        Reference viewRef = this.viewRef;
        // The view is held weakly, so this returns null if none was set or if it has since been
        // collected.
        return viewRef != null ? (View)viewRef.get() : null;
    }

    @Override
    public final ActionMenuBuilder getMenu() {
        return this.menu;
    }

    @Override
    public final boolean onMenuItemSelected(ActionMenuBuilder menu, MenuItem item) {
        CallbackWrapper callback = this.callback;
        // Returns false once the mode has finished; otherwise the click goes to the wrapper's
        // delegate, which must be a ChildrenSelection.
        return callback != null ? ((ChildrenSelection)callback.delegate).onMenuItemClicked(this, item) : false;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        Context context = this.context;
        return new CompatMenuInflater(context);
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.owner.contextView.getSubtitle();
    }

    @Override
    public final void onMenuModeChange(ActionMenuBuilder menu) {
        // Only a live mode re-prepares its menu and then asks the context view's presenter, when
        // one exists, to show the overflow menu.
        if (this.callback != null) {
            this.invalidate();
            OverflowMenuPresenter presenter = this.owner.contextView.e;
            if (presenter != null) {
                presenter.showOverflowMenu();
            }
        }
    }

    @Override
    public final CharSequence getTitle() {
        return this.owner.contextView.getTitle();
    }

    @Override
    public final void invalidate() {
        DecorActionBar owner = this.owner;
        if (owner.actionMode != this) {
            return;
        }

        ActionMenuBuilder menu = this.menu;
        // Item-change notifications are paused while the callback edits the menu, so its changes
        // arrive as one batch; the finally block restarts dispatch even if the callback throws.
        menu.stopDispatchingItemsChanged();

        try {
            this.callback.onPrepareActionMode(this, menu);
        } finally {
            menu.startDispatchingItemsChanged();
        }
    }

    @Override
    public final boolean isTitleOptional() {
        return this.owner.contextView.t;
    }

    @Override
    public final void setCustomView(View view) {
        this.owner.contextView.setCustomView(view);
        this.viewRef = new WeakReference(view);
    }

    @Override
    public final void setSubtitle(int resId) {
        // Resource ids are resolved with the owner's context, not this mode's own context.
        String subtitle = this.owner.context.getResources().getString(resId);
        this.setSubtitle(subtitle);
    }

    @Override
    public final void setSubtitle(CharSequence subtitle) {
        this.owner.contextView.setSubtitle(subtitle);
    }

    @Override
    public final void setTitle(int resId) {
        String title = this.owner.context.getResources().getString(resId);
        this.setTitle(title);
    }

    @Override
    public final void setTitle(CharSequence title) {
        this.owner.contextView.setTitle(title);
    }

    @Override
    public final void setTitleOptionalHint(boolean titleOptional) {
        // The hint is kept in the base class field as well as pushed to the view, so it can be
        // read back.
        this.titleOptionalHint = titleOptional;
        this.owner.contextView.setTitleOptional(titleOptional);
    }
}
