/*
 * Backs the machine list of SelectMachineDialogFragment: each row shows a machine code and a state
 * icon, and whether a row can be picked depends on the host's reason. The adapter keeps no list of
 * its own and reads items, reason, workOrder and activityState from the host on every call. For
 * PASS_TO_NOT_SUPERVISED, isEnabled and getView apply the same test: a machine is selectable and
 * shown as switchable only when its set in workOrder.byMachine has exactly one element.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.HashSet;

import unnamed.MachineInUse;
import unnamed.StageState;

public final class MachineListAdapter extends BaseAdapter {

    public final SelectMachineDialogFragment host;
    public final LayoutInflater inflater;

    public MachineListAdapter(SelectMachineDialogFragment host, Activity activity) {
        this.host = host;
        inflater = LayoutInflater.from(activity);
    }

    @Override public int getCount() { return host.items.size(); }

    @Override public Object getItem(int position) { return null; }

    @Override public long getItemId(int position) { return 0; }

    /**
     * When the byMachine set for the machine does not have size 1, the PASS_TO_NOT_SUPERVISED case
     * falls through to default and returns false. Any reason not listed here is disabled as well.
     */
    @Override public boolean isEnabled(int position) {
        switch (host.reason) {
            case PAUSA:
            case STOP:
            case MODIFICA_NOTE:
            case TEAM_MANAGEMENT:
            case SCARICO_PEZZI:
            case REVISIONE_PEZZI:
                return true;
            case PASS_TO_NOT_SUPERVISED:
                MachineInUse entry = (MachineInUse) host.items.get(position);
                if (((HashSet) host.workOrder.byMachine.get(entry.machineId.intValue())).size() == 1) return true;
            default: return false;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no state carries
        // over between rows.
        View view = inflater.inflate(R.layout.dialog_fragment_seleziona_macchina_per_avvio_row, parent, false);
        SelectMachineDialogFragment host = this.host;
        MachineInUse entry = (MachineInUse) host.items.get(position);
        StageState nn;
        TextView textView;
        ImageView image;

        textView = (TextView) view.findViewById(R.id.macchinaTV);
        nn = (StageState) host.activityState.machineDetailsByMachine.get(entry.machineId.intValue());
        image = (ImageView) view.findViewById(R.id.statoIV);
        // A machine missing from activityState.machineDetailsByMachine gets blank text and the plain bullet, and
        // the row is returned early.
        if (nn == null) {
            textView.setText(null);
            image.setImageResource(R.drawable.ic_bullet);
            return view;
        }
        textView.setText(nn.machineCode);
        int r = R.drawable.ic_bullet;
        switch (host.reason) {
            case STOP:
            case PAUSA:
            case REVISIONE_PEZZI:
            case SCARICO_PEZZI:
            case MODIFICA_NOTE:
                textView.setEnabled(true);
                // The in-use icons replace the plain bullet only when workOrder.history is
                // non-empty. Otherwise the row is enabled but keeps ic_bullet.
                if (host.workOrder.history.size() != 0) {
                    r = entry.supervised ?
                            R.drawable.ic_selezione_macchina_in_use_supervised :
                            R.drawable.ic_selezione_macchina_in_use_not_supervised;
                }
                break;

            case PASS_TO_NOT_SUPERVISED:
                if (((HashSet) host.workOrder.byMachine.get(entry.machineId.intValue())).size() == 1) {
                    textView.setEnabled(true);
                    r = R.drawable.ic_selezione_macchina_in_use_switchable;
                } else {
                    textView.setEnabled(false);
                    r = R.drawable.ic_selezione_macchina_in_use_busy;
                }
                break;

            // TEAM_MANAGEMENT rows are enabled but keep the plain bullet. Reasons not named in
            // this switch disable the text and also keep the bullet.
            case TEAM_MANAGEMENT:
                textView.setEnabled(true);
                break;
            default:
                textView.setEnabled(false);
        }

        image.setImageResource(r);
        return view;
    }
}
