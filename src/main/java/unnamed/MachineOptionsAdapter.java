/*
 * Shows the fragment's options list as dialog rows, reading screen.options on each call instead of
 * keeping a copy, so the rows follow whatever list the fragment holds at that moment. Each row's
 * id is the option's id and its text is the option's code passed through UiUtils.fromHtml.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.mimedex.iriday.MachineSelectionDialogFragment;

/** Rows of the deferred-report machine choice (MachineSelectionDialogFragment.options): the machine code. */
public final class MachineOptionsAdapter extends BaseAdapter {
    public final MachineSelectionDialogFragment screen;
    public final LayoutInflater inflater;

    public MachineOptionsAdapter(MachineSelectionDialogFragment screen, Activity activity) {
        this.screen = screen;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return screen.options.size();
    }

    @Override
    public Object getItem(int position) {
        return screen.options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return screen.options.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the cast requires the recycled or inflated root to be
        // a TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.select_dialog_item, parent, false));
        row.setText(UiUtils.fromHtml(screen.options.get(position).code));
        return row;
    }
}
