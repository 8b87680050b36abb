/*
 * Holds the widgets of one row in the event list, looking each one up once from the row view, and
 * connects the quantity field to a QuantityTextWatcher that reports edits to the given
 * StoriaEditDialogFragment. The event passed to the constructor decides whether the counter
 * quantity and the grouped header are shown. The fragment supplied here is the listener for text
 * changes in every row built with it.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.StoriaEditDialogFragment;
import it.mimedex.iriday.mes.R;

/**
 * Definisce un ViewHolder per un elemento della lista degli eventi.
 *
 */
public final class EventItemViewHolder extends RecyclerView.ViewHolder
{
  public final ImageView
    icon;
  public final TextView
    eventType,
    timestamp;
  public final View
    operatorRow;
  public final TextView
    operator;
  public final View
    machineRow;
  public final TextView
    machine;
  public final View
    componentRow;
  public final TextView
    component;
  public final View
    causalRow;
  public final TextView
    causal;
  public final TextView
    quantityLabel,
    unitCode;
  public final EditText
    quantityInput;

  /**
   * Imposta la visibilità delle viste utilizzando le regole associate all'evento specificato.
   *
   * @param view Vista associata al ViewHolder
   * @param event Dati descritti dal ViewHolder
   * @param listener Listener che reagisce alle modifiche di testo
   */
  public EventItemViewHolder(View view, EditableEvent event, StoriaEditDialogFragment listener)
  {
    super(view);

    this.icon           = view.findViewById(R.id.iconaIV);
    this.eventType      = view.findViewById(R.id.tipoEventoTV);
    this.timestamp      = view.findViewById(R.id.timestampTV);
    this.operatorRow    = view.findViewById(R.id.operatoreTR);
    this.operator       = view.findViewById(R.id.operatoreTV);
    this.machineRow     = view.findViewById(R.id.macchinaTR);
    this.machine        = view.findViewById(R.id.macchinaTV);
    this.componentRow   = view.findViewById(R.id.componentTR);
    this.component      = view.findViewById(R.id.componentTV);
    this.causalRow      = view.findViewById(R.id.causalTR);
    this.causal         = view.findViewById(R.id.causalTV);
    this.quantityLabel  = view.findViewById(R.id.quantityLabelTV);
    this.unitCode       = view.findViewById(R.id.unitCodeTV);
    this.quantityInput  = view.findViewById(R.id.quantityET);
      // The counter quantity view is not kept as a field: only the watcher receives it. It is
      // shown only for counted events whose data type is ARTICLE_STAGE_PRODUCED_QUANTITY.
      final TextView counterQuantity = view.findViewById(R.id.counterQuantityTV);
      counterQuantity.setVisibility(
          (event.dataType == EditableDataType.ARTICLE_STAGE_PRODUCED_QUANTITY) && event.counted ?
              View.VISIBLE : View.GONE);
      // The watcher is attached once, here, with this event and listener, so each later edit of
      // quantityInput reaches the listener through it.
      this.quantityInput.addTextChangedListener(
          new QuantityTextWatcher(this.quantityInput, counterQuantity, event, listener));
    // The header appears only when the event is grouped and its data type also has group logic. A
    // grouped event without group logic hides it.
    view.findViewById(R.id.groupedHeaderTV).setVisibility(
        event.isGrouped() && event.dataType.hasGroupLogic() ? View.VISIBLE : View.GONE);
  }
}
