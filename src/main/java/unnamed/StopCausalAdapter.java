/*
 * Shows the stop causal dialog's rows from the shared StopCausalState, using one layout for causal
 * rows and another for the closing note row. Each causal row carries its StopCausal as the view
 * tag, so the single clickListener can tell which causal was tapped. The note row writes every
 * edit back into the state, pushes back the session expiry and asks the fragment to recheck the
 * confirm button. After the selection or the loaded list changes, d() rebinds everything.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import it.mimedex.iriday.SessionFragment;
import it.mimedex.iriday.StopCausalDialogFragment;
import it.mimedex.iriday.mes.R;

/**
 * Rows of the stop causal dialog: the loaded causals (tap selects, through clickListener) and a
 * last row with the note.
 */
public final class StopCausalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Dereferenced on every count, type and bind call, so it cannot be null while the list has
     * rows.
     */
    public StopCausalState state;
    public StopCausalDialogFragment fragment;
    /**
     * Attached to every causal row when it is created; it finds the tapped causal through the
     * row's tag set in onBindViewHolder.
     */
    public View.OnClickListener clickListener;

    /** Rebinds every row (the selection or the loaded list changed). */
    public final void d() {
        notifyDataSetChanged();
    }

    /**
     * Raw list: each element is cast to StopCausalListItem where it is read.
     */
    private ArrayList items() {
        return state.causalList.items;
    }

    @Override
    public int getItemCount() {
        return items().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the row type's ordinal, so onCreateViewHolder compares against
        // CAUSAL.ordinal(); any other type gets the note layout.
        return ((StopCausalListItem) items().get(position)).type.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == StopCausalListItemType.CAUSAL.ordinal()) {
            View view = inflater.inflate(R.layout.dialog_fragment_seleziona_causa_per_stop_row_causal, parent, false);
            view.setOnClickListener(clickListener);
            return new RecyclerView.ViewHolder(view) { };
        }
        View view = inflater.inflate(R.layout.dialog_fragment_seleziona_causa_per_stop_row_note, parent, false);
        EditText noteEditText = view.findViewById(R.id.noteET);
        // The saved note is copied in only when the row is created; after that the watcher keeps
        // state.note up to date.
        noteEditText.setText(state.note);
        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                state.note = s.toString();
                // A null session is skipped, so typing still works without one.
                SessionFragment session = fragment.activityState;
                if (session != null) {
                    session.scheduleExpiry();
                }
                // Confirm is rechecked on every change because a causal can require a note
                // (isNoteRequired).
                fragment.updateConfirmEnabled();
            }
        });
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StopCausalListItem item = (StopCausalListItem) items().get(position);
        // The note row has nothing to bind; its text lives in the EditText and the state.
        if (item.type != StopCausalListItemType.CAUSAL) {
            return;
        }
        StopCausal causal = (StopCausal) item.value;
        // The tag is what clickListener reads to learn which causal the tap selects.
        holder.itemView.setTag(causal);
        ((TextView) holder.itemView.findViewById(R.id.causalTV)).setText(causal.description);
        ((RadioButton) holder.itemView.findViewById(R.id.causalRB)).setChecked(state.selectedCausal != null && state.selectedCausal.id == causal.id);
    }
}
