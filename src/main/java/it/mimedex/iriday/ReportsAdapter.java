/*
 * Shows one card per ActualActivity in state.activities, with one of two layouts depending on
 * whether the activity's stage is a group. onCreateViewHolder inflates a single row layout and,
 * based on the view type, company mode and settings, fixes which rows exist, wiring every
 * clickable part to the holder. bindRow fills the values, marking absent values with a shared
 * placeholder text coloured as merely empty or as missing. It shows the edit buttons only for open
 * reports. A bind with a SUPERVISION payload refreshes just the supervised checkbox.
 */
package it.mimedex.iriday;

import unnamed.BitmapUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.ActualActivity;
import unnamed.ActualActivity.ArticleItem;
import unnamed.BigDecimalUtils;
import unnamed.ActualActivity.ArticleStageItem;
import unnamed.DebugLog;
import unnamed.ActualActivity.MachineItem;
import unnamed.ReportPayload;
import unnamed.ReportRowHolder;
import unnamed.ActualActivity.OrderItem;
import unnamed.StringUtils;
import unnamed.CompanyEnum;
import unnamed.CompanyResources;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import unnamed.ViewInflater;

/**
 * Row positions map one to one onto state.activities, so the adapter must be notified whenever
 * that list changes.
 */
public final class ReportsAdapter extends RecyclerView.Adapter {
    public LavoriActivity.LavoriState state;
    public ReportsFragment fragment;
    public ReportRowListener rowListener;
    public Activity activity;
    /**
     * The same placeholder text stands in for every absent value. Only its colour, emptyValueColor
     * or missingValueColor, shows whether the value was optional or expected.
     */
    public String missingValueText;
    public int valueColor;
    public int emptyValueColor;
    public int missingValueColor;
    /**
     * A string resource for the custom-id label, set once on each row at creation.
     */
    public int customIdLabelRes;

    static {
        DebugLog.makeLogTag("ReportsAdapter");
    }

    /** View types of the rows: a stage report or a stage-group report. */
    public enum RowType { NORMAL, ARTICLE_STAGE_GROUP }

    /**
     * The activity must be a LavoriActivity, since the row listener is built from it by a cast.
     * Strings and colours are resolved once here rather than on every bind.
     */
    public ReportsAdapter(Activity activity, LavoriActivity.LavoriState state, ReportsFragment fragment) {
        this.activity = activity;
        this.state = state;
        this.fragment = fragment;
        rowListener = new ReportRowListener((LavoriActivity) activity);
        missingValueText = activity.getString(R.string.reports_fragment_missing_value);
        valueColor = ContextCompat.getColor(activity, R.color.reports_fragment_value);
        emptyValueColor = ContextCompat.getColor(activity, R.color.reports_fragment_empty_value);
        missingValueColor = ContextCompat.getColor(activity, R.color.reports_fragment_missing_value);
        customIdLabelRes = CompanyResources.getTitleStringResId();
    }

    /** The reports list changed: every row is bound again. */
    public final void refreshRows() {
        notifyDataSetChanged();
    }

    /**
     * A checked box shows its image fully opaque on the full background. An unchecked one hides
     * the image with alpha 0, so only the outline background shows.
     */
    public static void setChecked(ImageView imageView, boolean checked) {
        if (checked) {
            imageView.setAlpha(255);
            imageView.setBackgroundResource(R.drawable.selector_report_checkbox_full);
            return;
        }
        imageView.setAlpha(0);
        imageView.setBackgroundResource(R.drawable.selector_report_checkbox_outline);
    }

    @Override
    public final int getItemCount() {
        return this.state.activities.size();
    }

