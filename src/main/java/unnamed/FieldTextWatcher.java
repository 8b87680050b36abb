/*
 * TextWatcher keyed by a kind number, holding a view holder and two untyped objects supplied at
 * construction. Each TextWatcher callback reads kind and does nothing further. The private
 * per-kind hooks have empty bodies and none of the callbacks call them.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;


/**
 * One watcher class served several fields by kind. The note branch (kind 3) now runs in its only
 * caller, NoteViewHolder; the branches of the unused TextAreaViewHolder (0, ticket text) and of the
 * second copies QualityDialogFragment (1) and ScaricaPezziDialogFragment (2) stand verbatim in
 * FieldTextWatcherSecondCopies.
 */
public final class FieldTextWatcher implements TextWatcher {
    public final int kind;
    /**
     * primary and secondary are stored as Object, so any code that uses them must cast them to the
     * types it expects.
     */
    public final Object primary;
    public final Object holder;
    public final Object secondary;

    /**
     * The hooks take the position counts before the text, the reverse of the argument order in the
     * TextWatcher callbacks.
     */
    private void ticketBeforeTextChanged(int start, int count, int after, CharSequence text) {
    }

    private void ticketOnTextChanged(int start, int before, int count, CharSequence text) {
    }

    private void quantityBeforeTextChanged(int start, int count, int after, CharSequence text) {
    }

    private void quantityOnTextChanged(int start, int before, int count, CharSequence text) {
    }

    private void unloadBeforeTextChanged(int start, int count, int after, CharSequence text) {
    }

    private void unloadOnTextChanged(int start, int before, int count, CharSequence text) {
    }

    private void noteBeforeTextChanged(int start, int count, int after, CharSequence text) {
    }

    private void noteOnTextChanged(int start, int before, int count, CharSequence text) {
    }

    /**
     * Arguments come as holder, primary, secondary and then kind, which differs from the order the
     * fields are assigned in.
     */
    public FieldTextWatcher(RecyclerView.ViewHolder viewHolder, Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.holder = viewHolder;
    }


    @Override
    public final void afterTextChanged(Editable editable) {
        int length = 0;
        String text;
        // The switch on kind has no cases, so an edit of any kind leaves the state untouched.
        switch (this.kind) {
        }

    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        int kind = this.kind;
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        int kind = this.kind;
    }
}
