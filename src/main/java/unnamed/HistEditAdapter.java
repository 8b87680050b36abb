/*
 * Backs a RecyclerView that edits one history event's quantity, reading every row, the selected
 * stage, the quantity type and the event from the shared HistoryEditState. Rows live in
 * editState.detailState.rows; each row's EditRowType ordinal is its view type, which
 * onCreateViewHolder turns back into the enum to pick a layout. Creating a main row attaches a
 * HistEditQuantityWatcher given the edit text, counter view, editState and dialog, while binding
 * fills in the event details and restores any saved input. editState must be assigned before
 * refresh or any adapter callback, since each reads it without a null check.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.StoriaEditDialog;
import android.text.TextUtils;

import it.mimedex.iriday.ActivityUserInfo;
import it.mimedex.iriday.CursorUtils;
import it.mimedex.iriday.MachineInfo;
import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.List;

public final class HistEditAdapter extends RecyclerView.Adapter {
    // region variabili d'istanza
    public HistoryEditState editState;
    /**
     * Handed to each main row's quantity watcher as its dialog.
     */
    public StoriaEditDialog dataSource;
    /**
     * Passed to CompanyEnum.hideHistoryTime, which decides between showing the date only or the
     * date with time.
     */
    public int historyIndex;
    /**
     * Se true, al prossimo bind da` il focus al campo quantita`
     */
    public boolean autoFocusPending;
    // endregion

    static {
        DebugLog.makeLogTag("HistEditAdapter");
    }

    // region metodi dell'adapter
    /** Shows the edited event's row (added on the first refresh) with the current state. */
    public final void refresh() {
        // A repeated refresh finds the row already present and adds nothing; notifyDataSetChanged
        // rebinds every row rather than a single position.
        if (editState.detailState.rows.isEmpty()) {
            editState.detailState.rows.add(new HistoryEntry(EditRowType.MAIN));
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // Counts rows in the shared state, which stays empty until something adds a row, as
        // refresh does.
        return editState.detailState.rows.size();
    }

    @Override
    public final int getItemViewType(int position) {
        HistoryEntry historyEntry = editState.detailState.rows.get(position);

        // onCreateViewHolder maps this ordinal back through EditRowType.values(), so the two stay
        // consistent whatever order the constants are declared in.
        return historyEntry.rowType.ordinal();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row reads the same selection, quantity type and event; position only picks the row
        // entry.
        HistoryEditState editState2 = editState;
        HistoryEditRows machineDetailState = editState2.detailState;
        StageInfo stageInfo = editState2.selection;
        QuantityType quantityType = editState2.quantityType;
        StageEventBase stageEvent = editState2.event;
        HistoryEntry historyEntry = machineDetailState.rows.get(position);

        Resources resources = MyApplication.appContext.getResources();

        switch (historyEntry.rowType) {
            case MAIN: {
                // A MAIN row's holder always comes from the MAIN branch of onCreateViewHolder, so
                // this cast matches the holder built there.
                HistEditMainViewHolder mainViewHolder = (HistEditMainViewHolder) holder;
                int quantityLabel = R.string.quantity;
                int icon = -1;
                String eventType = null;
                BigDecimal quantityValue = null;
                CursorUtils unit = null;
                String tvpComponent = null;
                StopCausal causalQuantity = null;
                // Each case casts the event to the item class matching its quantity type, so an
                // event of another class throws ClassCastException here; the default case leaves
                // icon at -1 and every other value null.
                switch (quantityType) {
                    case ARTICLE_STAGE_PRODUCED_QUANTITY:
                        StageQuantityItem stageQuantityItem = (StageQuantityItem) stageEvent;
                        quantityValue = stageQuantityItem.quantity;
                        // A negative quantity, such as -3, selects the fix event text and the
                        // negative icon; zero and positive amounts take the normal ones.
                        if (quantityValue.signum() == -1) {
                            eventType = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_delivery_fix);
                            icon = R.drawable.ic_storia_scaricamento_pezzi_negativo;
                        } else {
                            eventType = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_delivery);
                            icon = R.drawable.ic_storia_scaricamento_pezzi;
                        }
                        // In grouped mode the produced quantity is labelled with the lavorazioni
                        // string instead of the quantity string.
                        if (editState2.hasGroup()) {
                            quantityLabel = R.string.lavorazioni;
                        }
                        unit = stageInfo.articleInfo.unit;
                        break;
                    case ARTICLE_STAGE_REJECTED_QUANTITY:
                        stageQuantityItem = (StageQuantityItem) stageEvent;
                        quantityValue = stageQuantityItem.quantity;
                        if (quantityValue.signum() == -1) {
                            eventType = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_rejection_fix);
                            icon = R.drawable.ic_storia_scarto_pezzi_negativo;
                        } else {
                            eventType = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_rejection);
                            icon = R.drawable.ic_storia_scarto_pezzi;
                        }
                        causalQuantity = stageQuantityItem.causal;
                        unit = stageInfo.articleInfo.unit;
                        break;
                    case COMPONENT_USED_QUANTITY:
                        ComponentQuantityItem componentQuantityItem = (ComponentQuantityItem) stageEvent;
                        quantityValue = componentQuantityItem.quantity;
                        eventType = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_use_component);
                        unit = componentQuantityItem.unit;
                        icon = R.drawable.ic_storia_use_component;
                        // Only component events carry a component name, which later makes the
                        // component row visible.
                        tvpComponent = componentQuantityItem.componentName;
                        break;
                    case COMPONENT_REJECTED_QUANTITY:
                        componentQuantityItem = (ComponentQuantityItem) stageEvent;
                        quantityValue = componentQuantityItem.quantity;
                        eventType = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_reject_component);
                        unit = componentQuantityItem.unit;
                        icon = R.drawable.ic_storia_reject_component;
                        tvpComponent = componentQuantityItem.componentName;
                        causalQuantity = componentQuantityItem.causal;
                        break;
                    default:
                        break;
                }

                // imposta icona
                if (icon > 0) {
                    mainViewHolder.iconIV.setImageResource(icon);
                } else {
                    mainViewHolder.iconIV.setImageBitmap(null);
                }

                // configura subviews
                TextView timestampTV = mainViewHolder.timestampTV;
                TextView unitCodeTV = mainViewHolder.unitCodeTV;
                View machineTR = mainViewHolder.machineTR;
                View operatorTR = mainViewHolder.operatorTR;
                EditText quantityET = mainViewHolder.quantityET;
                // dattimora
                final String timestamp;
                // Both formatters receive the event timestamp; only historyIndex decides which one
                // runs.
                if (CompanyEnum.hideHistoryTime(historyIndex)) {
                    timestamp = DateTimeFormatUtil.formatRelativeDate(0, stageEvent.timestamp);
                } else {
                    timestamp = DateTimeFormatUtil.formatDateTime(0, 2, stageEvent.timestamp);
                }
                timestampTV.setText(timestamp);
                // evento
                mainViewHolder.eventTypeTV.setText(eventType);
                // operatore
                ActivityUserInfo operator = stageEvent.operator;
                // Operator and machine rows are hidden when the event has none, so a recycled
                // holder never keeps text from a previous event.
                if (operator != null) {
                    mainViewHolder.operatorTV.setText(operator.toString());
                    operatorTR.setVisibility(View.VISIBLE);
                } else {
                    operatorTR.setVisibility(View.GONE);
                }
                // macchina
                MachineInfo machine = stageEvent.machine;
                if (machine != null) {
                    mainViewHolder.machineTV.setText(machine.name);
                    machineTR.setVisibility(View.VISIBLE);
                } else {
                    machineTR.setVisibility(View.GONE);
                }
                // causale scarto
                View causalTR = mainViewHolder.causalTR;
                if (causalQuantity != null) {
                    causalTR.setVisibility(View.VISIBLE);
                    final String causalName;
                    // Label fallback is description, then short name, then the numeric id: a
                    // causal with neither text set shows its id, for example 12.
                    if (!TextUtils.isEmpty(causalQuantity.description)) {
                        causalName = causalQuantity.description;
                    } else if (!TextUtils.isEmpty(causalQuantity.shortName)) {
                        causalName = causalQuantity.shortName;
                    } else {
                        causalName = Integer.toString(causalQuantity.id);
                    }
                    mainViewHolder.causalTV.setText(causalName);
                } else {
                    causalTR.setVisibility(View.GONE);
                }
                // componente
                View componentTR = mainViewHolder.componentTR;
                if (tvpComponent != null) {
                    componentTR.setVisibility(View.VISIBLE);
                    mainViewHolder.componentTV.setText(tvpComponent);
                } else {
                    componentTR.setVisibility(View.GONE);
                }
                // nome quantita`
                mainViewHolder.quantityLabelTV.setText(quantityLabel);

                // quantity
                final String placeHolderText;
                // Grouped mode hides the unit code; with group logic the hint is the literal 0,
                // otherwise it is the stored quantity formatted, just as in non-grouped mode,
                // where the unit name is also shown.
                if (editState2.hasGroup()) {
                    unitCodeTV.setVisibility(View.GONE);
                    if (quantityType.hasGroupLogic()) {
                        placeHolderText = "0";
                    } else {
                        placeHolderText = BigDecimalUtils.formatDecimal(quantityValue, null);
                    }
                } else {
                    unitCodeTV.setText(unit.name);
                    unitCodeTV.setVisibility(View.VISIBLE);
                    placeHolderText = BigDecimalUtils.formatDecimal(quantityValue, null);
                }
                quantityET.setHint(placeHolderText);

                // The second argument is true in grouped mode whatever the unit, and otherwise
                // follows unit.active.
                UiUtils.setEditTextInputType(quantityET, editState2.hasGroup() || unit.active, true);

                // ripristina saved state
                QuantityValue editValue = editState2.quantity;
                // Only a stored edit value overwrites the field, and setText also fires the
                // watcher attached in onCreateViewHolder; without a stored value the text the view
                // already holds stays.
                if (editValue != null) {
                    quantityET.setText(editValue.input);
                }
                // richiede focus
                if (autoFocusPending) {
                    quantityET.requestFocus();
                    quantityET.postDelayed(() -> UiUtils.showKeyboard(quantityET), 200L);
                    autoFocusPending = false;
                }
                break;
            }
            case GROUPED: {
                HistEditGroupedViewHolder groupedViewHolder = (HistEditGroupedViewHolder) holder;
                throw null;
            }
            default:
                break;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        HistoryEditState editState2 = editState;
        // With no payloads this falls back to the full bind; otherwise each ChangePayload is
        // handled in turn and kinds without a case are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            HistoryEditRows machineDetailState = editState2.detailState;
            HistoryEntry historyEntry = machineDetailState.rows.get(position);

            for (ChangePayload payload : (List<ChangePayload>) payloads) switch (payload) {
                case MULTIPLIED_QUANTITY:
                    HistEditGroupedViewHolder groupedViewHolder = (HistEditGroupedViewHolder) holder;
                    groupedViewHolder.multipliedQuantityHiddenTV.setText((String) editState2.detailState.multipliedQuantity);
                    if (!editState2.quantity.isNullOrEmpty()) {
                        QuantityType quantityType = editState2.quantityType;
                        QuantityType producedType = QuantityType.ARTICLE_STAGE_PRODUCED_QUANTITY;
                        throw null;
                    }
                    throw null;
                default:
                    break;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;

        // viewType is the ordinal from getItemViewType, so it indexes EditRowType.values()
        // directly.
        switch (EditRowType.values()[viewType]) {
            case MAIN:
                // inflate view
                itemView = layoutInflater.inflate(R.layout.dialog_fragment_dettagli_lavoro_storia_edit_row_main, parent, false);
                HistoryEditState editState2 = editState;
                StoriaEditDialog dialog = dataSource;

                HistEditMainViewHolder mainViewHolder = new HistEditMainViewHolder(itemView);
                mainViewHolder.iconIV = itemView.findViewById(R.id.iconaIV);
                mainViewHolder.eventTypeTV = itemView.findViewById(R.id.tipoEventoTV);
                mainViewHolder.timestampTV = itemView.findViewById(R.id.timestampTV);
                mainViewHolder.operatorTR = itemView.findViewById(R.id.operatoreTR);
                mainViewHolder.operatorTV = itemView.findViewById(R.id.operatoreTV);
                mainViewHolder.machineTR = itemView.findViewById(R.id.macchinaTR);
                mainViewHolder.machineTV = itemView.findViewById(R.id.macchinaTV);
                mainViewHolder.componentTR = itemView.findViewById(R.id.componentTR);
                mainViewHolder.componentTV = itemView.findViewById(R.id.componentTV);
                mainViewHolder.causalTR = itemView.findViewById(R.id.causalTR);
                mainViewHolder.causalTV = itemView.findViewById(R.id.causalTV);
                mainViewHolder.quantityLabelTV = itemView.findViewById(R.id.quantityLabelTV);
                mainViewHolder.unitCodeTV = itemView.findViewById(R.id.unitCodeTV);
                EditText quantityET = mainViewHolder.quantityET = itemView.findViewById(R.id.quantityET);
                TextView counterTV = itemView.findViewById(R.id.counterQuantityTV);
                // The counter shows only for produced quantities when editState.rfid is set.
                counterTV.setVisibility(((QuantityType) editState2.quantityType) == QuantityType.ARTICLE_STAGE_PRODUCED_QUANTITY && editState2.rfid ? View.VISIBLE : View.GONE);
                // One watcher per holder, attached at creation rather than at bind, so it stays on
                // the view across rebinds; it holds the shared editState and dialog, not a row
                // position.
                HistEditQuantityWatcher quantityWatcher = new HistEditQuantityWatcher();
                quantityWatcher.editText = quantityET;
                quantityWatcher.counterTV = counterTV;
                quantityWatcher.editState = editState2;
                quantityWatcher.dialog = dialog;
                quantityET.addTextChangedListener(quantityWatcher);

                // l'intestazione di gruppo si vede solo in modalita` raggruppata con logica di gruppo
                itemView.findViewById(R.id.groupedHeaderTV).setVisibility(
                        !editState2.hasGroup() || !((QuantityType) editState2.quantityType).hasGroupLogic() ? View.GONE : View.VISIBLE);

                viewHolder = mainViewHolder;
                break;
            case GROUPED:
                // inflate view
                itemView = layoutInflater.inflate(R.layout.dialog_fragment_dettagli_lavoro_storia_edit_row_grouped, parent, false);

                // instantiate VH
                HistEditGroupedViewHolder groupedViewHolder = new HistEditGroupedViewHolder(itemView);
                // find subviews
                TextView productionorderLabelTV = itemView.findViewById(R.id.productionorderLabelTV);
                TextView articleLabelTV = itemView.findViewById(R.id.articleLabelTV);
                TextView stageLabelTV = itemView.findViewById(R.id.stageLabelTV);
                TextView multiplierTV = itemView.findViewById(R.id.multiplierTV);
                TextView unitCodeTV = itemView.findViewById(R.id.unitCodeTV);
                TextView unitCodeHiddenTV = itemView.findViewById(R.id.unitCodeHiddenTV);
                TextView multipliedQuantityTV = itemView.findViewById(R.id.multipliedQuantityTV);
                // The only grouped subview kept on the holder; the MULTIPLIED_QUANTITY payload
                // writes the multiplied quantity into it.
                groupedViewHolder.multipliedQuantityHiddenTV = itemView.findViewById(R.id.multipliedQuantityHiddenTV);
                View horizontalDividerV = itemView.findViewById(R.id.horizontalDivider);

                viewHolder = groupedViewHolder;
        }

        return viewHolder;
    }
    // endregion
}
