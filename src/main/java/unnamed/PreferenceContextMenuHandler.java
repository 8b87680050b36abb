/*
 * Adds a copy option to a preference's long-press menu and copies the preference summary to the
 * clipboard when the option is chosen. onCreateContextMenu offers the item only when copying is
 * enabled and the summary is non-empty, and registers this same object as its click listener.
 * onMenuItemClick then places the summary on the clipboard as plain text labelled "Preference" and
 * confirms with a toast.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.preference.Preference;

import it.mimedex.iriday.mes.R;

public final class PreferenceContextMenuHandler implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {
    public final Preference preference;

    public PreferenceContextMenuHandler(Preference preference) {
        this.preference = preference;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view,
                                          ContextMenu.ContextMenuInfo contextMenuInfo) {
        CharSequence summary = this.preference.getSummary();
        if (this.preference.isCopyingEnabled() && !TextUtils.isEmpty(summary)) {
            contextMenu.setHeaderTitle(summary);
            MenuItem menuItem = contextMenu.add(0, 0, 0, R.string.copy);
            menuItem.setOnMenuItemClickListener(this);
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        Context context = this.preference.getContext();
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService("clipboard");
        // The summary is read again at click time, so a summary that changed after the menu opened
        // is what gets copied.
        CharSequence summary = this.preference.getSummary();
        ClipData clipData = ClipData.newPlainText("Preference", summary);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(context, context.getString(R.string.preference_copied, summary), Toast.LENGTH_SHORT).show();
        return true;
    }
}
