/*
 * Binds the history events of a job-details screen to RecyclerView rows, one row per entry of
 * historyData.events. onBindViewHolder works in two phases. First, a switch on the event type
 * fills local values: label text, icon, quantity text, causal, notes, item code and flags. Then
 * each optional section of the row is shown or hidden depending on whether its value was set. The
 * operator id, the quantity flag and the edit permission are copied from the activity's data at
 * construction, and the history object itself is shared. An exception while binding hides that
 * row's edit icon and is logged instead of propagating.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.ActivityDetails;
import unnamed.Causal;
import unnamed.ClickListener;
import unnamed.CompanyEnum;
import unnamed.ComponentEvent;
import unnamed.DateTimeFormatUtil;
import unnamed.DebugLog;
import unnamed.EquipmentData;
import unnamed.EventViewHolder;
import unnamed.ExpandedState;
import unnamed.HistoryEvent;
import unnamed.HistoryEventType;
import unnamed.IdGenerator;
import unnamed.NoteEvent;
import unnamed.BigDecimalUtils;
import unnamed.PauseEvent;
import unnamed.QualityControlEvent;
import unnamed.QuantityEvent;
import unnamed.ReportEvent;
import unnamed.StartEvent;
import unnamed.StringUtils;
import unnamed.VisibilityMode;

public final class HistoryAdapter extends RecyclerView.Adapter {

    static {
        DebugLog.makeLogTag("StoriaAdapter");
    }

    public final DettagliLavoroActivity activity;
    /**
     * This holds the same object as the activity data's history field, so events and details are
     * read live on each bind rather than from a snapshot.
     */
    public final ExpandedState historyData;
    /**
     * This is compared with an event operator's id for ENABLED_ONLY_OWN editing, and it is passed
     * to CompanyEnum.hideHistoryTime to choose the timestamp format.
     */
    public final int operatorId;

    /**
     * When true, deliveries that have no group append the counter quantity in parentheses after
     * the delivered quantity.
     */
    public final boolean showQuantity;
    /**
     * ENABLED_ALL allows the edit icon on any eligible row, and ENABLED_ONLY_OWN allows it only
     * where the event's operator id equals operatorId. Any other value hides it.
     */
    public final VisibilityMode editPermission;
    public final Resources resources = MyApplication.appContext.getResources();
    /**
     * A single listener instance is shared by every view holder this adapter creates.
     */
    public final ClickListener listener = new ClickListener(this, 4);
    public final int instanceId = IdGenerator.nextId();

    /**
     * The scalar fields are copied once here, so later changes to them in data are not seen, while
     * history stays shared.
     */
    public HistoryAdapter(DettagliLavoroActivity activity, DettagliLavoroActivity.WorkDetailsData data) {
        this.activity = activity;
        this.historyData = data.history;
        this.operatorId = data.operatorId;
        this.showQuantity = data.showQuantity;
        this.editPermission = data.editPermission;
    }

    /**
     * Every view type inflates the same row layout and viewType is ignored here. The ordinals from
     * getItemViewType therefore only keep RecyclerView's recycled-view pools apart.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Crea una nuova "riga", ovvero la vista della RecyclerView,
        // e ne crea il ViewHolder.
        View v = ViewInflater.inflate(parent,
                R.layout.fragment_dettagli_lavoro_storia_row, parent, false);
        return new EventViewHolder(v,listener,instanceId);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandedState data = historyData;
        HistoryEvent item = data.events.get(position);
        EventViewHolder viewHolder = (EventViewHolder) holder;
        View rowSupervised = viewHolder.rowSupervised;
        ImageView iconEdit = viewHolder.iconEdit;
        View rowGroup = viewHolder.rowGroup;
        // A failed cast or a null event field stops binding partway. The catch then hides the edit
        // icon so a half-bound row cannot be edited.
        try {
            // This is the default label for the user row. Unsupervised starts and unsupervised
            // pauses without a causal replace it with a causal label.
            int userStrLabel = R.string.dettagli_lavoro_storia_fragment_operatore;
            String userStr = null;
            String notes = null;
            String eventStr = null;
            Causal causalItem = null;
            String quantityStr = null;
            String imeiStr = null;
            // The value -1 means no icon: further down, the image is cleared unless a positive
            // resource id was set here.
            int imageId = -1;
            boolean exceptionalSpecialActivity = false;
            // The value 1 marks rows that may show the edit icon: deliveries, rejections,
            // component uses and component rejections. Even these qualify only when neither the
            // activity details nor the event has a group.
            int showIcon = 0;
            // Event types not listed below keep every local at its default, so their row has no
            // event text, icon, quantity, causal or notes.
            switch (item.type) {
                case ACTUAL_ACTIVITY_START:
                    StartEvent activityStart = (StartEvent) item;
                    if (activityStart.supervised) {
                        eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_start);
                        imageId = R.drawable.ic_storia_play;
                    } else {
                        eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_start_not_supervised);
                        imageId = R.drawable.ic_storia_play_not_supervised;
                        userStrLabel = R.string.dettagli_lavoro_storia_fragment_label_causal_start;
                    }
                    imeiStr = activityStart.imei;
                    break;

                case ACTUAL_ACTIVITY_PAUSE:
                    PauseEvent pauseEvent = (PauseEvent) item;
                    // A pause that carries a causal is displayed as a stop, and one without a
                    // causal as a plain pause. Supervision only picks which text and icon variant
                    // is used.
                    Causal causal = pauseEvent.causal;
                    if (causal == null) {
                        if (pauseEvent.supervised) {
                            eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_pause);
                            imageId = R.drawable.ic_storia_pause;
                        } else {
                            eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_pause_not_supervised);
                            imageId = R.drawable.ic_storia_pause_not_supervised;
                            userStrLabel = R.string.dettagli_lavoro_storia_fragment_label_causal_end;
                        }
                    } else {
                        if (pauseEvent.supervised) {
                            eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_stop);
                            imageId = R.drawable.ic_storia_stop;
                        } else {
                            eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_stop_not_supervised);
                            imageId = R.drawable.ic_storia_stop_not_supervised;
                        }
                        causalItem = causal;
                    }
                    break;

                case ACTUAL_ACTIVITY_REOPENING:
                case ACTUAL_ACTIVITY_AUTO_REOPENING:
                    eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_reopening);
                    imageId = R.drawable.ic_storia_reopening;
                    break;
                case ACTUAL_ACTIVITY_COMPLETION:
                    eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_completion);
                    imageId = R.drawable.ic_storia_completa;
                    break;
                case ACTUAL_ACTIVITY_COMPLETION_REQUEST:
                    eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_completion_request);
                    imageId = R.drawable.ic_storia_closing_request;
                    break;

                case ACTUAL_ACTIVITY_DELIVERY:
                    QuantityEvent deliveryEvent = (QuantityEvent) item;
                    // A negative quantity gets the correction text and the negative icon. Zero and
                    // positive quantities use the normal delivery ones.
                    if (deliveryEvent.quantity.signum() == -1) {
                        eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_delivery_fix);
                        imageId = R.drawable.ic_storia_scaricamento_pezzi_negativo;
                    } else {
                        eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_delivery);
                        imageId = R.drawable.ic_storia_scaricamento_pezzi;
                    }
                    quantityStr = ((ActivityDetails) data.details).getQuantityPrefix() + BigDecimalUtils.formatDecimal(deliveryEvent.quantity, null);
                    // For example, with showQuantity set and no group, the text becomes the
                    // quantity text, then " (", the lowercased counter label, ": ", the formatted
                    // counter quantity and ")".
                    if (this.showQuantity & item.group == null) {
                        quantityStr = quantityStr + " (" + resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_contapezzi).toLowerCase() +
                                ": " + BigDecimalUtils.formatDecimal(deliveryEvent.counterQuantity, null) + ")";
                    }
                    // The edit icon is eligible only when neither the activity details nor this
                    // event belongs to a group.
                    showIcon = ((ActivityDetails) data.details).group == null && item.group == null ? 1 : 0;
                    break;
                case ACTUAL_ACTIVITY_REJECTION:
                    QuantityEvent rejectionEvent = (QuantityEvent) item;
                    if (rejectionEvent.quantity.signum() == -1) {
                        eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_rejection_fix);
                        imageId = R.drawable.ic_storia_scarto_pezzi_negativo;
                    } else {
                        eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_rejection);
                        imageId = R.drawable.ic_storia_scarto_pezzi;
                    }
                    quantityStr = ((ActivityDetails) data.details).getQuantityPrefix() + BigDecimalUtils.formatDecimal(rejectionEvent.quantity, null);
                    causalItem = rejectionEvent.causal;
                    showIcon = ((ActivityDetails) data.details).group == null && item.group == null ? 1 : 0;
                    break;

                case ACTUAL_ACTIVITY_REPORT:
                    eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_report);
                    imageId = R.drawable.ic_storia_report;
                    ReportEvent reportEvent = (ReportEvent) item;
                    imeiStr = reportEvent.imei;
                    // A zero report quantity leaves quantityStr null, which keeps the quantity row
                    // hidden.
                    if (!BigDecimalUtils.isZero(reportEvent.quantity)) {
                        quantityStr = ((ActivityDetails) data.details).getQuantityPrefix() +
                                BigDecimalUtils.formatDecimal(reportEvent.quantity, null);
                    }
                    notes = reportEvent.notes;
                    // This flag drives the visibility of exceptionalActivityView further down.
                    exceptionalSpecialActivity = reportEvent.exceptional;
                    break;
                case QUALITY_CONTROL:
                    QualityControlEvent qualityControlEvent = (QualityControlEvent) item;
                    if (qualityControlEvent.passed) {
                        eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_quality_control_passed);
                        imageId = R.drawable.ic_storia_quality_control_passed;
                    } else {
                        eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_quality_control_failed);
                        imageId = R.drawable.ic_storia_quality_control_failed;
                    }
                    notes = StringUtils.trimOrNull(qualityControlEvent.notes);
                    quantityStr = ((ActivityDetails) data.details).getQuantityPrefix() + BigDecimalUtils.formatDecimal(qualityControlEvent.quantity, null);
                    break;

                case ACTUAL_ACTIVITY_NOTE:
                    eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_actual_activity_notes);
                    imageId = R.drawable.ic_storia_actual_activity_notes;
                    NoteEvent activityNotes = (NoteEvent) item;
                    notes = activityNotes.text;
                    break;

                case ACTUAL_ACTIVITY_USE_COMPONENT:
                    ComponentEvent UseComponentEvent = (ComponentEvent) item;
                    eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_use_component);
                    imageId = R.drawable.ic_storia_use_component;
                    // Component quantities carry the unit symbol, when there is one, instead of
                    // the activity's quantity prefix. For example, unit symbol "kg" and quantity 3
                    // give "kg " followed by the formatted 3.
                    quantityStr = BigDecimalUtils.formatDecimal(UseComponentEvent.quantity, null);
                    if (UseComponentEvent.unit != null)
                        quantityStr = UseComponentEvent.unit.symbol + " " + quantityStr;
                    // The component code goes to the item-used row, not to the user row, despite
                    // the variable's name.
                    userStr = UseComponentEvent.componentCode;
                    showIcon = ((ActivityDetails) data.details).group == null && item.group == null ? 1 : 0;
                    break;

                case ACTUAL_ACTIVITY_REJECT_COMPONENT:
                    ComponentEvent rejectComponentEvent = (ComponentEvent) item;
                    eventStr = resources.getString(R.string.dettagli_lavoro_storia_fragment_evento_reject_component);
                    imageId = R.drawable.ic_storia_reject_component;
                    quantityStr = BigDecimalUtils.formatDecimal(rejectComponentEvent.quantity, null);
                    if (rejectComponentEvent.unit != null)
                        quantityStr = rejectComponentEvent.unit.symbol + " " + quantityStr;
                    userStr = rejectComponentEvent.componentCode;
                    causalItem = rejectComponentEvent.causal;
                    showIcon = ((ActivityDetails) data.details).group == null && item.group == null ? 1 : 0;
                    break;
            }

            // Both branches set the group row's visibility, so a recycled holder never keeps a
            // previous event's group.
            if (item.group == null) {
                rowGroup.setVisibility(View.GONE);
            }
            else {
                viewHolder.groupTV.setText(item.group.description == null ? "" : item.group.description);
                rowGroup.setVisibility(View.VISIBLE);
            }

            String timestampStr;
            // Report rows show the relative date, the duration label and the formatted duration.
            // The supervised marker appears only for a report that has a machine and is not
            // supervised; every other type hides it.
            if (item.type == HistoryEventType.ACTUAL_ACTIVITY_REPORT) {
                String dateStr = DateTimeFormatUtil.formatRelativeDate(0, item.timestamp);
                String durationStr = StringUtils.formatDuration(
                        ((ReportEvent) item).duration);
                String d = resources.getString(R.string.dettagli_lavoro_storia_fragment_durata);
                timestampStr = dateStr + d + durationStr;
                rowSupervised.setVisibility((item.machine!=null & !(((ReportEvent) item).supervised)) ?View.VISIBLE:View.GONE);
            } else if (CompanyEnum.hideHistoryTime(operatorId)) {
                timestampStr = DateTimeFormatUtil.formatRelativeDate(0, item.timestamp);
                rowSupervised.setVisibility(View.GONE);
            } else {
                timestampStr = DateTimeFormatUtil.formatDateTime(0, 2, item.timestamp);
                rowSupervised.setVisibility(View.GONE);
            }

            TextView timestampTV = viewHolder.timestampTV;
            View rowImei = viewHolder.rowImei;
            TextView notesTV = viewHolder.notesTV;
            View rowMachine = viewHolder.rowMachine;
            View rowUser = viewHolder.rowUser;
            View rowEquipments = viewHolder.rowEquipments;
            LinearLayout equipmentsListLayout = viewHolder.equipmentsListLayout;

            timestampTV.setText(timestampStr);
            viewHolder.exceptionalActivityView.setVisibility(exceptionalSpecialActivity ? View.VISIBLE : View.GONE);
            viewHolder.eventTV.setText(eventStr);
            if (item.operator != null) {
                viewHolder.userLabelTV.setText(userStrLabel);
                viewHolder.userTV.setText(item.operator.toString());
                rowUser.setVisibility(View.VISIBLE);
            } else {
                rowUser.setVisibility(View.GONE);
            }
            if (item.machine != null) {
                viewHolder.machineTV.setText((String) item.machine.name);
                rowMachine.setVisibility(View.VISIBLE);
            } else {
                rowMachine.setVisibility(View.GONE);
            }

            View rowCausal = viewHolder.rowCausal;
            if (causalItem != null) {
                rowCausal.setVisibility(View.VISIBLE);
                // The causal text falls back from description to code to the numeric id. For
                // example, a blank description with code "C1" shows "C1", and if both are blank
                // with id 7 it shows "7".
                viewHolder.causalTV.setText(!StringUtils.isBlank((String) causalItem.description) ? (String) causalItem.description
                        : !StringUtils.isBlank((String) causalItem.code) ? (String) causalItem.code : Integer.toString(causalItem.id));
                // The causal's notes become the row's notes. No case sets both notes and a causal,
                // and a causal without notes hides the notes line.
                notes = causalItem.notes;
            } else {
                rowCausal.setVisibility(View.GONE);
            }

            View rowItemUsed = viewHolder.rowItemUsed;
            if (userStr != null) {
                rowItemUsed.setVisibility(View.VISIBLE);
                viewHolder.itemUsedTV.setText(userStr);
            } else {
                rowItemUsed.setVisibility(View.GONE);
            }

            View rowQuantity = viewHolder.rowQuantity;
            if (quantityStr != null) {
                rowQuantity.setVisibility(View.VISIBLE);
                viewHolder.quantityTV.setText(quantityStr);
            } else {
                rowQuantity.setVisibility(View.GONE);
            }

            if (notes != null) {
                notesTV.setText(notes);
                notesTV.setVisibility(View.VISIBLE);
            } else {
                notesTV.setVisibility(View.GONE);
            }

            ImageView imgView = viewHolder.eventIcon;
            // With -1 the bitmap is cleared, so a recycled holder does not keep the previous row's
            // icon.
            if (imageId > 0)
                imgView.setImageResource(imageId);
            else
                imgView.setImageBitmap(null);

            if (imeiStr != null) {
                viewHolder.imeiTV.setText(imeiStr);
                rowImei.setVisibility(View.VISIBLE);
            } else {
                rowImei.setVisibility(View.GONE);
            }

            // For example, under ENABLED_ONLY_OWN, an eligible delivery by operator 5 shows the
            // icon when operatorId is 5. If the event has no operator, the icon stays hidden.
            if (showIcon==1 && (editPermission == VisibilityMode.ENABLED_ALL || (
                            editPermission == VisibilityMode.ENABLED_ONLY_OWN && item.operator != null &&
                                (item.operator.id == operatorId)))) {
                iconEdit.setVisibility(View.VISIBLE);
                // The event is stored as the icon's tag so that it can be retrieved from the
                // clicked view, and the tag is cleared whenever the icon is hidden.
                iconEdit.setTag(item);
            } else {
                iconEdit.setVisibility(View.GONE);
                iconEdit.setTag(null);
            }
            View rowLayout = viewHolder.rowLayout;
            // Rows whose state is 2 have no background, and every other state gets the light red
            // color.
            if (item.state == 2)
                rowLayout.setBackground(null);
            else
                rowLayout.setBackgroundColor(ContextCompat.getColor(MyApplication.appContext, R.color.rosso_chiarissimo));

            // Gestione codici articoli e lotti
            if (item.type == HistoryEventType.ACTUAL_ACTIVITY_START) {
                StartEvent startEvent = (StartEvent) item;
                // Old children are removed only when a new list is built. The list holds one
                // article row followed by one row per serial, so two equipments with 1 and 2
                // serials produce 5 child rows. An empty or null list hides the section.
                if ((startEvent.equipments != null)&&(startEvent.equipments.size()>0)) {
                    equipmentsListLayout.removeAllViews();
                    LayoutInflater inflater = LayoutInflater.from(equipmentsListLayout.getContext());
                    for (EquipmentData equipmentData : startEvent.equipments) {
                        LinearLayout row = (LinearLayout) inflater.inflate(
                                R.layout.fragment_dettagli_lavoro_storia_equipment_code_row, equipmentsListLayout, false);
                        equipmentsListLayout.addView(row);
                        TextView articleCodeTV = (TextView) row.findViewById(R.id.articleCodeTV);
                        articleCodeTV.setText(equipmentData.articleCode);
                        for (String serial : equipmentData.serials) {
                            row = (LinearLayout) inflater.inflate(
                                    R.layout.fragment_dettagli_lavoro_storia_equipment_serial_row, equipmentsListLayout, false);
                            equipmentsListLayout.addView(row);
                            TextView lotCodeTV = (TextView) row.findViewById(R.id.lotCodeTV);
                            lotCodeTV.setText(serial);
                        }
                    }
                    rowEquipments.setVisibility(View.VISIBLE);
                } else {
                    rowEquipments.setVisibility(View.GONE);
                }
            } else {
                rowEquipments.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            iconEdit.setVisibility(View.GONE);
            iconEdit.setTag(null);
            ErrorLogger.saveException(e, true);
        }
    }

    @Override
    public final int getItemCount() {
        // The count is read directly from the shared event list, so it reflects whatever that list
        // holds at the moment RecyclerView asks.
        return historyData.events.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The view type is the ordinal of the event type's row type, so different event types that
        // share a row type also share recycled holders.
        return historyData.events.get(position).type.getRowType().ordinal();
    }

}
