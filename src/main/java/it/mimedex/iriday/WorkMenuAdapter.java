/*
 * Supplies the rows of the work menu list, one row per entry in the dialog's actions list. Each
 * row shows a label and icon chosen by the action. Labels come from the dialog's getString, and
 * the continuous-mode label also depends on work.plainRestart. getItem and getItemId return null
 * and 0, so a click handler must look up the action by position in menu.actions. isEnabled marks
 * MACHINE_UNAVAILABLE rows as not clickable.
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

public final class WorkMenuAdapter extends BaseAdapter {
    public final WorkMenuDialog menu;
    public final LayoutInflater inflater;

    public WorkMenuAdapter(WorkMenuDialog menu, Activity activity) {
        this.menu = menu;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public final int getCount() {
        // Reads menu.actions on each call, so changes to that list show up once the list view asks
        // the adapter for data again.
        return menu.actions.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final WorkMenuDialog.WorkMenuAction action = menu.actions.get(position);

        // Every call inflates a new row, even when the list passes a recyclable convertView.
        convertView = inflater.inflate(R.layout.dialog_fragment_menu_attivita_row, parent, false);

        final String text;
        final int icon;

        switch (action) {
            case WORK_MODE_CONTINUOUS:
                // When plainRestart is true the plain restart label is used; otherwise the label
                // names the supervised variant.
                text = menu.getString(menu.work.plainRestart ? R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_riavvia : R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_riavvia_presidiate);
                icon = R.drawable.ic_lavoro_menu_play;
                break;
            case WORK_MODE_NOTSUPERVISED:
                text = menu.getString(R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_riavvia_non_presidiate);
                icon = R.drawable.ic_lavoro_menu_play_not_supervised;
                break;
            case PAUSE:
                text = menu.getString(R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_pausa);
                icon = R.drawable.ic_lavoro_menu_pause;
                break;
            case STOP:
                text = menu.getString(R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_stop);
                icon = R.drawable.ic_lavoro_menu_stop;
                break;
            case COMMAND_MACHINE_COMPLETE:
                text = menu.getString(R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_complete);
                icon = R.drawable.ic_lavoro_menu_completa;
                break;
            case COMMAND_MACHINE_PASS_TO_NOT_SUPERVISED:
                text = menu.getString(R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_pass_to_not_supervised);
                icon = R.drawable.ic_lavoro_menu_pass_to_not_supervised;
                break;
            case COMMAND_MACHINE_PASS_TO_SUPERVISED:
                text = menu.getString(R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_pass_to_supervised);
                icon = R.drawable.ic_lavoro_menu_pass_to_supervised;
                break;
            case MACHINE_UNAVAILABLE:
                text = menu.getString(R.string.menu_macchine_nav_lavoro_dialog_comando_macchina_non_dsponibile);
                icon = R.drawable.ic_selezione_macchina_unavailable;
                break;
            case MACHINE_AVAILABLE_REQUEST:
                text = menu.getString(R.string.menu_macchine_nav_lavoro_dialog_comando_termina_indisponibilita);
                icon = R.drawable.ic_termina_indisponibilita;
                break;
            // Any action not handled above gets the "???" text and a placeholder icon, so a newly
            // added action still renders.
            default:
                text = "???";
                icon = R.drawable.dummy_icona_menu_attivita;
                break;
        }

        final ImageView iconIV = (ImageView) convertView.findViewById(R.id.comandoIV);
        iconIV.setImageResource(icon);

        final TextView desTV = (TextView) convertView.findViewById(R.id.comandoTV);
        desTV.setText(text);

        return convertView;
    }

    @Override
    public final boolean isEnabled(int position) {
        // The row is still drawn, but the list ignores taps on it. For example, with actions
        // [PAUSE, MACHINE_UNAVAILABLE], only position 0 responds.
        return menu.actions.get(position) != WorkMenuDialog.WorkMenuAction.MACHINE_UNAVAILABLE;
    }
}
