package it.mimedex.iriday;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

/**
 * List adapter for the machine menu dialog. Each row is built from the action at its position in
 * the fragment's action list, and getItem and getItemId carry no data.
 */
public final class MenuAttivitaAdapter extends BaseAdapter
  {
    public final MachineMenuDialogFragment menuFragment;

    public final LayoutInflater inflater;


    public MenuAttivitaAdapter(MachineMenuDialogFragment menuFragment, Activity activity)
      {
        super();
        this.menuFragment = menuFragment;
        this.inflater = LayoutInflater.from(activity);
      }


    /**
      * How many items are in the data set represented by this Adapter.
      *
      * @return Count of items.
      */
    @Override
    public int getCount()
      {
        return this.menuFragment.actions.size();
      }


    /**
      * Get the data item associated with the specified position in the data set.
      *
      * @param position Position of the item whose data we want within the adapter's
      *                 data set.
      * @return Always null.
      */
    @Override
    public Object getItem(int position)
      {
        return null;
      }


    /**
      * Get the row id associated with the specified position in the list.
      *
      * @param position The position of the item within the adapter's data set whose row id we want.
      * @return Always 0.
      */
    @Override
    public long getItemId(int position)
      {
        return 0;
      }


    /**
      * Get a View that displays the data at the specified position in the data set. You can either
      * create a View manually or inflate it from an XML layout file. When the View is inflated, the
      * parent View (GridView, ListView...) will apply layout parameters using
      * {@link AbsListView.LayoutParams} or {@link ViewGroup.MarginLayoutParams}
      */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
      {
        // A new row view is inflated on every call and convertView is never reused, so each call
        // costs one inflation.
        MachineMenuDialogFragment.MachineMenuAction action = (MachineMenuDialogFragment.MachineMenuAction) this.menuFragment.actions.get(position);
        String label = "???";
        int icon = R.drawable.dummy_icona_menu_attivita;

        // Vista per ciascuna riga
        View rowView = this.inflater.inflate(R.layout.dialog_fragment_menu_attivita_row, parent, false);

        // The case numbers follow the MachineMenuAction declaration order, so reordering the enum
        // breaks the mapping. An ordinal not listed keeps the "???" label and the dummy icon.
        switch(action.ordinal())
          {
            case 0:
                // A machine that only runs supervised uses the plain restart text; otherwise
                // it uses the text for supervised restart.
                label = this.menuFragment.getString(this.menuFragment.machine.unsupervisedDisabled ?
                    R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_riavvia :
                    R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_riavvia_presidiate);
                icon = R.drawable.ic_lavoro_menu_play;
                break;
            case 1:
                label = this.menuFragment.getString(R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_riavvia_non_presidiate);
                icon = R.drawable.ic_lavoro_menu_play_not_supervised;
                break;
            case 2:
                label = this.menuFragment.getString(R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_pausa);
                icon = R.drawable.ic_lavoro_menu_pause;
                break;
            case 3:
                label = this.menuFragment.getString(R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_stop);
                icon = R.drawable.ic_lavoro_menu_stop;
                break;
            case 4:
                label = this.menuFragment.getString(R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_complete);
                icon = R.drawable.ic_lavoro_menu_completa;
                break;
            case 5:
                label = this.menuFragment.getString(R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_pass_to_not_supervised);
                icon = R.drawable.ic_lavoro_menu_pass_to_not_supervised;
                break;
            case 6:
                label = this.menuFragment.getString(R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_pass_to_supervised);
                icon = R.drawable.ic_lavoro_menu_pass_to_supervised;
                break;
            case 7:
                label = this.menuFragment.getString(R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_non_dsponibile);
                icon = R.drawable.ic_selezione_macchina_unavailable;
                break;
            case 8:
                label = this.menuFragment.getString(R.string.menu_macchine_nav_lavoro_dialog_comando_termina_indisponibilita);
                icon = R.drawable.ic_termina_indisponibilita;
                break;
          }

        ((ImageView)rowView.findViewById(R.id.comandoIV)).setImageResource(icon);
        ((TextView)rowView.findViewById(R.id.comandoTV)).setText(label);

        return rowView;
      }


    /**
      * Indicates whether the item at the given position is enabled: the "machine unavailable"
      * entry is not selectable.
      *
      * @return True if the item is enabled, false otherwise.
      */
    @Override
    public boolean isEnabled(int position)
      {
        // Ordinal 7 is the "machine unavailable" entry, matching case 7 in getView; it is drawn
        // but cannot be clicked.
        return ((MachineMenuDialogFragment.MachineMenuAction) this.menuFragment.actions.get(position)).ordinal() != 7;
      }
  }
