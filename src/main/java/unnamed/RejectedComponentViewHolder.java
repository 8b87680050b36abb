/*
 * Toggles a component row between its collapsed and expanded form. A click flips the expanded flag
 * of the RejectedComponentRow at the holder's adapter position, then asks the adapter to rebind
 * only that position. The rows are reached through the adapter held in expandListener.owner.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.ComponentsRejectedDialogFragment;
import it.mimedex.iriday.RejectedComponentsAdapter;

/** A component row of the reject-components dialog; a tap on its quantity opens or closes the causal inputs. */
public final class RejectedComponentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public CallbackHolder expandListener;
    public ComponentsRejectedDialogFragment listener;
    public ImageView imageView;
    public ImageView imageStateView;
    public TextView mainFieldText;
    public TextView secondaryFieldText;
    public TextView mainBaseArticleText;
    public TextView secondaryBaseArticleText;
    public TextView unitCodeText;
    public View errorView;
    public LinearLayout causalsLayout;
    public TextView totalRejectedText;

    public RejectedComponentViewHolder(View view) {
        super(view);
    }

    @Override
    public void onClick(View v) {
        RejectedComponentsAdapter adapter = (RejectedComponentsAdapter) expandListener.owner;
        int position = getAdapterPosition();
        // During a pending layout, or after the item is removed, the position is NO_POSITION. The
        // tap is then ignored instead of indexing with -1.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The adapter position is used directly as an index into rows, so the list must show
        // exactly one item per component row.
        RejectedComponentRow row = adapter.menuButtonHolder.header.rows.get(position);
        row.expanded = !row.expanded;
        adapter.notifyItemChanged(position);
    }
}
