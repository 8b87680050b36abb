package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.DeferredPopup;
import it.mimedex.iriday.mes.R;

public final class NoteViewHolder
    extends RecyclerView.ViewHolder
{
    public final EditText noteEditText;
    public final TextView charCountView;

    public NoteViewHolder(View rawView, WorkRequestBuilder workManager, DeferredPopup deferredPopup)
    {
        super(rawView);

        noteEditText = (EditText)rawView.findViewById(R.id.noteET);
        charCountView = (TextView)rawView.findViewById(R.id.maxCharTV);
        // The hard cap is 500 characters. setFilters replaces every earlier filter, including a
        // maxLength set in the layout.
        noteEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });

        // The watcher receives this holder, so it must be added after both views are found.
        noteEditText.addTextChangedListener(new FieldTextWatcher(this, workManager, deferredPopup, 3));
    }
}
