/*
 * Holds the views of one store movement row. The adapter fills the public fields and sets
 * listener. A click finds the row's movement in the adapter's list and asks for confirmation with
 * the movement id attached.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.StoreMovementsHistoryAdapter;
import it.mimedex.iriday.mes.R;

/**
 * Row holder of the store movements history (StoreMovementsHistoryAdapter sets its views). The
 * delete icon asks to confirm; the activity's dialog result 1 marks the movement deleted.
 */
public final class MovementRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView icon;
    public View dataLayout;
    public TextView timestampText;
    public TextView eventTypeText;
    public TextView usernameText;
    public TextView articleCodeText;
    public View traceabilityRow;
    public TextView traceabilityLabelText;
    public TextView traceabilityCodeText;
    public TextView quantityText;
    public View sourceStoreRow;
    public TextView sourceStorePathText;
    public View destinationStoreRow;
    public TextView destinationStorePathText;
    public ImageView deleteButton;
    public StoreMovementsHistoryAdapter listener;

    public MovementRowHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View v) {
        // A holder whose row is being removed or not yet laid out has no adapter position, and
        // reading the list at it would fail, so the click is ignored.
        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        Bundle bundle = new Bundle();
        // The id travels in the bundle with request code 1, so the confirmation result can name
        // which movement to delete.
        bundle.putInt("movementId", listener.movements.list.get(getAdapterPosition()).id);
        ConfirmDialogFragment.showConfirm(listener.activity, R.string.deletion_confirmation_title,
                R.string.store_movements_movement_deletion_confirmation_message, 1, bundle);
    }
}
