/*
 * Adapts the machine dialog's entry list to a list view, deciding per row whether it can be picked
 * and which status icon it shows. Both isEnabled and getView branch on the ordinal of the dialog's
 * reason and read session data from the dialog's machine, applying the same one-session rule for
 * ordinal 2; rows are read by position from the dialog's items rather than through getItem.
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

import unnamed.IndexedEntry;
import unnamed.MachineDescription;

public final class MachineSelectionAdapter extends BaseAdapter
{
  public final SelectMachineDialog parent;
  public final LayoutInflater inflater;

  public MachineSelectionAdapter(SelectMachineDialog par, Activity activity)
  {
    parent = par;
    inflater = LayoutInflater.from(activity);
  }

  @Override
  public final int getCount()
  {
    return parent.items.size();
  }

  @Override
  public final Object getItem(int position)
  {
    // Rows take their entry straight from parent.items, so no item or id is exposed here.
    return null;
  }

  @Override
  public final long getItemId(int position)
  {
    return 0;
  }

  @Override
  public final boolean isEnabled(final int position)
  {
    final SelectMachineDialog p = parent;
    // Ordinals 0 to 6 other than 2 are always selectable, and any ordinal past 6 is not.
    switch (p.reason.ordinal())
    {
    case 0:
    case 1:
    case 3:
    case 4:
    case 5:
    case 6:
    {
      return true;
    }
    case 2:
    {
      final IndexedEntry entry = p.items.get(position);
      // Only a machine with exactly one session can be picked; e.g. a machine with two sessions
      // gives a disabled row.
      return p.machine.sessionsByMachineId.get(entry.machineId).size() == 1;
    }
    }
    return false;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View ret = inflater.inflate(R.layout.dialog_fragment_seleziona_macchina_per_avvio_row, parent, false);
    final SelectMachineDialog p = this.parent;
    final IndexedEntry entry = p.items.get(position);
    final TextView machineTV = (TextView) ret.findViewById(R.id.macchinaTV);
    int iconRes;
    final MachineDescription md = p.screen.machinesById.get(entry.machineId);
    // An entry whose machine id has no description gets a blank label and the plain bullet, and
    // its text keeps the enabled state it was inflated with.
    if (md == null)
    {
      machineTV.setText(null);
      iconRes = R.drawable.ic_bullet;
    }
    else
    {
      machineTV.setText(md.name);
      switch (p.reason.ordinal())
      {
      case 0:
      case 1:
      case 3:
      case 4:
      case 5:
      {
        machineTV.setEnabled(true);
        // This checks the dialog's whole active-session collection, not this machine's, so while
        // any session is active every row shows the supervised or unsupervised in-use icon chosen
        // by its own entry flag.
        if (p.machine.activeSessions.size() == 0)
          iconRes = R.drawable.ic_bullet;
        else
          iconRes = entry.supervised ? R.drawable.ic_selezione_macchina_in_use_supervised:R.drawable.ic_selezione_macchina_in_use_not_supervised;
        break;
      }
      case 2:
      {
        final HashSet<Integer> s = p.machine.sessionsByMachineId.get(entry.machineId);
        // Matches isEnabled: a busy row is greyed here and cannot be clicked.
        if (s.size() == 1)
        {
          machineTV.setEnabled(true);
          iconRes = R.drawable.ic_selezione_macchina_in_use_switchable;
        }
        else
        {
          machineTV.setEnabled(false);
          iconRes = R.drawable.ic_selezione_macchina_in_use_busy;
        }
        break;
      }
      case 6:
        machineTV.setEnabled(true);
        iconRes = R.drawable.ic_bullet;
        break;
      default:
        machineTV.setEnabled(false);
        iconRes = R.drawable.ic_bullet;
        break;
      }
    }
    ((ImageView) ret.findViewById(R.id.statoIV)).setImageResource(iconRes);
    return ret;
  }
}
