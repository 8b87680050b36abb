/*
 * Holds a causal row's label, unit and quantity field, plus the RejectedQuantityWatcher for that
 * field. All of them stay null until assigned after construction.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Rejected pieces of one causal (single stage). */
public final class RejectedRowViewHolder extends RecyclerView.ViewHolder {
    public TextView labelView;
    public TextView unitCodeView;
    public EditText quantityEditText;
    public RejectedQuantityWatcher quantityWatcher;

    public RejectedRowViewHolder(View view) {
        super(view);
    }
}
