/*
 * Shows an editable note dialog for the item currently selected in the LavoriActivity's shared
 * state, titled with that item's stage description. onCreateDialog takes the state from the
 * activity's headless field, fills the title through refreshContent and seeds the text from the
 * "note" argument. OK hands the text back to the activity's setNotes, and Cancel just closes.
 * refreshContent can run again to retitle the dialog, and it dismisses the dialog once nothing is
 * selected.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.ActualActivity;
import unnamed.DebugLog;
import unnamed.MultiTextWatcher;

public class DefNoteDialogFragment extends RefreshableDialogFragment {
    static {
        DebugLog.makeLogTag("DefNoteDF");
    }
    /**
     * Shared activity state, set in onCreateDialog, read by refreshContent and cleared in
     * onDetach.
     */
    public LavoriActivity.LavoriState lavoriState;

    public EditText noteEditText;
    public TextView titleTextView;

    // aggiorna il titolo con l'attività corrente, chiude il dialog se non c'è
    @Override
    public void refreshContent() {
        ActualActivity actualActivity = lavoriState.getSelectedItem();
        if (actualActivity == null) {
            dismiss();
            return;
        }
        titleTextView.setText(actualActivity.stage.description);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LavoriActivity lavoriActivity = (LavoriActivity) getActivity();
        lavoriState = lavoriActivity.headless;

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        TextView textView;

        final DefNoteDialogFragment fragment = this;

        View title = layoutInflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
        titleTextView = (TextView) title.findViewById(R.id.titoloTV);
        textView = (TextView) title.findViewById(R.id.sottotitoloTV);
        textView.setText(R.string.nota);
        // Must come after titleTextView is found above, since refreshContent writes into it; if
        // nothing is selected the dialog is dismissed but is still built and returned.
        refreshContent();

        View contentView = layoutInflater.inflate(R.layout.dialog_fragment_modifica_nota, null);
        noteEditText = (EditText) contentView.findViewById(R.id.noteET);
        textView = (TextView) contentView.findViewById(R.id.noteTimestampTV);
        // The shared note layout has a timestamp row, and this dialog has no timestamp to show, so
        // the row is hidden.
        textView.setVisibility(View.GONE);
        // The argument is applied only on first creation, so a recreated dialog does not overwrite
        // the text with it; the cursor is then put after the last character.
        if (savedInstanceState == null) {
            noteEditText.setText(getArguments().getString("note"));
            noteEditText.setSelection(noteEditText.getText().length());
        }
        noteEditText.addTextChangedListener(new MultiTextWatcher(fragment, 10));

        builder.setCustomTitle(title);
        builder.setView(contentView);

        builder.setNegativeButton(R.string.annulla, null);
        // Passes the text as typed, untrimmed, to the activity; nothing is stored by this fragment
        // itself.
        builder.setPositiveButton(R.string.ok, (d, which) -> ((LavoriActivity) getActivity()).setNotes(noteEditText.getText().toString()));

        Dialog dialog = builder.create();
        // Taps outside the dialog do not close it, so only the buttons or Back end the editing.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDetach() {
        // Drops the reference to the activity's state once detached; onCreateDialog reads it
        // again.
        lavoriState = null;
        super.onDetach();
    }
}
