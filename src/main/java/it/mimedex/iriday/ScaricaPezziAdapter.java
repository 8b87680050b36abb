/*
 * Feeds the rows of a RecyclerView dialog that records produced and rejected piece quantities for
 * an article stage or a group of stages. Each row in coverageState.model.rows has a
 * ScaricaPezziRowType, and its ordinal is the view type. onCreateViewHolder decodes that ordinal,
 * inflates the matching layout and wires text watchers that share coverageState and changeTracker,
 * so user edits land in the same state that onBindViewHolder reads back. Binding fills labels,
 * totals, warnings and saved inputs from CoverageState. A MULTIPLIED_QUANTITY payload refreshes
 * only the multiplied produced text through setQuantityText. coverageState and the other fields
 * must be set before the adapter is attached, because every callback reads them.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import unnamed.UiUtils;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import unnamed.EntityType;
import unnamed.BigDecimalUtils;
import unnamed.CoverageState;
import unnamed.ParseResult;
import unnamed.GroupKey;
import unnamed.GroupedArticleStage;
import unnamed.GroupedRowViewHolder;
import unnamed.HeaderRowViewHolder;
import unnamed.DebugLog;
import unnamed.MachineRowViewHolder;
import unnamed.ProducedQuantityWatcher;
import unnamed.ProductionOrder;
import unnamed.ProgressRowViewHolder;
import unnamed.QuantityMessage;
import unnamed.QuantityValue;
import unnamed.RejectedQuantityWatcher;
import unnamed.RejectedRowViewHolder;
import unnamed.ArticleStageModel;
import unnamed.HeadCoverage;
import unnamed.ListRow;
import unnamed.RejectedCausal;
import unnamed.ScaricaPezziPayload;
import unnamed.ScaricaPezziRowType;
import unnamed.SearchRowViewHolder;
import unnamed.StageRejectedQuantityWatcher;
import unnamed.StringUtils;
import unnamed.ViewInflater;
import unnamed.ViewParams;
import unnamed.WarningRowViewHolder;

public final class ScaricaPezziAdapter extends RecyclerView.Adapter {

    static {
        DebugLog.makeLogTag("ScaricaPzAdapter");
    }

    /**
     * Passed to every watcher and grouped-row holder as their dialog, so edits are reported to it.
     */
    public ScaricaPezziDialog changeTracker;
    /**
     * The single source of row data and user input. Watchers created in onCreateViewHolder write
     * into this same object, and bind reads from it.
     */
    public CoverageState coverageState;
    public Session session;
    public ProductionOrder productionOrder;
    /**
     * Only isGroup() is consulted, to hide the counter on group rows.
     */
    public GroupKey articleStageKey;
    public boolean isRevision;
    public boolean isFirstCreation;
    /**
     * Normal colour used by setQuantityText. errorColor replaces it when the multiplied value is
     * invalid.
     */
    public int textColor;
    public int errorColor;
    /**
     * Read both when grouped holders are created, to hide the multiplied views, and when they are
     * bound, to skip filling them.
     */
    public boolean showDetails;

    // Se true, al prossimo bind della riga della quantità prodotta l'EditText riceve il focus.
    public boolean focusPending;

    @Override
    public final int getItemCount() {
        // Nothing is shown until the load has ended.
        return coverageState.model != null ? coverageState.model.rows.size() : 0;
    }

    @Override
    public final int getItemViewType(final int position) {
        // Requires a loaded model, which holds because getItemCount returns 0 until the model
        // exists. onCreateViewHolder maps the ordinal back with values()[viewType].
        return coverageState.model.rows.get(position).type.ordinal();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {

        // Local aliases of the shared state for this bind.
        final CoverageState m = coverageState;
        final ArticleStageModel listModel = m.model;
        final ListRow row = listModel.rows.get(position);
        final String unitCode = m.unitCode;

        switch (row.type) {

            case HEADER: {

                ((HeaderRowViewHolder) holder1).textView.setText(row.label);

                break;
            }

            case PROGRESS: {

                ProgressRowViewHolder holder = (ProgressRowViewHolder) holder1;

                View counterLabelTV = holder.counterLabelView;
                TextView counterTV = holder.counterView;
                // The counter appears only in counter-input mode and never for group rows. It
                // shows produced plus rejected pieces; for example, 100 + 5 shows 105.
                if (m.cumulative && !articleStageKey.isGroup()) {
                    counterTV.setText(BigDecimalUtils.formatDecimal(listModel.producedTotal.add(listModel.rejectedTotal), null));
                    counterLabelTV.setVisibility(View.VISIBLE);
                    counterTV.setVisibility(View.VISIBLE);
                }
                else {
                    counterLabelTV.setVisibility(View.GONE);
                    counterTV.setVisibility(View.GONE);
                }

                // Produced so far on the left, and remaining quantity as the target.
                holder.progressView.setText(BigDecimalUtils.formatDecimal(listModel.producedTotal, null));

                holder.targetView.setText(BigDecimalUtils.formatDecimal(listModel.remainingQuantity, null));

                break;
            }

            case PRODUCED_QUANTITY_WARNING: {

                TextView textTV = ((WarningRowViewHolder) holder1).textView;
                // With no warning the text is hidden, so a recycled row never keeps an old
                // message.
                QuantityMessage warning = (QuantityMessage) m.warning;
                if (warning != null) {
                    textTV.setText(warning.message);
                    textTV.setVisibility(View.VISIBLE);
                }
                else
                    textTV.setVisibility(View.GONE);

                break;
            }

            case NOT_GROUPED_REJECTED_QUANTITY: {

                RejectedRowViewHolder holder = (RejectedRowViewHolder) holder1;

                RejectedCausal rejectedModel = row.causal;

                int causalId = rejectedModel.id;
                String causalDescription = rejectedModel.text;

                holder.labelView.setText(causalDescription);
                holder.unitCodeView.setText(unitCode);

                // One watcher lives per holder, and holders are recycled across causal rows. It is
                // pointed at this row's causal before setText below, because setText fires
                // TextWatcher callbacks and they must update the right causal.
                holder.quantityWatcher.causalId = causalId;

                // rejectedQuantities is keyed by causal id. A causal with no entry binds null,
                // which empties the field.
                QuantityValue quantityModel = (QuantityValue) ((SparseArray) m.rejectedQuantities).get(causalId);
                holder.quantityEditText.setText(quantityModel != null ? quantityModel.input : null);

                // The last row's keyboard shows Done and every other row's shows Next, so the
                // keyboard steps through the causal fields and finishes on the last one.
                if (position == listModel.lastRowIndex)
                    holder.quantityEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
                else
                    holder.quantityEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);

                break;
            }

            case PRODUCED_QUANTITY: {

                SearchRowViewHolder holder = (SearchRowViewHolder) holder1;

                holder.labelView.setText(unitCode);

                // m.progress holds the produced-quantity input. When it is null the field is
                // cleared.
                QuantityValue quantityModel = (QuantityValue) m.progress;
                holder.inputView.setText(quantityModel != null ? quantityModel.input : null);

                // The flag is cleared after one use, so later rebinds of this row do not steal
                // focus again.
                if (focusPending) {
                    EditText quantityET = holder.inputView;
                    quantityET.requestFocus();
                    // The keyboard is shown 200 ms after the focus request rather than at the same
                    // moment.
                    quantityET.postDelayed(() -> UiUtils.showKeyboard(quantityET), 200L);
                    focusPending = false;
                }

                break;
            }

            case GROUPED_ARTICLE_STAGE_COLLAPSED:
            case GROUPED_ARTICLE_STAGE_EXPANDED: {

                GroupedRowViewHolder holder = (GroupedRowViewHolder) holder1;

                // These view settings decide whether the secondary order and article codes appear.
                ViewParams viewParams = session.settings.getViewParams(EntityType.ARTICLE_STAGES);

                GroupedArticleStage stage = row.groupedStage;
                int stageId = stage.stageId;

                TextView productionOrderLabelTV = holder.productionOrderLabelView;
                TextView productionOrderLabelSubTV = holder.productionOrderSubLabelView;
                View articleLL = holder.articleLayout;
                TextView articleLabelTV = holder.articleLabelView;
                TextView articleLabelSubTV = holder.articleSubLabelView;
                TextView stageLabelTV = holder.stageLabelView;
                TextView progressTV = holder.progressView;
                TextView multipliedProducedTV = holder.multipliedProducedView;
                TextView multiplierTV = holder.multiplierView;
                TextView unitCodeTV = holder.unitCodeView;
                TextView totalRejectedTV = holder.totalRejectedView;
                View errorIV = holder.errorView;

                productionOrderLabelTV.setText(stage.productionOrderCode);

                // The secondary code appears in parentheses only when enabled, non-empty and
                // different from the main code. For example, order "OP1" with model article "ART9"
                // shows "(ART9)", while equal codes hide it.
                if (viewParams.hasProductionOrderSecondary && !TextUtils.isEmpty(stage.productionOrderModelArticleCode) && !stage.productionOrderModelArticleCode.equals(stage.productionOrderCode)) {
                    productionOrderLabelSubTV.setText("(" + stage.productionOrderModelArticleCode + ")");
                    productionOrderLabelSubTV.setVisibility(View.VISIBLE);
                }
                else
                    productionOrderLabelSubTV.setVisibility(View.GONE);

                // When article and order match, the whole article block is hidden instead of
                // repeating the code.
                if (stage.sameArticleAndOrder)
                    articleLL.setVisibility(View.GONE);
                else {
                    articleLabelTV.setText(stage.articleCode);

                    if (viewParams.hasArticleSecondary && !TextUtils.isEmpty(stage.modelArticleCode) && !stage.modelArticleCode.equals(stage.articleCode)) {
                        articleLabelSubTV.setText("(" + stage.modelArticleCode + ")");
                        articleLabelSubTV.setVisibility(View.VISIBLE);
                    }
                    else
                        articleLabelSubTV.setVisibility(View.GONE);

                    articleLL.setVisibility(View.VISIBLE);
                }

                stageLabelTV.setText(stage.description);

                {
                    // Shows total produced over article quantity, for example "40 / 100".
                    progressTV.setText(BigDecimalUtils.formatDecimal(stage.totalProduced, null) + " / " + BigDecimalUtils.formatDecimal(stage.articleQuantity, null));
                }

                // Se showDetails è true, la quantità prodotta (e relativo moltiplicatore) non viene
                // mostrata.
                if (!showDetails) {
                    ScaricaPezziAdapter.this.setQuantityText(multipliedProducedTV, stage.quantityMultiplier);
                    multiplierTV.setText("(x" + BigDecimalUtils.formatDecimal(stage.quantityMultiplier, null) + ")");
                }

                unitCodeTV.setText(stage.unitLabel.textValue);

                // The divider is hidden only on the final row of the list.
                holder.dividerView.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

                // May be null when nothing has been entered for this stage. Both branches below
                // treat null as no rejects.
                HeadCoverage rejectedStageModel = m.headCoverages.get(stageId);

                // Expanded rows refill every causal input, while collapsed rows show only the
                // stage's rejected total.
                if (row.type == ScaricaPezziRowType.GROUPED_ARTICLE_STAGE_EXPANDED) {
                    for (final Object tv : holder.unitCodeViews)
                        ((TextView) tv).setText(stage.unitLabel.textValue);
                    for (final Object causal : listModel.rejectedCausals) {
                        final RejectedCausal rejectedCausalModel = (RejectedCausal) causal;
                        String causalStageRejectedQuantityString;
                        {
                            QuantityValue causalStageRejectedQuantityModel;
                            if (rejectedStageModel != null && (causalStageRejectedQuantityModel = (QuantityValue) rejectedStageModel.rejectedQuantities.get(rejectedCausalModel.id)) != null)
                                causalStageRejectedQuantityString = causalStageRejectedQuantityModel.input;
                            else
                                causalStageRejectedQuantityString = null;
                        }

                        final int causalId = rejectedCausalModel.id;

                        // These maps were filled per causal id in onCreateViewHolder from the same
                        // rejectedCausals list.
                        final StageRejectedQuantityWatcher quantityTW = (StageRejectedQuantityWatcher) holder.quantityWatchers.get(causalId);
                        final EditText quantityET = (EditText) holder.quantityEditTexts.get(causalId);

                        // The input type is reapplied on every bind from this stage's unit flag,
                        // because a recycled holder may have served a stage with another unit.
                        UiUtils.setEditTextInputType(quantityET, stage.unitLabel.flag, true);

                        // The watcher is retargeted to this stage and causal before setText, so
                        // the callbacks that setText fires update the right entry.
                        quantityTW.stageId = stageId;
                        quantityTW.causalId = causalId;

                        quantityET.setText(causalStageRejectedQuantityString);
                    }
                }
                else {
                    // No entries show 0, and a valid total shows its value. An invalid total hides
                    // the number and shows the error icon instead.
                    if (rejectedStageModel == null || rejectedStageModel.total.isValid()) {

                        totalRejectedTV.setVisibility(View.VISIBLE);
                        errorIV.setVisibility(View.GONE);

                        totalRejectedTV.setText(BigDecimalUtils.formatDecimal(rejectedStageModel != null ? rejectedStageModel.total.value : BigDecimal.ZERO, null));
                    }
                    else {
                        // INVISIBLE, unlike GONE, keeps the total's space so the row layout does
                        // not shift.
                        totalRejectedTV.setVisibility(View.INVISIBLE);
                        errorIV.setVisibility(View.VISIBLE);
                    }
                }

                break;
            }

            default:

                break;
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, final List payloads) {

        // A non-empty payload list updates only the named parts and leaves the row's EditTexts
        // untouched. An empty list falls back to the full bind.
        if (!payloads.isEmpty()) {

            final ListRow row = coverageState.model.rows.get(position);

            for (final Object o: payloads) {
                switch ((ScaricaPezziPayload) o) {
                    // Only the multiplied produced text is recomputed from the current produced
                    // input. Any other payload value is ignored.
                    case MULTIPLIED_QUANTITY: {
                        setQuantityText(((GroupedRowViewHolder) holder).multipliedProducedView, row.groupedStage.quantityMultiplier);
                        break;
                    }
                }
            }

        }
        else
            onBindViewHolder(holder, position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final ScaricaPezziDialog c = changeTracker;
        final CoverageState m = coverageState;

        // Reverses the ordinal used in getItemViewType.
        switch (ScaricaPezziRowType.values()[viewType]) {

            case MACHINE: {

                // The machine name is set once here. onBindViewHolder has no MACHINE case, so
                // binding never changes it.
                final View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_scarica_pezzi_machine_row, parent, false);
                final MachineInfo machine = m.machine;
                final String machineCode = machine != null ? machine.name : null;
                final MachineRowViewHolder holder = new MachineRowViewHolder(view);
                ((TextView) view.findViewById(R.id.machineCodeTV)).setText(machineCode);

                return holder;
            }

            case HEADER: {

                final View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_scarica_pezzi_header_row, parent, false);
                final HeaderRowViewHolder holder = new HeaderRowViewHolder(view);
                // The header layout's root view is itself the TextView.
                holder.textView = (TextView) view;

                return holder;
            }

            case PROGRESS: {

                final View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_scarica_pezzi_progress_row, parent, false);
                final ProgressRowViewHolder holder = new ProgressRowViewHolder(view);
                holder.counterLabelView = view.findViewById(R.id.counterLabelTV);
                holder.counterView = view.findViewById(R.id.counterTV);
                holder.progressView = view.findViewById(R.id.progressTV);
                holder.targetView = view.findViewById(R.id.targetTV);

                return holder;
            }

            case PRODUCED_QUANTITY_WARNING: {

                final View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_scarica_pezzi_warning_row, parent, false);
                final WarningRowViewHolder holder = new WarningRowViewHolder(view);
                holder.textView = view.findViewById(R.id.textTV);

                return holder;
            }

            case NOT_GROUPED_REJECTED_QUANTITY: {

                final View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_scarica_pezzi_rejected_row, parent, false);
                final RejectedRowViewHolder holder = new RejectedRowViewHolder(view);
                holder.labelView = view.findViewById(R.id.labelTV);
                holder.unitCodeView = view.findViewById(R.id.unitCodeTV);
                final EditText quantityET = view.findViewById(R.id.quantityET);
                holder.quantityEditText = quantityET;
                UiUtils.setEditTextInputType(quantityET, m.wholeNumbers, true);
                // A single watcher per holder, whose causal id is assigned on each bind.
                final RejectedQuantityWatcher quantityTW = new RejectedQuantityWatcher();
                quantityTW.editText = quantityET;
                quantityTW.model = m;
                quantityTW.dialog = c;
                holder.quantityWatcher = quantityTW;
                quantityET.addTextChangedListener(quantityTW);

                return holder;
            }

            case PRODUCED_QUANTITY: {

                final View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_scarica_pezzi_produced_row, parent, false);
                final SearchRowViewHolder holder = new SearchRowViewHolder(view);
                holder.labelView = view.findViewById(R.id.unitCodeTV);
                final EditText quantityET = view.findViewById(R.id.quantityET);
                holder.inputView = quantityET;
                UiUtils.setEditTextInputType(quantityET, m.wholeNumbers, !m.cumulative);
                // Unlike the rejected watcher it is not stored in the holder, because it needs no
                // per-row target on bind.
                final ProducedQuantityWatcher quantityTW = new ProducedQuantityWatcher();
                quantityTW.editText = quantityET;
                quantityTW.model = m;
                quantityTW.dialog = c;
                quantityET.addTextChangedListener(quantityTW);

                return holder;
            }

            case GROUPED_ARTICLE_STAGE_COLLAPSED:
            case GROUPED_ARTICLE_STAGE_EXPANDED: {

                final View view = ViewInflater.inflate(parent, R.layout.dialog_fragment_scarica_pezzi_grouped_row, parent, false);

                // Captured at creation. Holders created earlier keep the visibility chosen then.
                final boolean showDetails = ScaricaPezziAdapter.this.showDetails;
                final ProductionOrder productionOrder = ScaricaPezziAdapter.this.productionOrder;

                final GroupedRowViewHolder holder = new GroupedRowViewHolder(view);

                holder.quantityEditTexts = new SparseArray<>();
                holder.unitCodeViews = new ArrayList<>();
                holder.quantityWatchers = new SparseArray<>();
                holder.productionOrder = productionOrder;
                holder.dialog = c;

                holder.productionOrderLabelView = view.findViewById(R.id.productionOrderLabelTV);
                holder.productionOrderSubLabelView = view.findViewById(R.id.productionOrderLabelSubTV);
                holder.articleLayout = view.findViewById(R.id.articleLL);
                holder.articleLabelView = view.findViewById(R.id.articleLabelTV);
                holder.articleSubLabelView = view.findViewById(R.id.articleLabelSubTV);
                holder.stageLabelView = view.findViewById(R.id.stageLabelTV);
                holder.progressView = view.findViewById(R.id.progressTV);
                final View rejectedQuantityLL = view.findViewById(R.id.rejectedQuantityLL);
                holder.totalRejectedView = view.findViewById(R.id.totalRejectedTV);
                holder.errorView = view.findViewById(R.id.errorIV);
                final LinearLayout causalsLL = view.findViewById(R.id.causalsLL);
                holder.causalsLayout = causalsLL;
                holder.unitCodeView = view.findViewById(R.id.unitCodeTV);
                holder.multipliedProducedView = view.findViewById(R.id.multipliedProducedTV);
                holder.multiplierView = view.findViewById(R.id.multiplierTV);

                if (showDetails) {
                    holder.multipliedProducedView.setVisibility(View.GONE);
                    holder.multiplierView.setVisibility(View.GONE);
                }

                holder.dividerView = view.findViewById(R.id.horizontal_divider);

                final ArrayList causals = m.model.rejectedCausals;
                // The rejected-quantity control is clickable only when at least one causal exists.
                // Otherwise it is hidden and the guideline moves from 45% to 60% of the width to
                // give the rest of the row more room.
                boolean showRejectedQuantityButton = causals != null && !causals.isEmpty();

                final LayoutInflater inflater = LayoutInflater.from(view.getContext());

                if (showRejectedQuantityButton) {
                    rejectedQuantityLL.setOnClickListener(holder);
                    ((Guideline) view.findViewById(R.id.vertical_guideline_1)).setGuidelinePercent(0.45F);
                }
                else {
                    rejectedQuantityLL.setVisibility(View.GONE);
                    ((Guideline) view.findViewById(R.id.vertical_guideline_1)).setGuidelinePercent(0.6F);
                }

                // The collapsed and expanded variants are different view types, so a holder never
                // switches between them and the causal input rows are built only once, here.
                switch (ScaricaPezziRowType.values()[viewType]) {
                    case GROUPED_ARTICLE_STAGE_COLLAPSED: {
                        view.findViewById(R.id.causalsConnectorView).setVisibility(View.GONE);
                        causalsLL.setVisibility(View.GONE);
                        break;
                    }
                    case GROUPED_ARTICLE_STAGE_EXPANDED: {
                        for (int i = 0; i < causals.size(); i++) {
                            RejectedCausal causalModel = (RejectedCausal) causals.get(i);
                            // Inflated against causalsLayout without attaching, to get its layout
                            // parameters, then added explicitly.
                            final LinearLayout causalRowView = (LinearLayout) inflater.inflate(R.layout.dialog_fragment_scarica_pezzi_grouped_rejected_row, holder.causalsLayout, false);
                            causalsLL.addView(causalRowView);
                            ((TextView) causalRowView.findViewById(R.id.labelTV)).setText(causalModel.text);
                            holder.unitCodeViews.add((TextView) causalRowView.findViewById(R.id.unitCodeTV));

                            final int causalId = causalModel.id;

                            final EditText quantityET = causalRowView.findViewById(R.id.quantityET);
                            // Every causal watcher in the row shares the row's total and error
                            // views, so an edit to any causal can refresh the stage total.
                            final TextView totalRejectedQuantityTV = holder.totalRejectedView;
                            final View errorIconView = holder.errorView;
                            final StageRejectedQuantityWatcher quantityTW = new StageRejectedQuantityWatcher();
                            quantityTW.editText = quantityET;
                            quantityTW.model = m;
                            quantityTW.dialog = c;
                            quantityTW.totalRejectedView = totalRejectedQuantityTV;
                            quantityTW.errorView = errorIconView;
                            holder.quantityWatchers.put(causalId, quantityTW);
                            holder.quantityEditTexts.put(causalId, quantityET);
                            quantityET.addTextChangedListener(quantityTW);

                            // Only the last causal field gets Done, and the others keep the
                            // layout's IME options.
                            if (i == causals.size() - 1)
                                quantityET.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
                        }
                        view.findViewById(R.id.causalsConnectorView).setVisibility(View.VISIBLE);
                        causalsLL.setVisibility(View.VISIBLE);
                        break;
                    }
                }

                return holder;
            }

            default: {
                // An unhandled view type yields no holder.
                return null;
            }
        }
    }

    /**
     * Writes the signed change in produced quantity, scaled by quantity, into textView. In
     * cumulative mode the input is a counter reading, so producedTotal is subtracted first. For
     * example, input 150 with total 100 and multiplier 2 gives 100.0000, shown as "+ " followed by
     * the formatted 100. Without cumulative mode, input 30 with multiplier 0.5 gives 15.0000.
     * Cumulative input 80 with total 100 gives "- 20", and zero shows "+". When the input is
     * missing or invalid the text is just "-".
     */
    public final void setQuantityText(final TextView textView, final BigDecimal quantity) {
        final CoverageState m = coverageState;
        String text = "-";
        // Defaults are reset on every call, so a recycled view that showed the error returns to
        // normal colour and style.
        int foregroundColor = textColor;
        int typefaceStyle = Typeface.NORMAL;
        final QuantityValue producedQuantity = (QuantityValue) m.progress;
        if (producedQuantity != null && producedQuantity.isValid()) {
            BigDecimal quantityValue = ((QuantityValue) m.progress).value;
            if (m.cumulative)
                quantityValue = quantityValue.subtract(m.model.producedTotal);
            final QuantityValue multipliedQuantityModel = new QuantityValue(false);
            try {
                // The product is rounded to 4 decimals with HALF_UP before being stored. Any
                // exception marks the status ERRONEUS_LONG instead.
                multipliedQuantityModel.setValue(quantityValue.multiply(quantity).setScale(4, RoundingMode.HALF_UP));
            }
            catch (Exception e) {
                multipliedQuantityModel.status = ParseResult.ERRONEUS_LONG;
            }
            if (multipliedQuantityModel.isValid()) {
                text = multipliedQuantityModel.value.signum() >= 0 ? "+" : "-";
                text += " " + BigDecimalUtils.formatDecimal(multipliedQuantityModel.value.abs(), null);
            }
            else {
                text = MyApplication.appContext.getString(R.string.scarica_pezzi_dialog_error_max_value);
                foregroundColor = errorColor;
                typefaceStyle = Typeface.BOLD;
            }
        }
        textView.setText(text);
        textView.setTextColor(foregroundColor);
        // The style is derived from the current typeface, which keeps its family and switches only
        // between normal and bold.
        textView.setTypeface(Typeface.create(textView.getTypeface(), typefaceStyle));
    }

    /** Rebinds every row (the load ended). */
    public final void d() {
        notifyDataSetChanged();
    }

    /** Redraws the quantity warning row at the given position. */
    public final void notifyWarningChanged(final int position) {
        notifyItemChanged(position);
    }
}
