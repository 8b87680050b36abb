package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.mimedex.iriday.SelectIntegratedMachineDialog;

/**
 * Rows of the send-programs machine choice: the code of each machine the dialog loaded, in the
 * dialog's order (a click position is an index in owner.machines).
 */
public final class MachineSelectionAdapter extends BaseAdapter {
    public final SelectIntegratedMachineDialog owner;
    public final LayoutInflater inflater;

    public MachineSelectionAdapter(SelectIntegratedMachineDialog owner, Activity activity) {
        this.owner = owner;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return owner.machines.size();
    }

    @Override
    public Object getItem(int position) {
        return owner.machines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return owner.machines.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(owner.machines.get(position).code);
        return row;
    }
}
