/*
 * Lists the machines held by a MachineSelectionDialog as rows, reading the dialog's machines list,
 * supervised flag and per-machine detail map on every call. isEnabled decides from each machine's
 * status which rows the list lets the user pick. getView builds each row with the machine
 * description and a status icon. Both methods depend on the dialog's supervised flag, so changing
 * it changes which in-use machines are offered.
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

import unnamed.MachineState;
import unnamed.StageState;

public final class MachineSelectionAdapter2 extends BaseAdapter
{
    /**
     * The source of the machines list, the supervised flag and the state map; these are read on
     * every call, not kept here.
     */
    public final MachineSelectionDialog screen;
    public final LayoutInflater inflater;


    public MachineSelectionAdapter2(MachineSelectionDialog screen, Activity activity)
    {
        this.screen = screen;
        inflater = LayoutInflater.from(activity);
    }


    @Override
    public final int getCount()
    {
        return screen.machines.size();
    }



    @Override
    public final boolean isEnabled(int position)
    {
        // Free machines and non-exclusive busy machines are always pickable, and ungrouped in-use
        // machines only in supervised mode; every other status, including any status not listed,
        // is not pickable.
        switch (((MachineState) screen.machines.get(position)).status)
        {
            case FREE:
            case FREE_SUPERVISION_NOT_NEEDED:
            case BUSY_NOT_EXCLUSIVE:
            case BUSY_NOT_EXCLUSIVE_SUPERVISION_NOT_NEEDED:
                return true;

            case IN_USE_BY_ANOTHER_USER_NOT_GROUPED:
            case IN_USE_NOT_SUPERVISED_NOT_GROUPED:
                return screen.supervised;

            case IN_USE_BY_LOGGED_USER:
            case UNAVAILABLE:
            case IN_USE_BY_ANOTHER_USER_GROUPED:
            case PAIRED_TO_OTHER_MACHINE:
            case PAIRED_TO_OTHER_USER:
            case IN_USE_NOT_SUPERVISED_GROUPED:
            case BUSY_EXCLUSIVE:
            case BUSY_FULL_MACHINES:
            case FREE_FULL_MACHINES:
            default:
                return false;
        }
    }


    @Override
    public final Object getItem(int position)
    {
        return null;
    }

    @Override
    public final long getItemId(int position)
    {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = inflater.inflate(R.layout.dialog_fragment_seleziona_macchina_per_avvio_row,
                parent, false);
        MachineState entry = (MachineState) screen.machines.get(position);

        TextView tv = rowView.findViewById(R.id.macchinaTV);
        // Details are keyed by machineId; with no entry, the label keeps the text from the layout.
        StageState ri = (StageState) screen.state.machineDetailsByMachine.get(entry.machineId);
        if (ri != null)
        {
            tv.setText(ri.description);
        }

        int iconResId;
        // Starts false, so statuses that don't set it show a disabled label.
        boolean isEnabled = false;
        switch (entry.status)
        {
            case IN_USE_BY_LOGGED_USER:
                iconResId = R.drawable.ic_selezione_macchina_in_use_by_logged_user;
                break;

            case PAIRED_TO_OTHER_MACHINE:
                iconResId = R.drawable.ic_selezione_macchina_paired_to_other_machine;
                isEnabled = true;
                break;

            case PAIRED_TO_OTHER_USER:
                iconResId = R.drawable.ic_selezione_macchina_paired_to_other_user;
                isEnabled = true;
                break;

            // In supervised mode, an ungrouped machine used by someone else gets the joinable icon
            // and an enabled label; otherwise it gets the not-selectable icon.
            case IN_USE_BY_ANOTHER_USER_NOT_GROUPED:
                if (screen.supervised)
                {
                    iconResId = R.drawable.ic_selezione_macchina_joinable;
                    isEnabled = true;
                }
                else iconResId = R.drawable.ic_selezione_macchina_supervised_free_not_selectable;
                break;

            case IN_USE_BY_ANOTHER_USER_GROUPED:
                iconResId = R.drawable.ic_selezione_macchina_supervised_free_not_selectable;
                break;

            // In supervised mode, this status gets the pass-to-supervised icon and an enabled
            // label; otherwise it gets the not-selectable icon.
            case IN_USE_NOT_SUPERVISED_NOT_GROUPED:
                if (screen.supervised)
                {
                    iconResId = R.drawable.ic_selezione_macchina_pass_to_supervised;
                    isEnabled = true;
                }
                else iconResId = R.drawable.ic_selezione_macchina_not_supervised_free_not_selectable;
                break;

            case IN_USE_NOT_SUPERVISED_GROUPED:
                iconResId = R.drawable.ic_selezione_macchina_not_supervised_free_not_selectable;
                break;

            case BUSY_EXCLUSIVE:
                iconResId = R.drawable.ic_selezione_macchina_busy_esclusive;
                break;

            case FREE:
            case FREE_SUPERVISION_NOT_NEEDED:
                // Free machines always get an enabled label; only the icon depends on supervised
                // mode.
                if (screen.supervised)
                {
                    iconResId = R.drawable.ic_selezione_macchina_supervised_free;
                }
                else iconResId = R.drawable.ic_selezione_macchina_not_supervised_free;
                isEnabled = true;
                break;

            case BUSY_FULL_MACHINES:
            // Both full-machine statuses share one icon and leave the label disabled.
            case FREE_FULL_MACHINES:
                iconResId = R.drawable.ic_selezione_macchina_max_machines_nr;
                break;

            case BUSY_NOT_EXCLUSIVE:
            case BUSY_NOT_EXCLUSIVE_SUPERVISION_NOT_NEEDED:
                iconResId = R.drawable.ic_selezione_macchina_busy_not_esclusive;
                isEnabled = true;
                break;

            case UNAVAILABLE:
                iconResId = R.drawable.ic_selezione_macchina_unavailable;
                break;

            // Any status not listed above falls back to a generic icon with a disabled label.
            default:
                iconResId = R.drawable.dummy_icona_menu_attivita;
        }

        // The label's enabled state follows the switch above and is set per row, apart from
        // isEnabled.
        tv.setEnabled(isEnabled);

        ((ImageView) rowView.findViewById(R.id.statoIV)).setImageResource(iconResId);

        return rowView;
    }
}
