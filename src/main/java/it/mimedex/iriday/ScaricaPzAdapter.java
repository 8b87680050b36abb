/*
 * Binds the rows of a quantity-entry dialog to a shared FormState. Every row is a GroupedItem in
 * the StageCoverage held in model.extra, and the ordinal of its GroupMode is the view type:
 * getItemViewType produces it and onCreateViewHolder turns it back into a layout and holder.
 * onBindViewHolder reads the rest of its data from the same model: the produced quantity in
 * model.state, rejection inputs in model.pickedItems, per-group summaries in model.pickedEquipment
 * and the warning in model.selection. bindQuantity works out the signed, multiplied quantity shown
 * on grouped rows, and the payload overload refreshes only that label when MULTIPLIED_QUANTITY is
 * sent. Edits go back through the watchers and the dialog fragment that are passed to the holders.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.List;

import unnamed.ArticleStageItem;
import unnamed.ChangePayload;
import unnamed.DebugLog;
import unnamed.EntityReference;
import unnamed.EntityType;
import unnamed.FocusRunnable;
import unnamed.FormatConstants;
import unnamed.FormState;
import unnamed.GroupItem;
import unnamed.GroupMode;
import unnamed.GroupSummary;
import unnamed.GroupedItem;
import unnamed.HeaderViewHolder;
import unnamed.HttpResponse;
import unnamed.MultiActionViewHolder;
import unnamed.BigDecimalUtils;
import unnamed.PendingWarning;
import unnamed.ProducedRowViewHolder;
import unnamed.ProductionOrderViewHolder;
import unnamed.ProgressViewHolder;
import unnamed.QuantityItem;
import unnamed.QuantityStatus;
import unnamed.QuantityValue;
import unnamed.QuantityWatcher;
import unnamed.QuizResultHolder;
import unnamed.RejectedRow;
import unnamed.RejectedRowViewHolder;
import unnamed.StageCoverage;
import unnamed.StringUtils;
import unnamed.UiUtils;
import unnamed.WarningViewHolder;

public final class ScaricaPzAdapter extends RecyclerView.Adapter {
    static {
        DebugLog.makeLogTag("ScaricaPzAdapter");
    }

    /**
     * Both colors are resolved once from the application context; bindQuantity uses neroColor for
     * a usable result and rossoColor when the computed value is not usable.
     */
    public final int neroColor;
    public final int rossoColor;

    /**
     * Taken from the activity state's user session; grouped rows read its entity settings to
     * decide whether to show production order and article codes.
     */
    public final UserSession scaricaData;
    public final ArticleStageItem dataSource;
    public final FormState model;
    public final ScaricaPezziDialogFragment quantityListener;
    /**
     * Built around this adapter and handed to every ProductionOrderViewHolder created, so all
     * grouped rows share one instance.
     */
    public final QuizResultHolder quantityWatcher;

    /**
     * When true, grouped rows skip binding the multiplied quantity and multiplier labels; the flag
     * is also passed to each ProductionOrderViewHolder.
     */
    public final boolean showTotals;

    /**
     * One-shot flag: the first bind of the PRODUCED_QUANTITY row requests focus and then clears
     * it, so later rebinds of that row do not take focus again.
     */
    public boolean focusPending;

    public ScaricaPzAdapter(LavoriActivity.LavoriState activityState, ArticleStageItem dataSource, boolean
            showTotals, FormState model, ScaricaPezziDialogFragment quantityListener, boolean
                             focusPending) {
        MyApplication ma = MyApplication.instance;
        neroColor = ContextCompat.getColor(ma, R.color.nero);
        rossoColor = ContextCompat.getColor(ma, R.color.rosso);

        scaricaData = activityState.userSession;
        this.dataSource = dataSource;
        this.showTotals = showTotals;
        this.model = model;
        quantityWatcher = new QuizResultHolder(this);
        this.quantityListener = quantityListener;
        this.focusPending = focusPending;
    }

    @Override
    public final int getItemCount() {
        // model.extra must already hold a StageCoverage when the adapter is queried, otherwise the
        // cast fails; the count is simply the size of its items list.
        return ((StageCoverage) model.extra).items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return ((GroupedItem) ((StageCoverage) model.extra).items.get(position)).mode.ordinal();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int
            position) {
        // unitCode is used by the non-grouped rejected rows and the produced row; grouped rows
        // show their own group's unit code instead.
        StageCoverage coverage = (StageCoverage) model.extra;
        String unitCode = model.unitCode;
        GroupedItem groupedItem = (GroupedItem) coverage.items.get(position);

        switch (groupedItem.mode) {
            case HEADER:
                ((HeaderViewHolder) holder).titleLabel.setText(groupedItem.title);
                break;
            case GROUPED_ARTICLE_STAGE_COLLAPSED:
            case GROUPED_ARTICLE_STAGE_EXPANDED:
                ProductionOrderViewHolder articleHolder = (ProductionOrderViewHolder) holder;
                EntityReference articleSettings = scaricaData.settings.getEntitySettings(EntityType.ARTICLE_STAGES);
                GroupItem group = groupedItem.group;
                int orderId = group.id;
                TextView tvProductionOrder = articleHolder.productionOrderLabel;
                View ivError = articleHolder.errorIcon;
                View flArticle = articleHolder.articleLayout;
                TextView tvTotalRejected = articleHolder.totalRejectedLabel;
                TextView tvArticle = articleHolder.articleSubLabel;
                TextView tvArticleCode = articleHolder.productionOrderSubLabel;
                tvProductionOrder.setText(group.productionOrder);
                // The code line is shown only when the setting is on, the code is not blank and it
                // differs from the name; for example, an order named "A1" with code "A1" hides the
                // parenthesised line.
                if (articleSettings.showProductionOrderCode && !StringUtils.isBlank(groupedItem.group.productionOrderCode)
                        && !groupedItem.group.productionOrderCode.equals(groupedItem.group.productionOrder)) {
                    tvArticleCode.setText("(" + groupedItem.group.productionOrderCode + ")");
                    tvArticleCode.setVisibility(View.VISIBLE);
                } else {
                    tvArticleCode.setVisibility(View.GONE);
                }
                // For groups without an article the whole article block is hidden and its labels
                // are left unbound.
                if (groupedItem.group.withoutArticle)
                    flArticle.setVisibility(View.GONE);
                else {
                    articleHolder.articleLabel.setText(groupedItem.group.article);
                    if (articleSettings.showArticleCode && !StringUtils.isBlank(groupedItem.group.articleCode)
                            && !groupedItem.group.articleCode
                            .equals(groupedItem.group.article)) {
                        tvArticle.setText("(" + groupedItem.group.articleCode + ")");
                        tvArticle.setVisibility(View.VISIBLE);
                    } else {
                        tvArticle.setVisibility(View.GONE);
                    }
                    flArticle.setVisibility(View.VISIBLE);
                }
                articleHolder.stageLabel.setText(groupedItem.group.stage);
                // Progress is shown as completed over total, for example "3 / 10".
                String sCompleted = BigDecimalUtils.formatDecimal(groupedItem.group.completed, null) + " / " +
                        BigDecimalUtils.formatDecimal(groupedItem.group.total, null);
                articleHolder.progressLabel.setText(sCompleted);
                if (!showTotals) {
                    bindQuantity(articleHolder.multipliedProducedLabel, groupedItem.group.multiplier);
                    String sMultiplier = "(x" + BigDecimalUtils.formatDecimal(groupedItem.group.multiplier, null) + ")";
                    articleHolder.multiplierLabel.setText(sMultiplier);
                }
                articleHolder.unitCodeLabel.setText(groupedItem.group.unit.code);
                // Only the last adapter position hides its divider, so the list does not end with
                // a separator line.
                articleHolder.horizontalDivider.setVisibility((position == getItemCount() - 1 ?
                        View.GONE : View.VISIBLE));
                // Per-group entered data is kept in a SparseArray in model.pickedEquipment, keyed
                // by group id; it is null when nothing was entered for this group.
                GroupSummary groupSummary = (GroupSummary) ((SparseArray) model.pickedEquipment).get(orderId);
                // Precondition: the holder's watcher and EditText maps must contain an entry for
                // every rejected row id in coverage.rejectedRows, since each lookup is
                // dereferenced directly.
                if (groupedItem.mode == GroupMode.GROUPED_ARTICLE_STAGE_EXPANDED) {
                    for (Object tv : articleHolder.unitCodeViews)
                        ((TextView) tv).setText(groupedItem.group.unit.code);
                    for (Object row : coverage.rejectedRows) {
                        RejectedRow rejectedRow = (RejectedRow) row;
                        QuantityItem rejected = groupSummary == null ? null :
                                (QuantityItem) groupSummary.rejections.get(rejectedRow.id);
                        String rejectedInput = rejected == null ? null : rejected.input;
                        QuantityWatcher controller = (QuantityWatcher) articleHolder.quantityWatchers.get
                                (rejectedRow.id);
                        EditText et = (EditText) articleHolder.editTexts.get(rejectedRow.id);
                        UiUtils.setEditTextInputType(et,
                                groupedItem.group.unit.inputType, true);
                        // The watcher's group and rejection ids are set before setText because
                        // holders are recycled, so a watcher that reacts to the new text refers to
                        // the row being bound, not to the previous one.
                        controller.groupId = orderId;
                        controller.rejectionId = rejectedRow.id;
                        et.setText(rejectedInput);
                    }
                } else {
                    // Collapsed rows show only the total of the rejections: an unusable total
                    // swaps the label for the error icon (INVISIBLE keeps the label's space), and
                    // a missing summary shows zero.
                    if (groupSummary != null && !groupSummary.total.isUsable()) {
                        tvTotalRejected.setVisibility(View.INVISIBLE);
                        ivError.setVisibility(View.VISIBLE);
                    } else {
                        tvTotalRejected.setVisibility(View.VISIBLE);
                        ivError.setVisibility(View.GONE);
                        String rejectedInput = BigDecimalUtils.formatDecimal((groupSummary != null ?
                                groupSummary.total.value : BigDecimal.ZERO), null);
                        tvTotalRejected.setText(rejectedInput);
                    }
                }
                break;
            case NOT_GROUPED_REJECTED_QUANTITY:
                RejectedRowViewHolder rejectedRowHolder = (RejectedRowViewHolder) holder;
                RejectedRow rejectedRow = groupedItem.rejectedRow;
                // Each non-grouped rejection reads its input from model.pickedItems by rejection
                // id; a missing entry sets the field to null.
                int rejectionId = rejectedRow.id;
                rejectedRowHolder.rejectionLabel.setText(rejectedRow.name);
                rejectedRowHolder.unitCodeLabel.setText(unitCode);
                rejectedRowHolder.quantityWatcher.rejectionId = rejectionId;
                QuantityItem q = (QuantityItem) ((SparseArray) model.pickedItems).get(rejectionId);
                rejectedRowHolder.quantityInput.setText(q != null ? q.input : null);
                // The last rejected row gets the Done action and the others get Next, so the
                // keyboard steps through the rejection fields and ends on the last one;
                // NO_EXTRACT_UI stops the full-screen editor from being used.
                if (position == coverage.lastRejectedPosition)
                    rejectedRowHolder.quantityInput.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo
                            .IME_FLAG_NO_EXTRACT_UI);
                else
                    rejectedRowHolder.quantityInput.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo
                            .IME_FLAG_NO_EXTRACT_UI);
                break;
            case PRODUCED_QUANTITY_WARNING:
                TextView producedWarningLabel = ((WarningViewHolder) holder).warningLabel;
                // The warning row stays in the list but is hidden when model.selection holds no
                // PendingWarning.
                PendingWarning wrn = (PendingWarning) model.selection;
                if (wrn != null) {
                    producedWarningLabel.setText(wrn.message);
                    producedWarningLabel.setVisibility(View.VISIBLE);
                } else {
                    producedWarningLabel.setVisibility(View.GONE);
                }
                break;
            case PRODUCED_QUANTITY:
                ProducedRowViewHolder producedQuantityHolder = (ProducedRowViewHolder) holder;
                TextView tvUnitCode = producedQuantityHolder.unitCodeLabel;
                EditText producedQuantityEt = producedQuantityHolder.quantityInput;
                tvUnitCode.setText(unitCode);
                // model.state must be a QuantityItem; its raw input text is restored rather than a
                // formatted value.
                producedQuantityEt.setText(((QuantityItem) model.state).input);
                // Focus is requested at once and again through a FocusRunnable posted 200 ms
                // later, then the flag is cleared so this happens once.
                if (focusPending) {
                    producedQuantityEt.requestFocus();
                    producedQuantityEt.postDelayed(new FocusRunnable(producedQuantityEt, 2), 200);
                    focusPending = false;
                }
                break;
            case PROGRESS:
                ProgressViewHolder progressHolder = (ProgressViewHolder) holder;
                View flPendingGroup = progressHolder.pendingLayout;
                TextView tvPending = progressHolder.pendingLabel;
                // The pending amount is shown only when the model is editable and the data source
                // is not read-only; it is pending produced plus pending rejected, for example 5 +
                // 2 shows 7.
                if (model.editable && !dataSource.isReadOnly()) {
                    StageCoverage progressByStage = (StageCoverage) model.extra;
                    BigDecimal qtyToBeSaved = progressByStage.pendingProduced.add(progressByStage.pendingRejected);
                    String sPending = BigDecimalUtils.formatDecimal(qtyToBeSaved, null);
                    tvPending.setText(sPending);
                    flPendingGroup.setVisibility(View.VISIBLE);
                    tvPending.setVisibility(View.VISIBLE);
                } else {
                    flPendingGroup.setVisibility(View.GONE);
                    tvPending.setVisibility(View.GONE);
                }
                String sTotRequired = BigDecimalUtils.formatDecimal(((StageCoverage) model.extra).totalRequired, null);
                progressHolder.requiredLabel.setText(sTotRequired);
                String sTotCompleted = BigDecimalUtils.formatDecimal(((StageCoverage) model.extra).totalCompleted, null);
                progressHolder.completedLabel.setText(sTotCompleted);
                break;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
                                 List payloads) {
        // An empty payload list means a full rebind. Otherwise only MULTIPLIED_QUANTITY is
        // handled, by re-running bindQuantity on that row's multiplied label; other payloads
        // change nothing.
        if (payloads.isEmpty())
            onBindViewHolder(holder, position);
        else {
            GroupedItem groupedItem = (GroupedItem) ((StageCoverage) model.extra).items.get(position);
            for (ChangePayload payload : (List<ChangePayload>) payloads) {
                switch (payload) {
                    case MULTIPLIED_QUANTITY:
                        ProductionOrderViewHolder articleHolder = (ProductionOrderViewHolder)
                                holder;
                        bindQuantity(articleHolder.multipliedProducedLabel, groupedItem.group.multiplier);
                        break;
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses getItemViewType, so the view type must be a valid GroupMode ordinal.
        GroupMode rowType = GroupMode.values()[viewType];

        View view;
        int layoutId;
        switch (rowType) {
            case HEADER:
                layoutId = R.layout.dialog_fragment_scarica_pezzi_header_row;
                view = ViewInflater.inflate(parent, layoutId, parent, false);
                return new HeaderViewHolder(view);
            case PRODUCED_QUANTITY_WARNING:
                layoutId = R.layout.dialog_fragment_scarica_pezzi_warning_row;
                view = ViewInflater.inflate(parent, layoutId, parent, false);
                return new WarningViewHolder(view);
            case PRODUCED_QUANTITY:
                layoutId = R.layout.dialog_fragment_scarica_pezzi_produced_row;
                view = ViewInflater.inflate(parent, layoutId, parent, false);
                return new ProducedRowViewHolder(view, model, quantityListener);
            case GROUPED_ARTICLE_STAGE_COLLAPSED:
            case GROUPED_ARTICLE_STAGE_EXPANDED:
                layoutId = R.layout.dialog_fragment_scarica_pezzi_grouped_row;
                view = ViewInflater.inflate(parent, layoutId, parent, false);
                return new ProductionOrderViewHolder(view, rowType, showTotals, model, quantityWatcher,
                        quantityListener);
            case NOT_GROUPED_REJECTED_QUANTITY:
                layoutId = R.layout.dialog_fragment_scarica_pezzi_rejected_row;
                view = ViewInflater.inflate(parent, layoutId, parent, false);
                return new RejectedRowViewHolder(view, model, quantityListener);
            case PROGRESS:
                layoutId = R.layout.dialog_fragment_scarica_pezzi_progress_row;
                view = ViewInflater.inflate(parent, layoutId, parent, false);
                return new ProgressViewHolder(view);
            // The machine row takes its default machine name from model.source when that is set;
            // onBindViewHolder has no MACHINE case, so this row is filled only when its holder is
            // created.
            case MACHINE:
                HttpResponse machineSource = (HttpResponse) model.source;
                String defaultMachine = machineSource != null ? machineSource.name : null;
                layoutId = R.layout.dialog_fragment_scarica_pezzi_machine_row;
                view = ViewInflater.inflate(parent, layoutId, parent, false);
                return new MultiActionViewHolder(view, defaultMachine);
        }
        return null;
    }

    /**
     * Shows "-" in normal black when nothing is produced. In editable mode totalRequired is
     * subtracted first; the difference is multiplied and scaled to 4 decimals, so produced 12,
     * required 10 and multiplier 2.5 give 5.0000, shown with a plus sign.
     */
    public final void bindQuantity(TextView tvQuantity, BigDecimal multiplier) {
        boolean outOfBoundaries = false;
        int textColor = neroColor;
        String sQuantity = "-";

        QuantityItem produced = ((QuantityItem) model.state);
        if (produced.hasValue()) {
            BigDecimal producedQty = produced.value;
            if (model.editable)
                producedQty = producedQty.subtract(((StageCoverage) model.extra).totalRequired);

            // A failure while multiplying or storing the value sets ERRONEUS_LONG, which sends the
            // next check to the red error branch.
            QuantityValue qm = new QuantityValue(false);
            try {
                producedQty = producedQty.multiply(multiplier).setScale
                        (4, FormatConstants.DEFAULT_ROUNDING);
                qm.setValue(producedQty);
            } catch (Exception e) {
                qm.status = QuantityStatus.ERRONEUS_LONG;
            }
            if (!qm.isUsable()) {
                outOfBoundaries = true;
                textColor = rossoColor;
                sQuantity = MyApplication.instance.getString(R.string.scarica_pezzi_dialog_error_max_value);
            } else {
                // Zero and positive values get "+", while negative ones keep the initial "-" and
                // show the absolute value, so -3 is displayed as "- 3".
                sQuantity = (qm.value.signum() >= 0 ? "+" : sQuantity);
                sQuantity += " " + BigDecimalUtils.formatDecimal(qm.value.abs(), null);
            }
        }
        tvQuantity.setText(sQuantity);
        tvQuantity.setTextColor(textColor);
        // The typeface is derived from the label's current one so that only the style changes:
        // bold for an error and normal otherwise, which also undoes bold left on a recycled view.
        tvQuantity.setTypeface(Typeface.create(tvQuantity.getTypeface(), (outOfBoundaries ?
                Typeface.BOLD : Typeface.NORMAL)));
    }
}
