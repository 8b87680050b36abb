/*
 * RecyclerView adapter for a dialog that edits the quantity of one history event. Rows come from
 * the rows list of the state's builder. Each row's type ordinal serves as the view type, which
 * onCreateViewHolder maps back to a MAIN or GROUPED layout. Binding a MAIN row works in three
 * steps. It picks a label, icon, unit and an optional rejection cause or component description
 * from the edited data type and event. It fills the timestamp, operator and machine rows. It then
 * prepares the quantity input with a hint and the current edit value. A one-shot flag moves focus
 * to that input.
 */
package unnamed;

import androidx.core.content.ContextCompat;

import androidx.recyclerview.widget.RecyclerView;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.CursorRowMapper;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.StoriaEditDialogFragment;
import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class HistoryEditAdapter extends RecyclerView.Adapter {
    /**
     * Shared edit state; its builder, stage, dataType, event and editState fields are cast to
     * concrete types on each bind.
     */
    public final HistoryEditState state;
    public final StoriaEditDialogFragment listener;
    public final int historyMode;
    /**
     * Stays true until a MAIN bind requests focus on the quantity input, then is cleared so that
     * later rebinds do not take focus again.
     */
    public boolean requestFocusPending;

    static {
        DebugLog.makeLogTag("HistEditAdapter");
    }

    public HistoryEditAdapter(HistoryEditState state, StoriaEditDialogFragment listener, boolean requestFocusPending, int historyMode) {
        Context context = MyApplication.appContext;
        ContextCompat.getColor(context, R.color.nero);
        ContextCompat.getColor(context, R.color.rosso);
        ContextCompat.getColor(context, R.color.grigio);
        this.state = state;
        this.listener = listener;
        this.requestFocusPending = requestFocusPending;
        this.historyMode = historyMode;
    }

    @Override
    public final int getItemCount() {
        // Counts the builder's row list directly, without a copy.
        return ((ArrayList) ((WorkRequestBuilder) this.state.builder).rows).size();
    }

    @Override
    public final int getItemViewType(int i) {
        // The view type is the row type's ordinal, which onCreateViewHolder maps back through
        // ListItemType.values().
        return ((ListItem) ((ArrayList) ((WorkRequestBuilder) this.state.builder).rows).get(i)).type.ordinal();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int i) {
        HistoryEditState state = this.state;
        WorkRequestBuilder workRequestBuilder = (WorkRequestBuilder) state.builder;
        StageHolder stageHolder = (StageHolder) state.stage;
        EditableDataType editableDataType = (EditableDataType) state.dataType;
        ActivityEvent activityEvent = (ActivityEvent) state.event;
        ListItem listItem = (ListItem) ((ArrayList) workRequestBuilder.rows).get(i);
        Context context = MyApplication.appContext;
        Resources resources = context.getResources();
        switch (listItem.type) {
            case MAIN:
                {
                    EventItemViewHolder eventItemViewHolder = (EventItemViewHolder) baseViewHolder;
                    // Default label; for produced quantities in grouped state it switches to the
                    // lavorazioni string.
                    int labelRes = R.string.quantity;
                    // -1 means no icon. Each of the four handled data types sets a drawable, and
                    // the check below treats any value not above zero as no image.
                    int iconRes = -1;
                    NamedEnum rejectionInfo;
                    String str;
                    BigDecimal quantity;
                    String componentDescription;
                    CursorRowMapper unit;
                    switch (editableDataType) {
                        case ARTICLE_STAGE_PRODUCED_QUANTITY:
                            quantity = ((ArticleStageQuantityEvent) activityEvent).quantity;
                            // A negative quantity (signum -1) picks the _fix text and the
                            // _negativo icon; zero or positive picks the plain ones.
                            if (quantity.signum() == -1) {
                                str = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_delivery_fix);
                                iconRes = R.drawable.ic_storia_scaricamento_pezzi_negativo;
                            } else {
                                str = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_delivery);
                                iconRes = R.drawable.ic_storia_scaricamento_pezzi;
                            }
                            if (state.isGrouped()) {
                                labelRes = R.string.lavorazioni;
                            }
                            // Article stage quantities take their unit from the stage info's
                            // secondary mapper, while component events carry their own unit row.
                            unit = (CursorRowMapper) ((MaintenanceTypeInfo) stageHolder.info).secondary;
                            rejectionInfo = null;
                            componentDescription = null;
                            break;
                        case ARTICLE_STAGE_REJECTED_QUANTITY:
                            {
                                ArticleStageQuantityEvent articleStageQuantityEvent = (ArticleStageQuantityEvent) activityEvent;
                                quantity = articleStageQuantityEvent.quantity;
                                if (quantity.signum() == -1) {
                                    str = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_rejection_fix);
                                    iconRes = R.drawable.ic_storia_scarto_pezzi_negativo;
                                } else {
                                    str = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_rejection);
                                    iconRes = R.drawable.ic_storia_scarto_pezzi;
                                }
                                // Only the two rejection types set rejectionInfo, which later
                                // makes the causal row visible.
                                rejectionInfo = articleStageQuantityEvent.rejectionInfo;
                                unit = (CursorRowMapper) ((MaintenanceTypeInfo) stageHolder.info).secondary;
                                componentDescription = null;
                                break;
                            }
                        case COMPONENT_USED_QUANTITY:
                            {
                                ComponentQuantityEvent componentQuantityEvent = (ComponentQuantityEvent) activityEvent;
                                quantity = componentQuantityEvent.quantity;
                                str = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_use_component);
                                componentDescription = componentQuantityEvent.componentDescription;
                                unit = componentQuantityEvent.row;
                                rejectionInfo = null;
                                iconRes = R.drawable.ic_storia_use_component;
                                break;
                            }
                        case COMPONENT_REJECTED_QUANTITY:
                            {
                                ComponentQuantityEvent componentQuantityEvent = (ComponentQuantityEvent) activityEvent;
                                quantity = componentQuantityEvent.quantity;
                                str = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_reject_component);
                                componentDescription = componentQuantityEvent.componentDescription;
                                unit = componentQuantityEvent.row;
                                rejectionInfo = componentQuantityEvent.rejectionInfo;
                                iconRes = R.drawable.ic_storia_reject_component;
                                break;
                            }
                        // Any other data type leaves the text, quantity, unit and extra rows
                        // empty.
                        default:
                            rejectionInfo = null;
                            str = null;
                            quantity = null;
                            componentDescription = null;
                            unit = null;
                            break;
                    }
                    ImageView imageView = eventItemViewHolder.icon;
                    if (iconRes > 0) {
                        imageView.setImageResource(iconRes);
                    } else {
                        imageView.setImageBitmap(null);
                    }
                    // When CompanyEnum.hideHistoryTime holds for historyMode, only a relative date
                    // is shown; otherwise a date with time is shown.
                    String str3 = CompanyEnum.hideHistoryTime(Integer.valueOf(this.historyMode))
                            ? DateTimeFormatUtil.formatRelativeDate(0, activityEvent.timestamp)
                            : DateTimeFormatUtil.formatDateTime(0, 2, activityEvent.timestamp);
                    TextView textView = eventItemViewHolder.timestamp;
                    TextView textView2 = eventItemViewHolder.unitCode;
                    View view = eventItemViewHolder.machineRow;
                    View view2 = eventItemViewHolder.operatorRow;
                    EditText quantityInput = eventItemViewHolder.quantityInput;
                    textView.setText(str3);
                    eventItemViewHolder.eventType.setText(str);
                    BehaviorTask behaviorTask = activityEvent.behavior;
                    // Visibility 0 is View.VISIBLE and 8 is View.GONE; the operator row collapses
                    // when the event has no behavior task.
                    if (behaviorTask != null) {
                        eventItemViewHolder.operator.setText(behaviorTask.toString());
                        view2.setVisibility(0);
                    } else {
                        view2.setVisibility(8);
                    }
                    // The machine row shows the secondaryName of the event's operator entry, and
                    // is gone when that entry is null.
                    NamedEnum namedEnum4 = activityEvent.operator;
                    if (namedEnum4 != null) {
                        eventItemViewHolder.machine.setText((String) namedEnum4.secondaryName);
                        view.setVisibility(0);
                    } else {
                        view.setVisibility(8);
                    }
                    View view3 = eventItemViewHolder.causalRow;
                    if (rejectionInfo != null) {
                        view3.setVisibility(0);
                        // The cause text falls back in order: primaryName if not blank, else
                        // secondaryName if not blank, else the numeric id. For example, with both
                        // names blank and id 7 it shows "7".
                        eventItemViewHolder.causal.setText(!StringUtils.isBlank((String) rejectionInfo.primaryName)
                                ? (String) rejectionInfo.primaryName
                                : !StringUtils.isBlank((String) rejectionInfo.secondaryName)
                                        ? (String) rejectionInfo.secondaryName
                                        : Integer.toString(rejectionInfo.id));
                    } else {
                        view3.setVisibility(8);
                    }
                    View view4 = eventItemViewHolder.componentRow;
                    if (componentDescription != null) {
                        view4.setVisibility(0);
                        eventItemViewHolder.component.setText(componentDescription);
                    } else {
                        view4.setVisibility(8);
                    }
                    eventItemViewHolder.quantityLabel.setText(labelRes);
                    String hint;
                    // In grouped state the unit code is hidden, and types with group logic get a
                    // hint of "0" instead of the event quantity.
                    if (state.isGrouped()) {
                        textView2.setVisibility(8);
                        hint = editableDataType.hasGroupLogic() ? Integer.toString(0) : QuantityFormatter.format(quantity, null);
                    } else {
                        // Outside grouped state the unit code is shown next to the input; unit is
                        // set only by the four handled data types.
                        textView2.setText(unit.code);
                        textView2.setVisibility(0);
                        hint = QuantityFormatter.format(quantity, null);
                    }
                    quantityInput.setHint(hint);
                    // When grouped, the || short-circuits, so unit is not read there and may be
                    // null.
                    UiUtils.setEditTextInputType(quantityInput, state.isGrouped() || unit.active, true);
                    // The hint holds the event's original quantity and the text holds the current
                    // edit value, so an empty field shows the original quantity as the hint.
                    quantityInput.setText(((EditValue) state.editState).value);
                    if (this.requestFocusPending) {
                        quantityInput.requestFocus();
                        // A FocusRunnable posted 200 ms later acts on the input again once this
                        // bind has finished; clearing the flag keeps this to one bind.
                        quantityInput.postDelayed(new FocusRunnable(quantityInput, 2), 200L);
                        this.requestFocusPending = false;
                    }
                    break;
                }
            case GROUPED:
                {
                    GroupedViewHolder groupedViewHolder = (GroupedViewHolder) baseViewHolder;
                    throw null;
                }
            default:
                break;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int i, List list) {
        if (!list.isEmpty()) {
            HistoryEditState state = this.state;
            ListItem listItem = (ListItem) ((ArrayList) ((WorkRequestBuilder) state.builder).rows).get(i);
            for (QuantityMode quantityMode : (List<QuantityMode>) list) {
                switch (quantityMode) {
                    case MULTIPLIED_QUANTITY:
                        {
                            GroupedViewHolder groupedViewHolder = (GroupedViewHolder) baseViewHolder;
                            listItem.getClass();
                            groupedViewHolder.groupTitle.setText((String) ((WorkRequestBuilder) state.builder).title);
                            if (((EditValue) state.editState).hasValue()) {
                                EditableDataType editableDataType = (EditableDataType) state.dataType;
                                EditableDataType producedType = EditableDataType.ARTICLE_STAGE_PRODUCED_QUANTITY;
                                throw null;
                            }
                            throw null;
                        }
                    default:
                        continue;
                }
            }
            return;
        }
        // An empty payload list means a full rebind.
        onBindViewHolder(baseViewHolder, i);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        // Maps the view type back to the row type by ordinal, matching getItemViewType.
        ListItemType listItemType = ListItemType.values()[i];
        switch (listItemType) {
            case MAIN:
                // MAIN holders receive the state and the listener; GROUPED holders receive only
                // their view.
                return new EventItemViewHolder(from.inflate(R.layout.dialog_fragment_dettagli_lavoro_storia_edit_row_main, viewGroup, false), this.state, this.listener);
            case GROUPED:
                return new GroupedViewHolder(from.inflate(R.layout.dialog_fragment_dettagli_lavoro_storia_edit_row_grouped, viewGroup, false));
            default:
                return null;
        }
    }
}