    @Override
    public final int getItemViewType(int i) {
        // Returns an ordinal: a group stage gives ARTICLE_STAGE_GROUP (1) and any other gives
        // NORMAL (0). onCreateViewHolder and bindRow turn it back with RowType.values(), so the
        // enum order must not change.
        return (((ActualActivity) this.state.activities.get(i)).stage.isGroup ? RowType.ARTICLE_STAGE_GROUP : RowType.NORMAL).ordinal();
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, int i) {
        bindRow((ReportRowHolder) viewHolder, i);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, int i, List list) {
        ReportRowHolder rowHolder = (ReportRowHolder) viewHolder;
        // An empty payload list means a full rebind, as in the two-argument overload.
        if (!list.isEmpty()) {
            // Partial update: only the payloads listed are refreshed
            ActualActivity supervisionState = (ActualActivity) this.state.activities.get(i);
            for (ReportPayload payload : (List<ReportPayload>) list) {
                switch (payload) {
                    case SUPERVISION:
                        setChecked(rowHolder.supervisedCheck, supervisionState.isSupervised);
                        break;
                    // Any other payload is ignored, and the rest of the row keeps its earlier
                    // values.
                    default:
                        break;
                }
            }
            return;
        }
        bindRow(rowHolder, i);
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // One layout serves both row types; the type only decides which of its rows stay visible.
        View view = ViewInflater.inflate(viewGroup, R.layout.fragment_reports_row, viewGroup, false);
        RowType rowType = RowType.values()[i];
        ReportRowListener listener = this.rowListener;
        Session session = this.state.session;
        // True for one particular company in CompanyEnum. It hides the article stage row of normal
        // rows and relabels the article row.
        boolean mouldMode = CompanyEnum.EUROSTAMPI.isThisCompany();
        boolean enableArticleStageCompletion = session.settings.viewParamsDeferred.enableArticleStageCompletion;
        int customIdLabelRes = this.customIdLabelRes;
        // The holder receives the view type, which bindRow later reads from holder.itemViewType to
        // choose its branch.
        ReportRowHolder holder = new ReportRowHolder(view, i);
        View mainLayout = view.findViewById(R.id.mainLL);
        holder.mainLayout = mainLayout;
        // The holder is the click and long-click listener for the row and for each edit button,
        // and it forwards through the ReportRowListener set below.
        mainLayout.setOnClickListener(holder);
        mainLayout.setOnLongClickListener(holder);
        holder.imageLayout = view.findViewById(R.id.imageLL);
        holder.articleImage = (ImageView) view.findViewById(R.id.imageIV);
        holder.articleStageText = (TextView) view.findViewById(R.id.articleStageTV);
        holder.machineRow = (TableRow) view.findViewById(R.id.machineTR);
        holder.machineText = (TextView) view.findViewById(R.id.machineTV);
        holder.supervisedRow = (TableRow) view.findViewById(R.id.supervisedTR);
        holder.supervisedCheck = (ImageView) view.findViewById(R.id.supervisedIV);
        holder.supervisedCheck.setOnClickListener(holder);
        holder.durationText = (TextView) view.findViewById(R.id.durationTV);
        holder.editMachineButton = (ImageView) view.findViewById(R.id.editMachineIV);
        holder.editMachineButton.setOnClickListener(holder);
        holder.editDurationButton = (ImageView) view.findViewById(R.id.editDurationIV);
        holder.editDurationButton.setOnClickListener(holder);
        holder.notEditableIcon = (ImageView) view.findViewById(R.id.notEditableIV);
        holder.listener = listener;
        holder.customIdRow = view.findViewById(R.id.customIdTR);
        ((TextView) view.findViewById(R.id.customIdLabelTV)).setText(customIdLabelRes);
        holder.editCustomIdButton = (ImageView) view.findViewById(R.id.editCustomIdIV);
        holder.editCustomIdButton.setOnClickListener(holder);
        holder.customIdText = (TextView) view.findViewById(R.id.customIdTV);
        holder.quantityRow = view.findViewById(R.id.quantityTR);
        holder.quantityLabel = (TextView) view.findViewById(R.id.quantityLabelTV);
        holder.quantityText = (TextView) view.findViewById(R.id.quantityTV);
        holder.editQuantityButton = (ImageView) view.findViewById(R.id.editQuantityIV);
        holder.editQuantityButton.setOnClickListener(holder);
        // When stage completion is disabled, completionCheck stays null and the whole row is
        // hidden; bindRow checks both the setting and null before using it.
        if (enableArticleStageCompletion) {
            TableRow completionRow = (TableRow) view.findViewById(R.id.completionTR);
            holder.completionCheck = (ImageView) view.findViewById(R.id.completionIV);
            holder.completionCheck.setOnClickListener(holder);
        } else {
            view.findViewById(R.id.completionTR).setVisibility(View.GONE);
        }
        holder.noteText = (TextView) view.findViewById(R.id.noteTV);
        holder.editNoteButton = (ImageView) view.findViewById(R.id.editNoteIV);
        holder.editNoteButton.setOnClickListener(holder);
        holder.customerRow = view.findViewById(R.id.customerTR);
        holder.customerText = (TextView) view.findViewById(R.id.customerTV);
        View articleStageRow = view.findViewById(R.id.articleStageTR);
        // Normal rows show production order and article rows. Group rows show only the stage-group
        // row, and they never bind the production order or article text views.
        switch (rowType) {
            case NORMAL:
                holder.productionOrderText = (TextView) view.findViewById(R.id.productionOrderTV);
                holder.articleText = (TextView) view.findViewById(R.id.articleTV);
                view.findViewById(R.id.productionOrderTR).setVisibility(View.VISIBLE);
                view.findViewById(R.id.articleTR).setVisibility(View.VISIBLE);
                view.findViewById(R.id.articleStageGroupTR).setVisibility(View.GONE);
                articleStageRow.setVisibility(mouldMode ? View.GONE : View.VISIBLE);
                break;
            case ARTICLE_STAGE_GROUP:
                holder.articleStageGroupText = (TextView) view.findViewById(R.id.articleStageGroupTV);
                view.findViewById(R.id.productionOrderTR).setVisibility(View.GONE);
                view.findViewById(R.id.articleTR).setVisibility(View.GONE);
                view.findViewById(R.id.articleStageGroupTR).setVisibility(View.VISIBLE);
                articleStageRow.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        if (mouldMode) {
            ((TextView) view.findViewById(R.id.articleLabelTV)).setText(R.string.reports_fragment_scheda_stampo);
        }
        return holder;
    }

    public final void bindRow(ReportRowHolder holder, int position) {
        int missingValueColor = this.missingValueColor;
        int emptyValueColor = this.emptyValueColor;
        String missingValueText = this.missingValueText;
        int valueColor = this.valueColor;
        LavoriActivity.LavoriState state = this.state;
        ActualActivity report = (ActualActivity) state.activities.get(position);
        // The type comes from the holder, not from the report, so it is the one chosen when the
        // view was created.
        RowType rowType = RowType.values()[holder.itemViewType];
        View mainLayout = holder.mainLayout;
        // The row cannot be clicked while the shared state is refreshing.
        mainLayout.setEnabled(!state.refreshing);
        holder.imageLayout.setVisibility(state.session.settings.viewParamsDeferred.showArticleImage ? View.VISIBLE : View.GONE);
        // An open report gets the edit-mode colour. When some item is selected, every other row
        // gets the plain background. With no selection, each row uses the report_row_background
        // drawable.
        if (report.open) {
            mainLayout.setBackgroundColor(ContextCompat.getColor(MyApplication.appContext, R.color.reports_fragment_row_edit_mode_background));
        } else if (state.getSelectedItem() != null) {
            mainLayout.setBackgroundColor(ContextCompat.getColor(MyApplication.appContext, R.color.reports_fragment_background));
        } else {
            mainLayout.setBackgroundResource(R.drawable.report_row_background);
        }
        switch (rowType) {
            case NORMAL: {
                if (state.session.settings.viewParamsDeferred.showContactName) {
                    // Each contact of the production order is listed once
                    HashSet seenContacts = new HashSet<>();
                    StringBuilder builder = new StringBuilder();
                    ArrayList contacts = report.stage.article.productionOrder.orders;
                    int size = contacts.size();
                    int index = 0;
                    boolean first = true;
                    // Contacts are joined in list order and any repeat is skipped. Orders for
                    // contacts A, B and A give "A, B".
                    while (index < size) {
                        OrderItem contactLink = (OrderItem) contacts.get(index);
                        index++;
                        if (!seenContacts.contains(contactLink.contact.id)) {
                            seenContacts.add(contactLink.contact.id);
                            if (!first) {
                                builder.append(", ");
                            } else {
                                first = false;
                            }
                            builder.append(contactLink.contact.name);
                        }
                    }
                    holder.customerText.setText(builder.toString());
                    holder.customerRow.setVisibility(View.VISIBLE);
                } else {
                    holder.customerRow.setVisibility(View.GONE);
                }
                holder.productionOrderText.setText(report.stage.article.productionOrder.code);
                holder.articleText.setText(report.stage.article.code);
                // Image views are filled only when images are enabled, the same setting that hides
                // the image area above.
                if (state.session.settings.viewParamsDeferred.showArticleImage) {
                    Bitmap image = report.stage.article.image;
                    if (image != null) {
                        holder.articleImage.setImageBitmap(image);
                        // The layout params come from BitmapUtil.fitLayoutParams with the bitmap
                        // and the card's image width and height dimensions.
                        holder.articleImage.setLayoutParams(BitmapUtil.fitLayoutParams(report.stage.article.image,
                                R.dimen.lavori_cardview_article_image_width, R.dimen.lavori_cardview_article_image_height));
                    } else {
                        // -2 is WRAP_CONTENT for both sides, so the placeholder icon keeps its own
                        // size instead of the last bitmap's size.
                        holder.articleImage.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
                        holder.articleImage.setImageResource(R.drawable.ic_lavori_article_no_image);
                    }
                }
                ArticleStageItem stage = report.stage;
                // The description is shown, or the stage code when the description is null or
                // empty.
                holder.articleStageText.setText(!TextUtils.isEmpty(stage.description) ? stage.description : stage.code);
                break;
            }
            case ARTICLE_STAGE_GROUP:
                holder.customerRow.setVisibility(View.GONE);
                holder.articleStageGroupText.setText(report.stage.groupCode);
                if (state.session.settings.viewParamsDeferred.showArticleImage) {
                    holder.articleImage.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
                    holder.articleImage.setImageResource(R.drawable.ic_lavori_article_image_articlestage_group);
                }
                break;
            default:
                break;
        }
        // The custom id shows only when the setting is on and the stage does not disable it. An
        // empty id counts as merely empty, not missing.
        if (state.session.settings.enableActualActivityCustomId && !report.stage.disableCustomId) {
            if (TextUtils.isEmpty(report.customId)) {
                holder.customIdText.setText(missingValueText);
                holder.customIdText.setTextColor(emptyValueColor);
            } else {
                holder.customIdText.setText(report.customId);
                holder.customIdText.setTextColor(valueColor);
            }
            holder.customIdRow.setVisibility(View.VISIBLE);
        } else {
            holder.customIdRow.setVisibility(View.GONE);
        }
        // Machine and supervision rows exist only for machine-scope stages. An unset machine there
        // counts as missing.
        if (report.stage.hasMachineScope) {
            MachineItem machine = report.machine;
            if (machine == null) {
                holder.machineText.setText(missingValueText);
                holder.machineText.setTextColor(missingValueColor);
            } else {
                holder.machineText.setText(machine.code);
                holder.machineText.setTextColor(valueColor);
            }
            holder.machineRow.setVisibility(View.VISIBLE);
        } else {
            holder.machineRow.setVisibility(View.GONE);
        }
        Long endTime = report.endTimestamp;
        if (endTime != null) {
            long startTime = report.startTimestamp;
            // The duration is end minus start in the stored timestamp units: start 1000 and end
            // 61000 pass 60000 to formatDuration. A report with no end time shows the missing
            // placeholder.
            holder.durationText.setText(StringUtils.formatDuration(endTime.longValue() - startTime));
            holder.durationText.setTextColor(valueColor);
        } else {
            holder.durationText.setText(missingValueText);
            holder.durationText.setTextColor(missingValueColor);
        }
        holder.supervisedRow.setVisibility(report.stage.hasMachineScope ? View.VISIBLE : View.GONE);
        setChecked(holder.supervisedCheck, report.isSupervised);
        MachineItem supervisedMachine;
        boolean supervisionEditable;
        // Supervision can be toggled only on an open, machine-scope report whose machine is set
        // and is not autoSupervised; otherwise the box only displays the stored state.
        if (report.open && report.stage.hasMachineScope && (supervisedMachine = report.machine) != null && !supervisedMachine.autoSupervised) {
            supervisionEditable = true;
        } else {
            supervisionEditable = false;
        }
        holder.supervisedCheck.setEnabled(supervisionEditable);
        ImageView completionCheck = holder.completionCheck;
        if (state.session.settings.viewParamsDeferred.enableArticleStageCompletion && completionCheck != null) {
            Boolean yes = Boolean.TRUE;
            // Boolean.TRUE.equals treats a null request as unchecked. The box is editable only on
            // an open report with no deferred completion request already true.
            setChecked(completionCheck, yes.equals(report.completionRequested));
            completionCheck.setEnabled(report.open && !yes.equals(report.deferredCompletionRequest));
        }
        // A nonzero quantity always shows the row. A zero quantity hides it when the stage's
        // quantityRequired is FALSE (null does not hide), when skipQuantity is set, when the stage
        // is not multiplyPerQuantity, or, unless showProducedQuantityAlways is set, when the
        // article unit's flag is set and the article quantity equals 1.
        quantityBlock: {
            // With no quantity entered the row is hidden when the stage does not need one
            if (BigDecimalUtils.isZero(report.quantity)) {
                if (Boolean.FALSE.equals(report.stage.quantityRequired) || state.session.settings.skipQuantity) {
                    holder.quantityRow.setVisibility(View.GONE);
                    break quantityBlock;
                }
                ArticleStageItem stage = report.stage;
                if (!stage.multiplyPerQuantity) {
                    holder.quantityRow.setVisibility(View.GONE);
                    break quantityBlock;
                }
                if (!state.session.settings.showProducedQuantityAlways) {
                    ArticleItem article = stage.article;
                    if (article.unit.flag && article.quantity.compareTo(BigDecimal.ONE) == 0) {
                        holder.quantityRow.setVisibility(View.GONE);
                        break quantityBlock;
                    }
                }
            }
            holder.quantityRow.setVisibility(View.VISIBLE);
            // Normal rows label the value as a quantity; group rows use the lavorazioni label.
            holder.quantityLabel.setText(rowType == RowType.NORMAL ? R.string.quantity : R.string.lavorazioni);
            BigDecimal quantity = report.quantity;
            String quantityString;
            // A null or zero quantity is written as "0". It is coloured as missing only when
            // quantityRequired is TRUE, and as empty otherwise, including when quantityRequired is
            // null.
            if (quantity != null && quantity.compareTo(BigDecimal.ZERO) != 0) {
                quantityString = BigDecimalUtils.formatDecimal(report.quantity, null);
                holder.quantityText.setTextColor(valueColor);
            } else {
                holder.quantityText.setTextColor(!Boolean.TRUE.equals(report.stage.quantityRequired) ? emptyValueColor : missingValueColor);
                quantityString = "0";
            }
            // Normal rows append the article unit, giving for example "0 " followed by the unit
            // text; group rows show the bare number.
            holder.quantityText.setText(rowType == RowType.NORMAL
                    ? ViewInflater.startBuilder(quantityString, " ").append(report.stage.article.unit.textValue).toString()
                    : quantityString);
            // Set inside the block, so when the quantity row is hidden the button's visibility is
            // left as it was.
            holder.editQuantityButton.setVisibility(report.open ? View.VISIBLE : View.GONE);
        }
        if (TextUtils.isEmpty(report.notes)) {
            holder.noteText.setText(missingValueText);
            holder.noteText.setTextColor(emptyValueColor);
        } else {
            holder.noteText.setText(report.notes);
            holder.noteText.setTextColor(valueColor);
        }
        // Machine, duration, custom id and note edit buttons all follow the open flag alone, even
        // when their rows are hidden.
        if (report.open) {
            holder.editMachineButton.setVisibility(View.VISIBLE);
            holder.editDurationButton.setVisibility(View.VISIBLE);
            holder.editCustomIdButton.setVisibility(View.VISIBLE);
            holder.editNoteButton.setVisibility(View.VISIBLE);
        } else {
            holder.editMachineButton.setVisibility(View.GONE);
            holder.editDurationButton.setVisibility(View.GONE);
            holder.editCustomIdButton.setVisibility(View.GONE);
            holder.editNoteButton.setVisibility(View.GONE);
        }
        // The not-editable icon is shown for every report that is not deferred.
        holder.notEditableIcon.setVisibility(report.isDeferred ? View.GONE : View.VISIBLE);
    }
}
