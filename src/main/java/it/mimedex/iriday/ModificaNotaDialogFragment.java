/*
 * Edits the notes of one actual activity row through the app's content provider. showNoteDialog
 * packs the article stage key and the activity item into the arguments. onCreateDialog resolves
 * the stage from the activity's shared state and closes if it is gone. It loads the notes and
 * their timestamp from the provider on first creation, or from the saved bundle on recreation, and
 * fills the custom title and body. OK calls saveNotes, which writes the trimmed text, a fresh
 * timestamp and the database version back to the same row by SyncKey and then starts a sync.
 */
package it.mimedex.iriday;

import android.content.ContentValues;
import unnamed.DatabaseHelper;
import unnamed.TimeSync;

import unnamed.ViewInflater;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.text.DateFormat;

import unnamed.GroupKey;
import unnamed.ClickHandler;
import unnamed.DateTimeFormatUtil;
import unnamed.DebugLog;
import unnamed.MultiTextWatcher;

public class ModificaNotaDialogFragment extends DialogFragment {
    static {
        DebugLog.makeLogTag("ModNotaDF");
    }
    public LavoriActivity.LavoriState lavoriState;

    static final String articleStageItemKey = "articleStageItemKey";
    static final String actualActivityItemKey = "actualActivityItemKey";

    public EditText noteEditText;
    public ArticleStage articleStage;
    public ActualActivityItem actualActivity;
    /**
     * Null when the row has no notes timestamp; this decides whether the timestamp line is shown
     * and whether the timestamp is saved with the instance state.
     */
    public Long notesTimestamp = null;
    static final String noteKey = "notes";
    static final String notesTimestampKey = "notesTimestamp";
    public static final int DEFAULT_VALUE = 0;

    /**
     * Both items go into the arguments bundle as Serializable values, so they stay with the
     * fragment when it is recreated.
     */
    public static void showNoteDialog(LavoriActivity lavoriActivity, GroupKey articleStageItem, ActualActivityItem actualActivityItem) {
        ModificaNotaDialogFragment noteDialogFragment = new ModificaNotaDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(articleStageItemKey, articleStageItem);
        args.putSerializable(actualActivityItemKey, actualActivityItem);
        noteDialogFragment.setArguments(args);
        noteDialogFragment.show(lavoriActivity.getFragmentManager(), "ModificaNoteActualActivityDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LavoriActivity lavoriActivity = (LavoriActivity) getActivity();
        lavoriState = lavoriActivity.headless;

        GroupKey articleStageItem = (GroupKey) getArguments().getSerializable(articleStageItemKey);
        // The stage is looked up by the key's id in the activity's shared map; a stage that is no
        // longer present ends the dialog.
        articleStage = (ArticleStage) lavoriState.articlesById.get(articleStageItem.id);
        if (articleStage == null) {
            dismiss();
            // Dismisses and still returns a Dialog, because onCreateDialog must return one; none
            // of the fields below are set in this case.
            return builder.create();
        }
        actualActivity = (ActualActivityItem) getArguments().getSerializable(actualActivityItemKey);

        String notes = null;
        if (savedInstanceState != null) {
            notes = savedInstanceState.getString(noteKey);
            // The timestamp key is written only when a timestamp existed, so a missing key means
            // the timestamp stays null.
            if (savedInstanceState.containsKey(notesTimestampKey)) {
                notesTimestamp = savedInstanceState.getLong(notesTimestampKey);
            }
        } else {
            // Only the first matching row is read; with no matching row the notes stay null and
            // the field starts empty.
            String[] projection = new String[]{"Notes", "NotesTimestamp"};
            String selection = ViewInflater.concat(new StringBuilder("SyncKey = '"), actualActivity.syncKey, "'");
            Cursor cursor = null;
            try {
                cursor = getActivity().getContentResolver().query(IridayProvider.UriTarget.ACTUAL_ACTIVITIES.getUri(), projection, selection, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    notes = cursor.getString(cursor.getColumnIndex("Notes"));
                    // Checked with isNull so that a missing timestamp stays null instead of being
                    // read as a number.
                    if (!cursor.isNull(cursor.getColumnIndex("NotesTimestamp"))) {
                        notesTimestamp = cursor.getLong(cursor.getColumnIndex("NotesTimestamp"));
                    }
                }
            } finally {
                // Closes the cursor whether or not the read succeeded.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        final ModificaNotaDialogFragment fragment = this;

        View title = layoutInflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
        TextView textView = (TextView) title.findViewById(R.id.titoloTV);
        textView.setText(articleStage.getLabel());
        textView = (TextView) title.findViewById(R.id.sottotitoloTV);
        textView.setText(getString(R.string.modifica_note_dialog_subtitile));

        View contentView = layoutInflater.inflate(R.layout.dialog_fragment_modifica_nota, null);
        textView = (TextView) contentView.findViewById(R.id.noteTimestampTV);
        if (notesTimestamp != null) {
            // Shows when the notes were last written, as a short date and time; without a
            // timestamp the line is hidden instead.
            textView.setText(DateTimeFormatUtil.formatDateTime(DEFAULT_VALUE, DateFormat.SHORT, notesTimestamp));
        } else {
            textView.setVisibility(View.GONE);
        }
        noteEditText = (EditText) contentView.findViewById(R.id.noteET);
        noteEditText.setText(notes);
        // Places the cursor after the last character.
        noteEditText.setSelection(noteEditText.getText().length());
        noteEditText.addTextChangedListener(new MultiTextWatcher(fragment, 3));

        // titolo e contenuto personalizzati del dialog
        builder.setCustomTitle(title);
        builder.setView(contentView);

        builder.setPositiveButton(R.string.ok, (d, which) -> fragment.saveNotes());
        builder.setNegativeButton(R.string.annulla, null);

        Dialog dialog = builder.create();
        // Taps outside do not dismiss the dialog, so a typed note is not lost by accident.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** OK: writes the edited notes on the activity row (empty text clears them) for the next sync. */
    void saveNotes() {
        // Trimmed, so "  hello " is stored as "hello", and whitespace-only input becomes empty and
        // is stored as NULL.
        String text = noteEditText.getText().toString().trim();
        ContentValues values = new ContentValues();
        values.put("Notes", text.isEmpty() ? null : text);
        // The timestamp and the database version are set on every save, including when the notes
        // are cleared.
        values.put("NotesTimestamp", TimeSync.getTime());
        values.put("NotesDbVersion", DatabaseHelper.getDbVersion());
        // Uses the application context, which does not depend on this fragment still being
        // attached when the button fires; the row is matched by the activity's SyncKey.
        MyApplication.appContext.getContentResolver().update(IridayProvider.UriTarget.ACTUAL_ACTIVITIES.getUri(), values, "SyncKey = ?", new String[]{actualActivity.syncKey});
        // Starts a sync right after the local write.
        new MainSync().syncNow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the text being edited and, when there is one, the timestamp, so that
        // onCreateDialog restores them rather than querying the provider again.
        outState.putString(noteKey, noteEditText.getText().toString());
        if (notesTimestamp != null) {
            outState.putLong(notesTimestampKey, notesTimestamp);
        }

        super.onSaveInstanceState(outState);
    }
}
