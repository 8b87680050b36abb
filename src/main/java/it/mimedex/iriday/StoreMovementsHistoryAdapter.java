/*
 * Binds store movement rows for a history list. Each StoreMovement gets an icon, tint and label
 * from its type; source and destination store rows appear only when the type uses them, and a lot
 * or serial number row appears only when lot management is on and a code exists. Each row also
 * shows a formatted timestamp, quantity and unit, article code and user. Rows whose syncState is 3
 * are dimmed and their delete button disabled. onCreateViewHolder looks each view up once into a
 * MovementRowHolder and routes delete clicks to that holder, whose listener is this adapter.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import unnamed.UiUtils;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.BigDecimalUtils;
import unnamed.DateTimeFormatUtil;
import unnamed.MovementRowHolder;
import unnamed.StoreMovement;
import unnamed.StoreMovementList;
import unnamed.ViewInflater;

public final class StoreMovementsHistoryAdapter
    extends RecyclerView.Adapter
{
  // Dati
  public StoreMovementList movements;
  /**
   * Read only for settings.enableLotManagement, which controls the traceability row.
   */
  public Session settings;

  public StoreMovementsActivity activity;
  /**
   * Icon tints for the LOAD, UNLOAD and MOVING types; they stay 0 unless the owner sets them.
   */
  public int loadColor;
  public int unloadColor;
  public int movingColor;


  @Override
  public final int getItemCount()
  {
    return movements.list.size();
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    MovementRowHolder holder = (MovementRowHolder) viewHolder;
    View traceabilityRow = holder.traceabilityRow;
    View destinationRow = holder.destinationStoreRow;
    View sourceRow = holder.sourceStoreRow;
    StoreMovement movement = movements.list.get(position);

    // Icona e colore
    int imageRes;
    int descrizioneRes;
    int eventColor;
    switch (movement.type)
    {
      case LOAD:
        eventColor = loadColor;
        imageRes = R.drawable.ic_store_load;
        descrizioneRes = R.string.store_load;
        break;
      case UNLOAD:
        eventColor = unloadColor;
        imageRes = R.drawable.ic_store_unload;
        descrizioneRes = R.string.store_unload;
        break;
      case MOVING:
        eventColor = movingColor;
        imageRes = R.drawable.ic_store_moving;
        descrizioneRes = R.string.store_moving;
        break;
      default:
        // Any other type is reported, and the method returns without touching the holder.
        ErrorLogger.reportUnsupported(movement.type, " non supportato", "MovementType ");
        return;
    }

    // Magazzini di origine e destinazione
    if (movement.type.isSourceEnabled())
    {
      // Labels are parsed as HTML. Every row's visibility is set in both branches, because holders
      // are recycled between positions.
      holder.sourceStorePathText.setText(UiUtils.fromHtml(movement.source.label));
      sourceRow.setVisibility(View.VISIBLE);
    }
    else sourceRow.setVisibility(View.GONE);
    if (movement.type.isDestinationEnabled())
    {
      holder.destinationStorePathText.setText(UiUtils.fromHtml(movement.destination.label));
      destinationRow.setVisibility(View.VISIBLE);
    }
    else destinationRow.setVisibility(View.GONE);
    // All three conditions must hold. The label reads serial number only for SERIAL_NUMBER and lot
    // for any other traceability type.
    if (settings.settings.enableLotManagement &&
        movement.traceabilityType != Traceability.NONE &&
        movement.traceabilityCode != null)
    {
      holder.traceabilityLabelText.setText(movement.traceabilityType == Traceability.SERIAL_NUMBER ?
          R.string.serial_number : R.string.lot);
      holder.traceabilityCodeText.setText(movement.traceabilityCode);
      traceabilityRow.setVisibility(View.VISIBLE);
    }
    else traceabilityRow.setVisibility(View.GONE);

    // View cache
    ImageView iconImage = holder.icon;
    ImageView deleteImage = holder.deleteButton;

    // Contenuto
    iconImage.setImageResource(imageRes);
    iconImage.setColorFilter(eventColor);

    holder.eventTypeText.setText(descrizioneRes);
    holder.timestampText.setText(DateTimeFormatUtil.formatDateTime(0, 3, movement.timestamp));
    holder.articleCodeText.setText(movement.articleCode);
    // The formatted decimal, a space, then the unit code; for example, a quantity of 3 with unit
    // code PZ gives "3 PZ" if formatDecimal prints it as 3.
    String text = BigDecimalUtils.formatDecimal(movement.quantity, null) + " " + movement.unitCode;
    holder.quantityText.setText(text);
    holder.usernameText.setText(movement.userName);

    // Abilitazioni
    boolean enabled = movement.syncState != 3;
    float alpha = enabled ? 1.0F : 0.3F;
    iconImage.setAlpha(alpha);
    holder.dataLayout.setAlpha(alpha);

    deleteImage.setEnabled(enabled);
    int color = enabled ? R.color.arancione_scuro : R.color.grigio_chiaro;
    deleteImage.setColorFilter(ContextCompat.getColor(MyApplication.appContext, color));
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View layout = ViewInflater.inflate(parent, R.layout.fragment_store_movements_history_row, parent, false);
    MovementRowHolder holder = new MovementRowHolder(layout);
    holder.icon = (ImageView) layout.findViewById(R.id.iconIV);
    holder.dataLayout = (View) layout.findViewById(R.id.dataLL);
    holder.timestampText = (TextView) layout.findViewById(R.id.timestampTV);
    holder.eventTypeText = (TextView) layout.findViewById(R.id.eventTypeTV);
    holder.usernameText = (TextView) layout.findViewById(R.id.usernameTV);
    holder.articleCodeText = (TextView) layout.findViewById(R.id.articleCodeTV);
    holder.traceabilityRow = layout.findViewById(R.id.traceabilityTR);
    holder.traceabilityLabelText = (TextView) layout.findViewById(R.id.traceabilityLabelTV);
    holder.traceabilityCodeText = (TextView) layout.findViewById(R.id.traceabilityCodeTV);
    holder.quantityText = (TextView) layout.findViewById(R.id.quantityTV);
    holder.sourceStoreRow = layout.findViewById(R.id.sourceStoreTR);
    holder.sourceStorePathText = (TextView) layout.findViewById(R.id.sourceStorePathTV);
    holder.destinationStoreRow = layout.findViewById(R.id.destinationStoreTR);
    holder.destinationStorePathText = (TextView) layout.findViewById(R.id.destinationStorePathTV);
    // The holder itself handles the delete click and reaches this adapter through holder.listener.
    ImageView deleteButton = holder.deleteButton = (ImageView) layout.findViewById(R.id.deleteIV);
    holder.listener = this;
    deleteButton.setOnClickListener(holder);
    return holder;
  }
}
