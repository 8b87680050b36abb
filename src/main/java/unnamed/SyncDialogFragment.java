/*
 * Shows a dialog with a live date and time clock and two sync status blocks, the first bound to a
 * MainSync and the second to a SettingsCleaner. onCreateDialog inflates the layout, marks any
 * earlier DigitalClock detached, starts a new one and binds both blocks through updateBlocks. Each
 * block gets a title and color from the in-progress flag and the last SyncResult, plus an optional
 * error message and the last successful sync time. After a failure it also shows the
 * failed-attempt time. onPause detaches the clock, and onResume starts a new one on the dialog's
 * views if the old one was detached.
 */
package unnamed;

import it.mimedex.iriday.MainSync;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

public class SyncDialogFragment extends DialogFragment {

    public View mainSyncBlock;
    public View notifSyncBlock;
    public DigitalClock syncController;

    /**
     * Called by onCreateDialog once both block views are found; it makes the second block visible
     * unconditionally and gives each block a freshly created sync utility.
     */
    public final void updateBlocks(){
        bindSyncBlock(mainSyncBlock, new MainSync(), R.string.sync_dialog_label_main);
        notifSyncBlock.setVisibility(View.VISIBLE);
        bindSyncBlock(notifSyncBlock, new SettingsCleaner(), R.string.sync_dialog_label_notif);
    }

    /**
     * Every child view is found through syncBlock with the same ids for either block, so each
     * block layout must contain labelTV, esitoTV, messageTV, lastSyncValue, lastSyncAttemptLabel
     * and lastSyncAttemptValue.
     */
    public final void bindSyncBlock(View syncBlock, SyncBaseUtils syncUtils, int labelResId){
        // Prende l'esito dell'ultima sincronizzazione
        SyncResult syncResult = syncUtils.getSyncResult();
        // Vede se è in corso la sincronizzazione
        boolean syncInCorso = syncUtils.getSyncConfig().getSincronizzazioneInCorso().get();

        // Esito della sincronizzazione
        int esitoSyncStringResId;
        Integer esitoSyncMessageStringResId;
        int esitoSyncStrongColorResId;
        TextView textView;

        // Assegna la stringa dell'esito sulla base di syncResult, syncInCorso e il colore del titolo
        if(syncInCorso){
            // A running sync overrides the stored result, giving the in-progress title, the
            // azzurro color and no message whatever syncResult holds.
            esitoSyncStringResId = R.string.sync_dialog_title_in_corso;
            esitoSyncStrongColorResId = R.color.azzurro;
            esitoSyncMessageStringResId = null;
        }else{
            // Outside a running sync, syncResult is dereferenced here and in the switch, so it
            // must be non-null; only results other than SUCCESSO and CONNESSIONE_ASSENTE carry a
            // message.
            esitoSyncMessageStringResId = (syncResult != SyncResult.SUCCESSO && syncResult != SyncResult.CONNESSIONE_ASSENTE)
                    ? syncResult.getErrorMessageResId()
                    : null;

            switch (syncResult){
                case SUCCESSO:
                    esitoSyncStringResId = R.string.sync_dialog_title_successo;
                    esitoSyncStrongColorResId = R.color.sync_dialog_titolo_sfondo_successo;
                    break;
                case CONNESSIONE_ASSENTE:
                    esitoSyncStringResId = R.string.sync_dialog_title_connessione_assente;
                    esitoSyncStrongColorResId = R.color.sync_dialog_titolo_sfondo_connessione_assente;
                    break;
                // Con colore/stringa specifico
                case LOCAL_ERROR:
                case PARSE_EXCEPTION:
                case DATABASE_ERROR:
                    // These three results share the generic error title with other failures but
                    // use the hard error color; every other failure falls to the soft color below.
                    esitoSyncStringResId = R.string.sync_dialog_title_errore;
                    esitoSyncStrongColorResId = R.color.sync_dialog_titolo_sfondo_errore_hard;
                    break;
                // Errore generico
                default:
                    esitoSyncStringResId = R.string.sync_dialog_title_errore;
                    esitoSyncStrongColorResId = R.color.sync_dialog_titolo_sfondo_errore_soft;
            }
        }

        // Ottiene il colore di sfondo del label e del titolo
        int titleColor = ContextCompat.getColor(MyApplication.appContext, esitoSyncStrongColorResId);

        // Label
        textView = (TextView) syncBlock.findViewById(R.id.labelTV);
        // The same resolved color fills the label background and tints the outcome text, so both
        // change together.
        textView.setText(labelResId);
        textView.setBackgroundColor(titleColor);
        // Esito sync
        textView = (TextView) syncBlock.findViewById(R.id.esitoTV);
        textView.setText(esitoSyncStringResId);
        textView.setTextColor(titleColor);

        // Messaggio esito sync, se presente
        if(esitoSyncMessageStringResId != null){
            ((TextView) syncBlock.findViewById(R.id.messageTV)).setText(esitoSyncMessageStringResId.intValue());
            syncBlock.findViewById(R.id.messageTV).setVisibility(View.VISIBLE);
        }else{
            syncBlock.findViewById(R.id.messageTV).setVisibility(View.GONE);
        }

        // Data e ora dell'ultima sincronizzazione riuscita
        long lastSyncRiuscitaTimestamp = syncUtils.getLastTimestamp();
        // A stored timestamp of 0 means no success was recorded, and the mai string is shown
        // instead of a formatted date.
        String lastSyncRiuscitaString = (lastSyncRiuscitaTimestamp != 0)
                ? DateTimeFormatUtil.formatDateTime(0, 2, lastSyncRiuscitaTimestamp)
                : getString(R.string.mai);
        ((TextView) syncBlock.findViewById(R.id.lastSyncValue)).setText(lastSyncRiuscitaString);

        // Data e ora dell'ultimo tentativo di sincronizzazione fallito
        // Se ha avuto successo oppure è attualmente in corso, li nasconde
        if(syncResult == SyncResult.SUCCESSO || syncInCorso){
            // Returning here skips the failed-attempt lookup; CONNESSIONE_ASSENTE does not take
            // this exit, so a missing connection still shows the failed-attempt row.
            syncBlock.findViewById(R.id.lastSyncAttemptLabel).setVisibility(View.GONE);
            syncBlock.findViewById(R.id.lastSyncAttemptValue).setVisibility(View.GONE);
            return;
        }

        // Data e ora tentativo fallito
        TextView lastSyncAttemptValue = ((TextView) syncBlock.findViewById(R.id.lastSyncAttemptValue));
        long failTimestamp;
        synchronized (syncUtils) {
            // Read inside a block synchronized on this syncUtils instance; a missing key gives 0,
            // which is formatted like any other value rather than replaced by the mai string.
            failTimestamp = syncUtils.getSyncConfig().getSharedPreferences().getLong("failTimestamp", 0L);
        }
        lastSyncAttemptValue.setText(DateTimeFormatUtil.formatDateTime(0, 2, failTimestamp));
        syncBlock.findViewById(R.id.lastSyncAttemptLabel).setVisibility(View.VISIBLE);
        syncBlock.findViewById(R.id.lastSyncAttemptValue).setVisibility(View.VISIBLE);
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View inflatedLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_sync, null);

