package unnamed;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.CardViewCustom;
import it.mimedex.iriday.LavoriActivity;
import it.mimedex.iriday.MachinesAdapter;
import it.mimedex.iriday.WorkMenuDialog;
import it.mimedex.iriday.mes.R;

/**
 * One click listener serves the whole row and dispatches on the clicked view's id. binding must be
 * set, and binding.target must be a MachinesAdapter, for every handled id.
 */
public final class MachineRowHolder extends ViewHolder
    implements View.OnClickListener
{
    public LinearLayout firstRow;
    public LinearLayout secondRow;
    public LinearLayout thirdRow;
    public LinearLayout fourthRow;
    public CardViewCustom cardView;
    public ImageView actionIcon;
    public TextView titleText;
    public TextView subtitleText;

    public ItemCallback binding;

    public MachineRowHolder(final View rowView)
    {
        super(rowView);
    }

    @Override
    public final void onClick(final View v)
    {
        final ItemCallback binding = this.binding;
        final int id = v.getId();

        if (id == R.id.actionIV)
        {
            final MachinesAdapter adapter1 = (MachinesAdapter) binding.target;
            // The lookup uses the holder's current adapter position, which must be a valid index
            // into machines.
            final MachineListItem machine1 = (MachineListItem) adapter1.machines.get(getAdapterPosition());
            final LavoriActivity activity1 = adapter1.activity;
            final WorkMenuDialog menu = new WorkMenuDialog();
            final Bundle args = new Bundle();
            // The machine id and ownership flag travel as fragment arguments, so they survive
            // recreation of the dialog.
            args.putInt("machineId", machine1.id);
            args.putBoolean("unsupervisedOwnership", activity1.navState.machineState.settings.unsupervisedOwnership);
            menu.setArguments(args);
            menu.show(activity1.getFragmentManager(), "menuMachineNav");
            activity1.currentDialog = menu;
            return;
        }

        if (id == R.id.rowView)
        {
            final MachinesAdapter adapter2 = (MachinesAdapter) binding.target;
            final MachineListItem machine2 = (MachineListItem) adapter2.machines.get(getAdapterPosition());
            adapter2.activity.openSection(MachinesSection.MACHINES_ACTIVITIES, machine2.id, machine2.name);
            return;
        }

        if (id == R.id.rightButtonIV)
        {
            final MachinesAdapter adapter3 = (MachinesAdapter) binding.target;
            final MachineListItem machine3 = (MachineListItem) adapter3.machines.get(getAdapterPosition());
            final LavoriActivity activity3 = adapter3.activity;
            // navState is updated before openPage runs, so the page opens with the new section
            // already set.
            activity3.navState.machinesSection = MachinesSection.MACHINES_THROUGH_MACHINE_DETAILS;
            activity3.openPage(DetailPage.MACHINE_DETAIL, machine3.id, machine3.name);
            return;
        }

        if (id == R.id.changeUser)
        {
            // The change-user view carries its ChangeUserTag as the view tag, which must be
            // assigned when the row is bound.
            final ChangeUserTag mDetails = (ChangeUserTag) v.getTag();
            final MachinesAdapter adapter4 = (MachinesAdapter) binding.target;
            final MachineListItem machine4 = (MachineListItem) adapter4.machines.get(getAdapterPosition());
            adapter4.activity.changeUser(machine4.id, mDetails);
        }
    }
}
