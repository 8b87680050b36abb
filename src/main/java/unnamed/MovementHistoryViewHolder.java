/*
 * Binds one row of a store movement history list. The constructor finds the icon, text fields,
 * traceability and store path rows, and delete icon, then routes delete icon taps to onClick.
 * onClick takes the value of c(), reaches the owning StoreMovementsAdapter through the listener,
 * and reads that row's movement id from the adapter's item list. It then opens a confirmation
 * dialog that carries the id in a bundle; nothing is deleted here.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.StoreMovementsActivity;
import it.mimedex.iriday.StoreMovementsAdapter;
import it.mimedex.iriday.mes.R;

public final class MovementHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final ImageView iconView;
    public final View dataLayout;
    public final TextView timestampView;
    public final TextView eventTypeView;
    public final TextView usernameView;
    public final TextView articleCodeView;
    public final View traceabilityRow;
    public final TextView traceabilityLabelView;
    public final TextView traceabilityCodeView;
    public final TextView quantityView;
    public final View sourceStoreRow;
    public final TextView sourceStorePathView;
    public final View destinationStoreRow;
    public final TextView destinationStorePathView;
    public final ImageView deleteIcon;

    /**
     * Its owner field must be a StoreMovementsAdapter, or onClick fails with a ClassCastException.
     */
    public final MovementClickListener listener;

    public MovementHistoryViewHolder(View itemView, MovementClickListener listener) {

        super(itemView);

        iconView = itemView.findViewById(R.id.iconIV);
        dataLayout = itemView.findViewById(R.id.dataLL);
        timestampView = itemView.findViewById(R.id.timestampTV);
        eventTypeView = itemView.findViewById(R.id.eventTypeTV);
        usernameView = itemView.findViewById(R.id.usernameTV);
        articleCodeView = itemView.findViewById(R.id.articleCodeTV);
        traceabilityRow = itemView.findViewById(R.id.traceabilityTR);
        traceabilityLabelView = itemView.findViewById(R.id.traceabilityLabelTV);
        traceabilityCodeView = itemView.findViewById(R.id.traceabilityCodeTV);
        quantityView = itemView.findViewById(R.id.quantityTV);
        sourceStoreRow = itemView.findViewById(R.id.sourceStoreTR);
        sourceStorePathView = itemView.findViewById(R.id.sourceStorePathTV);
        destinationStoreRow = itemView.findViewById(R.id.destinationStoreTR);
        destinationStorePathView = itemView.findViewById(R.id.destinationStorePathTV);
        deleteIcon = itemView.findViewById(R.id.deleteIV);

        this.listener = listener;

        // Only the delete icon listens, so taps elsewhere in the row never reach onClick.
        deleteIcon.setOnClickListener(this);

    }

    // Asks for confirmation before deleting the movement shown in this row
    @Override
    public final void onClick(View v) {
        // This value indexes adapter.data.items directly; an index outside that list makes get
        // throw.
        int position = c();
        StoreMovementsAdapter adapter = (StoreMovementsAdapter) listener.owner;
        StoreMovementsActivity activity = adapter.activity;
        // Every item must be a StoreMovement, or this cast throws.
        int movementId = ((StoreMovement) adapter.data.items.get(position)).id;
        Bundle bundle = new Bundle();
        // The id travels under the key movementId, so the code that handles the confirmation must
        // read that same key.
        bundle.putInt("movementId", movementId);
        // Shows the dialog on the adapter's activity, passing request code 1 together with the
        // bundle.
        DialogHelper.showConfirmationDialog(activity, R.string.deletion_confirmation_title,
                R.string.store_movements_movement_deletion_confirmation_message, 1, bundle);
    }

}