        TextView timeTV = (TextView) inflatedLayout.findViewById(R.id.oraTV);
        TextView dateTV = (TextView) inflatedLayout.findViewById(R.id.dataTV);

        // Ferma il clock precedente
        if(syncController != null) syncController.detached = true;
        // Avvia il digital clock per la data e l'ora di sistema
        syncController = new DigitalClock(timeTV, 2, dateTV, 2);
        syncController.start();

        // Prende i layout delle sync block
        mainSyncBlock = inflatedLayout.findViewById(R.id.mainSyncBlock);
        notifSyncBlock = inflatedLayout.findViewById(R.id.notifSyncBlock);

        // Bind dei blocchi
        updateBlocks();

        builder.setView(inflatedLayout);

        // A null listener leaves the OK button with its default behavior of dismissing the dialog.
        builder.setPositiveButton(R.string.ok, null);

        return builder.create();
    }

    @Override
    public final void onPause() {
        // Relies on onCreateDialog having set syncController; marking it detached is how the clock
        // is stopped, and onResume checks that flag.
        super.onPause();
        // Ferma il clock
        syncController.detached = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Riavvia il clock se era stato fermato
        if(syncController != null && syncController.detached && getDialog() != null){
            // The views are looked up through getDialog() because the layout lives inside the
            // dialog, and a new DigitalClock replaces the detached one rather than restarting it.
            TextView timeTV = (TextView) getDialog().findViewById(R.id.oraTV);
            TextView dateTV = (TextView) getDialog().findViewById(R.id.dataTV);
            syncController = new DigitalClock(timeTV, 2, dateTV, 2);
            syncController.start();
        }
    }
}
