/*
 * Handles taps on a machine list row and routes each tap, by the clicked view's id, to an action
 * on the machine at the holder's adapter position. Every branch reads the adapter from
 * binding.target and the row's MachineRecord from adapter.machines, then calls into the adapter's
 * LavoriActivity. That call opens a machine menu dialog, navigates to the machine's activities or
 * details, or changes the operator. binding must be set before any click, and clicks while the
 * holder has no position are ignored.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.CardViewCustom;
import it.mimedex.iriday.LavoriActivity;
import it.mimedex.iriday.MachinesAdapter;
import it.mimedex.iriday.ActualActivityItem;
import it.mimedex.iriday.MachineMenuDialogFragment;
import it.mimedex.iriday.mes.R;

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

    /**
     * Its target must be a MachinesAdapter; every click branch casts it without a check.
     */
    public ItemCallback binding;

    public MachineRowHolder(final View rowView)
    {
        super(rowView);
    }

    @Override
    public final void onClick(final View v)
    {
        // A row that is being removed or is not yet laid out has no position, and machines.get
        // would otherwise be called with -1.
        if (getAdapterPosition() == RecyclerView.NO_POSITION)
        {
            return;
        }
        final ItemCallback binding = this.binding;
        // Ids that match none of the four views fall through and do nothing.
        final int id = v.getId();

        if (id == R.id.actionIV)
        {
            final MachinesAdapter adapter1 = (MachinesAdapter) binding.target;
            final MachineRecord machine1 = (MachineRecord) adapter1.machines.get(getAdapterPosition());
            final LavoriActivity activity1 = adapter1.activity;
            final MachineMenuDialogFragment menu = new MachineMenuDialogFragment();
            final Bundle args = new Bundle();
            // The dialog gets the machine id and the session's unsupervisedOwnership flag through
            // its arguments bundle.
            args.putInt("machineId", machine1.id);
            args.putBoolean("unsupervisedOwnership", activity1.headless.session.settings.unsupervisedOwnership);
            menu.setArguments(args);
            menu.show(activity1.getFragmentManager(), "menuMachineNav");
            activity1.currentDialog = menu;
            return;
        }

        if (id == R.id.rowView)
        {
            final MachinesAdapter adapter2 = (MachinesAdapter) binding.target;
            final MachineRecord machine2 = (MachineRecord) adapter2.machines.get(getAdapterPosition());
            // Tapping the row body opens the machine's activities and passes both the id and the
            // code.
            adapter2.activity.navigateTo(NavigationPath.MACHINES_ACTIVITIES, machine2.id, machine2.code);
            return;
        }

        if (id == R.id.rightButtonIV)
        {
            final MachinesAdapter adapter3 = (MachinesAdapter) binding.target;
            final MachineRecord machine3 = (MachineRecord) adapter3.machines.get(getAdapterPosition());
            final LavoriActivity activity3 = adapter3.activity;
            // The path is stored before the page opens, so it opens through the machine detail.
            activity3.navigateTo(NavigationPath.MACHINES_THROUGH_MACHINE_DETAILS, machine3.id, machine3.code);
            return;
        }

        if (id == R.id.changeUser)
        {
            // The change-user view carries its activity as the view tag, which must be
            // assigned when the row is bound.
            final ActualActivityItem mDetails = (ActualActivityItem) v.getTag();
            final MachinesAdapter adapter4 = (MachinesAdapter) binding.target;
            final MachineRecord machine4 = (MachineRecord) adapter4.machines.get(getAdapterPosition());
            adapter4.activity.changeOperator(machine4.id, mDetails);
        }
    }
}
