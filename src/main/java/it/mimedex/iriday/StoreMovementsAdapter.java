/*
 * Shows the store movement history, inflating one row layout for each StoreMovement in
 * movements.items. Binding maps the movement type to a label, a color and an icon, and shows the
 * source, destination and lot sections according to the type and the session settings. Rows whose
 * validState is 3 are dimmed and their valid icon is disabled. A single MovementClickListener
 * created in the constructor is shared by every row holder.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.mimedex.iriday.mes.R;

import unnamed.DateTimeFormatUtil;
import unnamed.MovementClickListener;
import unnamed.MovementRowHolder;
import unnamed.BigDecimalUtils;
import unnamed.StoreMovement;
import unnamed.StoreMovementsData;
import unnamed.UiUtils;

public final class StoreMovementsAdapter extends RecyclerView.Adapter {
    public final StoreMovementsActivity activity;
    public final UserSession session;

    public final StoreMovementsData movements;
    public final MovementClickListener clickListener;

    /**
     * Resolved once and applied as the icon color filter for load, unload and moving rows.
     */
    public final int loadColor;
    public final int unloadColor;
    public final int movingColor;

    public StoreMovementsAdapter(StoreMovementsActivity activity, StoreMovementsData movements) {
        this.activity = activity;
        this.session = activity.screenState.userSession;
        this.movements = movements;
        MyApplication ma = MyApplication.instance;
        loadColor = ContextCompat.getColor(ma, R.color.store_load);
        unloadColor = ContextCompat.getColor(ma, R.color.store_unload);
        movingColor = ContextCompat.getColor(ma, R.color.store_moving);
        clickListener = new MovementClickListener(this, 7);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MovementRowHolder movementHolder = (MovementRowHolder) holder;
        View flLot = movementHolder.lotLayout;
        View flDestination = movementHolder.destinationLayout;
        View flSource = movementHolder.sourceLayout;
        StoreMovement movement = (StoreMovement) movements.items.get(position);
        boolean enabled = true;

        int movementTypeStringId, movementTypeColor, movementTypeIconId;
        // For an unsupported type the error is reported and the method returns before touching any
        // view, so a recycled holder keeps what it showed last.
        switch (movement.type) {
            case LOAD:
                movementTypeStringId = R.string.store_load;
                movementTypeColor = loadColor;
                movementTypeIconId = R.drawable.ic_store_load;
                break;
            case UNLOAD:
                movementTypeStringId = R.string.store_unload;
                movementTypeColor = unloadColor;
                movementTypeIconId = R.drawable.ic_store_unload;
                break;
            case MOVING:
                movementTypeStringId = R.string.store_moving;
                movementTypeColor = movingColor;
                movementTypeIconId = R.drawable.ic_store_moving;
                break;
            default:
                ErrorLogger.reportUnsupported(movement.type, " non supportato", "MovementType ");
                return;
        }
        // Each movement type decides whether a source or destination applies; the names are
        // rendered as HTML.
        if (movement.type.isSourceEnabled()) {
            movementHolder.sourceLabel.setText(UiUtils.fromHtml(movement.source.name));
            flSource.setVisibility(View.VISIBLE);
        } else
            flSource.setVisibility(View.GONE);
        if (movement.type.isDestinationEnabled()) {
            movementHolder.destinationLabel.setText(UiUtils.fromHtml(movement.destination.name));
            flDestination.setVisibility(View.VISIBLE);
        } else
            flDestination.setVisibility(View.GONE);
        // The lot section needs lots enabled in the session settings, traceability other than NONE
        // and a non-null lot number; its caption reads serial number for SERIAL_NUMBER and lot for
        // other types.
        if ((session.settings.lotsEnabled) && (movement.traceability != Traceability.NONE) && movement.lotNumber !=
                null) {

            movementHolder.lotTypeLabel.setText(movement.traceability == Traceability.SERIAL_NUMBER ? R.string
                    .serial_number : R.string.lot);
            movementHolder.lotLabel.setText(movement.lotNumber);
            flLot.setVisibility(View.VISIBLE);
        } else
            flLot.setVisibility(View.GONE);
        ImageView ivMovementTypeIcon = movementHolder.movementTypeIcon;
        ImageView ivMovementValid = movementHolder.validIcon;
        ivMovementTypeIcon.setImageResource(movementTypeIconId);
        ivMovementTypeIcon.setColorFilter(movementTypeColor);
        movementHolder.movementTypeLabel.setText(movementTypeStringId);
        String movementTime = DateTimeFormatUtil.format(0, 3, movement
                .timestamp);
        movementHolder.timeLabel.setText(movementTime);
        movementHolder.eventTypeLabel.setText(movement.eventType); //stock event type

        // The quantity is the formatted decimal followed by the unit code, for example 5 and "PZ"
        // give "5 PZ".
        String sQuantity = BigDecimalUtils.formatDecimal(movement.quantity, null) + " " +
                movement.unitCode;
        movementHolder.quantityLabel.setText(sQuantity);

        movementHolder.locationLabel.setText(movement.location); // location

        float alpha;
        // A validState of 3 sets the icon and details to 30% opacity and disables the valid icon;
        // every other state is fully opaque and enabled.
        if (movement.validState == 3) {
            alpha = 0.3F;
            enabled = false;
        } else {
            alpha = 1.0F;
        }
        ivMovementTypeIcon.setAlpha(alpha);
        movementHolder.detailsLayout.setAlpha(alpha);
        ivMovementValid.setEnabled(enabled);
        // A dark orange tint marks an enabled valid icon and light grey a disabled one; the
        // variable is reused to hold the resolved color value.
        int validatedColorId = (enabled ? R.color.arancione_scuro : R.color.grigio_chiaro);
        validatedColorId = ContextCompat.getColor(MyApplication.instance,
                validatedColorId);
        ivMovementValid.setColorFilter(validatedColorId);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = ViewInflater.inflate(parent, R.layout.fragment_store_movements_history_row,
                parent, false);
        return new MovementRowHolder(v, clickListener);
    }

    @Override
    public final int getItemCount() {
        return movements.items.size();
    }
}
