/*
 * An action mode backed by an ActionBarContextView. Title, subtitle, custom view and the
 * title-optional hint are read from and written to that view, while preparing, item clicks and
 * teardown go to owner. invalidate runs owner.onPrepareActionMode on the held menu, and a menu
 * invalidation also reopens the bar's overflow menu when it has a presenter.
 */
package unnamed;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public final class ContextActionMode extends ActionMode implements ActionModeCallback {
    public Context context;
    public SettingsStore owner;
    /**
     * Held weakly, so getCustomView may return null once the view has been collected, even if it
     * was never cleared.
     */
    public WeakReference customViewRef;
    public boolean finished;
    public ContextMenu menu;
    public ActionBarContextView contextView;

    @Override
    public final void finish() {
        // Makes finish act once: later calls return without notifying owner again.
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.owner.onDestroyActionMode(this);
    }

    @Override
    public final View getCustomView() {
        WeakReference weakReference = this.customViewRef;
        if (weakReference != null) {
            return (View) weakReference.get();
        }
        return null;
    }

    @Override
    public final ContextMenu getMenu() {
        return this.menu;
    }

    @Override
    public final boolean onActionItemClicked(ContextMenu menuBuilder, MenuItem menuItem) {
        // Requires owner.callback to be a MenuButtonHolder; any other type throws
        // ClassCastException.
        return ((MenuButtonHolder) this.owner.callback).onActionItemClicked(this, menuItem);
    }

    @Override
    public final MenuInflater getMenuInflater() {
        // Builds a new inflater on each call, using the bar view's context rather than the context
        // field.
        return new ContextMenuInflater(this.contextView.getContext());
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override
    public final void onMenuInvalidated(ContextMenu menuBuilder) {
        invalidate();
        OverflowMenuPresenter presenter = this.contextView.mActionMenuPresenter;
        if (presenter != null) {
            presenter.showOverflowMenu();
        }
    }

    @Override
    public final CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override
    public final void invalidate() {
        owner.onPrepareActionMode(this, menu);
    }

    @Override
    public final boolean isTitleOptional() {
        return this.contextView.mTitleOptional;
    }

    @Override
    public final void setCustomView(View view) {
        this.contextView.setCustomView(view);
        this.customViewRef = view != null ? new WeakReference(view) : null;
    }

    @Override
    public final void setSubtitle(int subtitleId) {
        // Resource ids are resolved through the context field, then passed to the CharSequence
        // overload; setTitle does the same.
        this.setSubtitle(context.getString(subtitleId));
    }

    @Override
    public final void setSubtitle(CharSequence subtitle) {
        this.contextView.setSubtitle(subtitle);
    }

    @Override
    public final void setTitle(int titleId) {
        this.setTitle(context.getString(titleId));
    }

    @Override
    public final void setTitle(CharSequence title) {
        this.contextView.setTitle(title);
    }

    @Override
    public final void setTitleOptional(boolean titleOptional) {
        // Records the hint on this mode as well as in the bar view.
        this.titleOptionalHint = titleOptional;
        this.contextView.setTitleOptional(titleOptional);
    }
}
