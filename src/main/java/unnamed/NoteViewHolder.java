package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.ShipmentsCheckRecordDialogFragment;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

public final class NoteViewHolder
    extends RecyclerView.ViewHolder
{
    public final CheckRecordAdapter adapter;
    public final EditText noteEdit;
    public final TextView charCountView;

    /** The note row of the shipments check record dialog (CheckRecordAdapter): the note goes into the record's adjustment. */
    public NoteViewHolder(CheckRecordAdapter adapter, View rawView)
    {
        super(rawView);
        this.adapter = adapter;

        noteEdit = (EditText)rawView.findViewById(R.id.noteET);
        charCountView = (TextView)rawView.findViewById(R.id.maxCharTV);
        // The hard cap is 500 characters. setFilters replaces every earlier filter, including a
        // maxLength set in the layout.
        noteEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });

        // The watcher receives this holder, so it must be added after both views are found.
        noteEdit.addTextChangedListener(new FilterHolder(() -> {
            ((DocumentTotals) adapter.data).adjustment.noteText = noteEdit.getText().toString();
            refreshState();
            ShipmentsCheckRecordDialogFragment dialog = adapter.fragment;
            // The session expiry restarts only when the dialog has its screen state, but the
            // change is notified either way.
            if (dialog.activityState != null) {
                dialog.activityState.scheduleExpiry();
            }

            dialog.onChange();
        }));
    }

    /** The characters counter, e.g. "12 / 500". */
    public void refreshState()
    {
        int length = 0;
        EditText noteText = noteEdit;
        if (noteText.getText() != null) {
            length = noteText.getText().length();
        }

        charCountView.setText(String.format(MyApplication.appContext.getString(R.string.nota_max_char), length, 500));
    }
}
