/*
 * Adapts the work-details list for a RecyclerView, drawing every row from the items list of the
 * FormState2 held in the view model's dataState. getItemViewType reports each item's itemType
 * ordinal, and onCreateViewHolder and onBindViewHolder turn that number back into a ListItemType2
 * to pick a layout and a holder, then fill it from the item accessor for that type. Holders for
 * interactive rows receive the shared callbacks and rowHelper objects, which are built around this
 * adapter. The items list is read live on each call, so count, type and content stay in step only
 * while the list is not changed without notifying the adapter. bindThumbnail is shared by the
 * header and raw material rows.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.ArticleRecord;
import unnamed.ArticleStageGroupMemberViewHolder;
import unnamed.ArticleStageGroupViewHolder;
import unnamed.ArticleViewHolder;
import unnamed.ActualEquipmentSerialViewHolder;
import unnamed.AttributeChoiceViewHolder;
import unnamed.AttributeDescriptionViewHolder;
import unnamed.BitmapUtil;
import unnamed.ButtonStatus;
import unnamed.CompanyEnum;
import unnamed.ComponentOrigin;
import unnamed.ConstraintLayoutHelper;
import unnamed.DateTimeFormatUtil;
import unnamed.DebugLog;
import unnamed.DettagliItem;
import unnamed.DocumentAddViewHolder;
import unnamed.DocumentViewHolder;
import unnamed.EntryViewHolder;
import unnamed.FormState2;
import unnamed.HeaderRowViewHolder;
import unnamed.HttpResponse;
import unnamed.ImageFormat;
import unnamed.ItemOwner;
import unnamed.ListItemType2;
import unnamed.MultiActionViewHolder;
import unnamed.BigDecimalUtils;
import unnamed.OrderArticleViewHolder;
import unnamed.OrderViewHolder;
import unnamed.PreferenceChangeListener;
import unnamed.QualityControl;
import unnamed.RawMatsHeaderViewHolder;
import unnamed.RawMaterialViewHolder;
import unnamed.SectionTitleViewHolder;
import androidx.core.graphics.drawable.DrawableCompat;
import unnamed.StringUtils;
import unnamed.TableViewHolder;
import unnamed.TaskEntry;
import unnamed.TimeProgressViewHolder;

/**
 * The raw RecyclerView.Adapter type lets one adapter serve many unrelated holder classes; each
 * bind casts the holder according to the view type it was created for.
 */
public final class DettagliLavoroAdapter extends RecyclerView.Adapter {
    public final Activity activity;
    /**
     * Gives access to the company, the display settings and the image manager used while binding
     * rows.
     */
    public final DettagliLavoroActivity.WorkDetailsData viewModel;

    public final ArticleImageManager settings;
    /**
     * Shared with the view model; its formState must be a FormState2, because every read below
     * casts it to that type.
     */
    public final ButtonStatus dataState;

    /**
     * Both helpers are built with this adapter and passed only to the holders that need them:
     * header, document, document-add, raw material and orphan-header rows.
     */
    public final IntentLauncher callbacks = new IntentLauncher(this);
    public final PreferenceChangeListener rowHelper = new PreferenceChangeListener(this);

    public boolean isDirty = false;

    /**
     * These three values are resolved once in the constructor, so a change to the colors or to the
     * preference shows only in a newly built adapter.
     */
    public final int orphanColor;
    public final int lightGreyColor;
    public final boolean showCustomerRefCode;

    static {
        DebugLog.makeLogTag("ControlsAdapter");
    }

    /**
     * Copies what binding needs out of the view model so that onBindViewHolder does no resource or
     * preference lookups for these values.
     */
    public DettagliLavoroAdapter(Activity activity, DettagliLavoroActivity.WorkDetailsData viewModel) {
        this.activity = activity;

        this.viewModel = viewModel;
        dataState = viewModel.dataState;
        // The orphan color is resolved through the application context, while the grey comes from
        // the activity's theme-aware context.
        orphanColor = ContextCompat.getColor(MyApplication.appContext, R.color.dettagli_lavoro_orphan_component);
        lightGreyColor = ContextCompat.getColor(activity, R.color.grigio_chiaro);
        // Read from the "settingPrefs" file with a default of false, so a missing key hides the
        // customer reference area on order article rows.
        showCustomerRefCode = MyApplication.appContext.getSharedPreferences("settingPrefs", Context.MODE_PRIVATE).getBoolean("mesShowCustomerRefCodeOnOrderArticle", false);

        settings = viewModel.imageManager;
    }

    /**
     * Counts every item in the list, including dividers and headers, because each one occupies its
     * own row.
     */
    @Override
    public final int getItemCount() {
        return ((FormState2)dataState.formState).items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes the same list used by getItemCount and getItemViewType, so all
        // three must see the same contents.
        DettagliItem item = ((FormState2)dataState.formState).items.get(position);
        // Converts the ordinal back to the enum. This works only while the ordinal comes from
        // getItemViewType and stays within ListItemType2.values().
        switch (ListItemType2.values()[holder.getItemViewType()]) {
            case HEADER_ROW: {
                HeaderRowViewHolder vh = (HeaderRowViewHolder) holder;
                TextView hintTV = vh.hintView;
                TextView subTitleTV = vh.subtitleView;
                TextView titleTV = vh.titleView;
                ImageView iconIV = vh.placeholderView;
                ArticleRecord article = item.getArticle();
                // With an image, bindThumbnail shows the image layout and hides the placeholder
                // view. Without one, the article's icon goes into that placeholder view and the
                // image layout is hidden, so only one of the two is ever visible.
                if (article.getImage() != null) {
                    bindThumbnail(vh.imageLayout, vh.thumbnailView, vh.placeholderView, vh.statusView, article.getImage(), R.drawable.ic_lavori_article_no_image);
                } else {
                    iconIV.setImageResource(article.getIcon());
                    vh.imageLayout.setVisibility(View.GONE);
                    iconIV.setVisibility(View.VISIBLE);
                }

                // Every optional text sets its visibility in both branches because holders are
                // reused. Without the GONE branch, a recycled row would keep text from an earlier
                // article.
                if (!TextUtils.isEmpty(item.getArticle().title)) {
                    titleTV.setText(item.getArticle().title);
                    titleTV.setVisibility(View.VISIBLE);
                } else {
                    titleTV.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(item.getArticle().subtitle)) {
                    subTitleTV.setText(item.getArticle().subtitle);
                    subTitleTV.setVisibility(View.VISIBLE);
                } else {
                    subTitleTV.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(item.getArticle().hint)) {
                    hintTV.setText(item.getArticle().hint);
                    hintTV.setVisibility(View.VISIBLE);
                } else {
                    hintTV.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(item.getArticle().message)) {
                    vh.messageView.setText(item.getArticle().message);
                    vh.messageView.setVisibility(View.VISIBLE);
                } else {
                    vh.messageView.setVisibility(View.GONE);
                }

                // A non-null maxValue is used directly as the color filter of colorView. INVISIBLE
                // rather than GONE keeps the space reserved, so the other views do not shift when
                // it is absent.
                Integer maxValue = item.getArticle().maxValue;
                if (maxValue != null) {
                    vh.colorView.setColorFilter(maxValue);
                    vh.colorView.setVisibility(View.VISIBLE);
                }
                else {
                    vh.colorView.setVisibility(View.INVISIBLE);
                }

                // Order, count and details are stored on the holder instead of being displayed.
                // Only the presence of details is shown, through detailsIcon.
                Integer order = article.getOrder();
                Integer count = article.getCount();
                ConstraintLayoutHelper details = article.getDetails();
                vh.orderField = order;
                vh.countField = count;
                vh.detailsField = details;
                vh.detailsIcon.setVisibility(details == null ? View.GONE : View.VISIBLE);
                vh.enabledIcon.setVisibility(item.getArticle().enabled ? View.VISIBLE : View.GONE);
                break;
            }
            case SIMPLE_ENTRY: {
                EntryViewHolder vh = (EntryViewHolder) holder;
                TextView extraTV = vh.extraText;
                TextView valueTV = vh.valueText;
                // The icon and key text are set unconditionally. Only the value and the extra hint
                // collapse when they are empty.
                vh.icon.setImageResource(item.getHeaderInfo().icon);
                vh.keyText.setText(item.getHeaderInfo().title);
                if (!TextUtils.isEmpty(item.getHeaderInfo().subtitle)) {
                    valueTV.setText(item.getHeaderInfo().subtitle);
                    valueTV.setVisibility(View.VISIBLE);
                } else {
                    valueTV.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(item.getHeaderInfo().getHint())) {
                    extraTV.setText(item.getHeaderInfo().getHint());
                    extraTV.setVisibility(View.VISIBLE);
                } else {
                    extraTV.setVisibility(View.GONE);
                }
                break;
            }
            case ATTRIBUTES_DESCRIPTION: {
                AttributeDescriptionViewHolder vh = (AttributeDescriptionViewHolder) holder;
                ImageView editIV = vh.editIcon;
                // The row label comes from the attribute's reference field. The edit icon, though,
                // is tied to the required flag.
                vh.labelView.setText(item.getAttribute().reference);
                if (item.getAttribute().required) {
                    editIV.setVisibility(View.VISIBLE);
                    // The listener captures description, parentId and sortOrder at bind time. A
                    // recycled holder gets a fresh listener on each bind, so it never acts on an
                    // older item.
                    editIV.setOnClickListener(new EditAttributeClickListener(this, item.getAttribute().description, item.getAttribute().parentId, item.getAttribute().sortOrder));
                }
                else {
                    // INVISIBLE keeps the icon's width, so labels line up whether or not the
                    // attribute can be edited.
                    editIV.setVisibility(View.INVISIBLE);
                }

                break;
            }
            case ATTRIBUTES_CHOICE_IS_SELECTED: {
                AttributeChoiceViewHolder vh = (AttributeChoiceViewHolder) holder;
                // Draws the choice's selected flag as a checked or unchecked box. The row has no
                // click handling here.
                vh.checkIcon.setImageResource(item.getChoice().selected ? R.drawable.ic_check_box_selected : R.drawable.ic_check_box_not_selected);
                vh.labelView.setText(item.getChoice().label);
                break;
            }
            case SECTION_TITLE: {
                SectionTitleViewHolder vh = (SectionTitleViewHolder) holder;
                vh.titleView.setText(item.getSectionTitle());
                break;
            }
            // Signature and document items share one holder. Both are created with the document
            // row layout in onCreateViewHolder.
            case SIGNATURE:
            case DOCUMENT: {
                DocumentViewHolder vh = (DocumentViewHolder) holder;
                View rowLayout = vh.rowView;
                TextView titleTV = vh.titleView;
                ImageView iconIV = vh.iconView;
                ImageView iconStatusIV = vh.statusIcon;
                // The document info is stored on the holder so its click handling, built with
                // callbacks, can reach the bound document.
                vh.documentInfo = item.getDocumentInfo();
                String title = null;
                // A title is produced only for the three signature types. Any other type leaves
                // title null, so the title view is hidden and the name below becomes the first
                // line.
                switch (item.getDocumentInfo().type) {
                    case SIGNATURE_GENERIC:
                        title = MyApplication.appContext.getString(R.string.signature);
                        break;
                    case SIGNATURE_FOR_START:
                        title = MyApplication.appContext.getString(R.string.dettagli_lavoro_dati_document_title_signature_for_start);
                        break;
                    case SIGNATURE_FOR_END:
                        title = MyApplication.appContext.getString(R.string.dettagli_lavoro_dati_document_title_signature_for_end);
                        break;
                }
                if (title != null) {
                    titleTV.setText(title);
                    titleTV.setVisibility(View.VISIBLE);
                }
                else {
                    titleTV.setVisibility(View.GONE);
                }
                // A thumbnail gets layout params from BitmapUtil.fitLayoutParams for the document
                // icon dimensions, a white backing and a light grey row. Otherwise the icon wraps
                // its content and everything is transparent, which undoes a thumbnail styling left
                // by a recycled row.
                if (item.getDocumentInfo().thumbnail != null) {
                    iconIV.setImageBitmap(item.getDocumentInfo().thumbnail);
                    iconIV.setLayoutParams(BitmapUtil.fitLayoutParams(item.getDocumentInfo().thumbnail, R.dimen.dettagli_lavoro_fragment_document_icon_width, R.dimen.dettagli_lavoro_fragment_document_icon_height));
                    iconIV.setBackgroundColor(Color.WHITE);
                    rowLayout.setBackgroundColor(lightGreyColor);
                }
                else {
                    iconIV.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Links show the link icon whatever their mime type; other documents get an
                    // icon chosen from the mime type string.
                    iconIV.setImageResource(item.getDocumentInfo().isLink ? R.drawable.ic_attachment_link : ImageFormat.getIconResIdFromMimeTypeString(item.getDocumentInfo().mimeType));
                    iconIV.setBackgroundColor(Color.TRANSPARENT);
                    rowLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                if (!item.getDocumentInfo().isLink) {
                    // Uses the same mapping as bindThumbnail: status 2 or 3 shows the
                    // to-be-downloaded icon, 4 the broken icon, 5 or 6 the to-be-uploaded icon,
                    // and any other value hides the status view.
                    switch (item.getDocumentInfo().status) {
                        case 2:
                        case 3:
                            iconStatusIV.setImageResource(R.drawable.ic_dettagli_lavoro_article_image_to_be_downloaded);
                            iconStatusIV.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            iconStatusIV.setImageResource(R.drawable.ic_dettagli_lavoro_article_image_broken);
                            iconStatusIV.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                        case 6:
                            iconStatusIV.setImageResource(R.drawable.ic_dettagli_lavoro_article_image_to_be_uploaded);
                            iconStatusIV.setVisibility(View.VISIBLE);
                            break;
                        default:
                            iconStatusIV.setImageDrawable(null);
                            iconStatusIV.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    iconStatusIV.setImageDrawable(null);
                    iconStatusIV.setVisibility(View.GONE);
                }
                vh.nameView.setText(item.getDocumentInfo().name);
                vh.dateView.setText(DateTimeFormatUtil.formatDateTimeFromMillesInLocalTZ(0, 3, item.getDocumentInfo().date));
                break;
            }
            case DOCUMENT_ADD: {
                DocumentAddViewHolder vh = (DocumentAddViewHolder) holder;
                // This row binds no visible data. It only stores the add info that its holder's
                // click handling uses.
                vh.addInfo = item.getDocumentAddInfo();
                break;
            }
            // These rows are static layouts with nothing to fill, so binding does nothing for
            // them.
            case HORIZONTAL_DIVIDER:
            case SECOND_LEVEL_HORIZONTAL_DIVIDER:
            case THIRD_LEVEL_HORIZONTAL_DIVIDER:
            case ORPHAN_RAWS_MAT_HEADER:
                break;
            // Rebuilds the table from scratch on every bind with one row per quality control in
            // the group. An empty controls list leaves only the title.
            case QUALITY_CONTROLS_GROUP: {
                TableViewHolder vh = (TableViewHolder) holder;
                TextView titleTV = vh.titleView;
                TableLayout tl = vh.tableLayout;
                if (!TextUtils.isEmpty(item.getQualityGroup().title)) {
                    titleTV.setText(item.getQualityGroup().title);
                    titleTV.setVisibility(View.VISIBLE);
                } else {
                    titleTV.setVisibility(View.GONE);
                }
                // Column index 2, the third column, may shrink, so long content there wraps
                // instead of pushing the table past the screen width.
                tl.setColumnShrinkable(2, true);
                // Needed because the holder is reused. Without clearing, rows from the previously
                // bound group would stay and new ones would be appended after them.
                tl.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(tl.getContext());
                for (QualityControl qc : item.getQualityGroup().controls) {
                    // The row is inflated against the table for its layout params but not
                    // attached, and is added explicitly with addView at the end of the loop.
                    TableRow row = (TableRow)inflater.inflate(R.layout.fragment_dettagli_lavoro_dati_quality_controls_group_row, tl, false);
                    TextView descTV = row.findViewById(R.id.descriptionTV);
                    descTV.setText(qc.description);
                    ImageView passedIV = row.findViewById(R.id.isPassedIV);
                    TextView timestampTV = row.findViewById(R.id.timestampTV);
                    // An unevaluated control shows no pass or fail icon and " -" instead of a
                    // time, since its timestamp is not used.
                    if (!qc.evaluated) {
                        passedIV.setImageDrawable(null);
                        timestampTV.setText(" -");
                    } else {
                        passedIV.setImageResource(qc.passed ? R.drawable.ic_quality_control_circle_passed : R.drawable.ic_quality_control_circle_failed);
                        // When CompanyEnum.hideHistoryTime allows it for the current company, only
                        // the date is printed; otherwise the date and time are printed.
                        timestampTV.setText(CompanyEnum.hideHistoryTime(viewModel.company) ? DateTimeFormatUtil.formatDateFromMillisInLocalTZ(3, qc.timestamp) : DateTimeFormatUtil.formatDateTimeFromMillesInLocalTZ(3, 3, qc.timestamp));
                    }
                    tl.addView(row);
                }
                break;
            }
            // Same clear-and-rebuild pattern as the quality table. Each Pair becomes a row with
            // first as the key and second as the value.
            case SIMPLE_TABLE_LAYOUT_ROW: {
                TableViewHolder vh = (TableViewHolder) holder;
                TextView titleTV = vh.titleView;
                TableLayout tl = vh.tableLayout;
                if (!TextUtils.isEmpty(item.getTableInfo().title)) {
                    titleTV.setText(item.getTableInfo().title);
                    titleTV.setVisibility(View.VISIBLE);
                } else {
                    titleTV.setVisibility(View.GONE);
                }
                tl.setColumnShrinkable(2, true);
                tl.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(tl.getContext());
                for (Pair<String, String> p : item.getTableInfo().rows) {
                    TableRow tr = (TableRow)inflater.inflate(R.layout.fragment_dettagli_lavoro_dati_table_layout_table_row, tl, false);
                    TextView key = tr.findViewById(R.id.chiaveTV);
                    key.setText(p.first);
                    TextView value = tr.findViewById(R.id.valoreTV);
                    value.setText(p.second);
                    tl.addView(tr);
                }
                break;
            }
            // Builds one row per TaskEntry. What the value column shows depends on the entry type:
            // a checkbox, a formatted timestamp, or the notes text.
            case ATTRIBUTES_TABLE_LAYOUT_ROW: {
                TableViewHolder vh = (TableViewHolder) holder;
                TextView titleTV = vh.titleView;
                TableLayout tl = vh.tableLayout;
                if (!TextUtils.isEmpty(item.getAttributesTable().title)) {
                    titleTV.setText(item.getAttributesTable().title);
                    titleTV.setVisibility(View.VISIBLE);
                } else {
                    titleTV.setVisibility(View.GONE);
                }
                tl.setColumnShrinkable(2, true);
                tl.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(tl.getContext());
                for (TaskEntry te : item.getAttributesTable().rows) {
                    TableRow tr = (TableRow)inflater.inflate(R.layout.fragment_dettagli_lavoro_dati_attributes_row, tl, false);
                    TextView keyTV = tr.findViewById(R.id.chiaveTV);
                    keyTV.setText(te.reference);
                    ImageView isCheckedIV = tr.findViewById(R.id.isCheckedIV);
                    TextView valoreTV = tr.findViewById(R.id.valoreTV);
                    ImageView editIV = tr.findViewById(R.id.editIV);
                    // As in the attribute description row, only required entries get an edit icon
                    // that opens that entry by description, parentId and sortOrder.
                    if (te.required) {
                        editIV.setVisibility(View.VISIBLE);
                        editIV.setOnClickListener(new EditAttributeClickListener(this, te.description,  te.parentId,  te.sortOrder));
                    }
                    else {
                        editIV.setVisibility(View.INVISIBLE);
                    }
                    // Becomes true only for check entries. The two lines after the switch then
                    // show either the checkbox or the text value, never both.
                    boolean checkedVisible = false;
                    switch (te.type) {
                        case TASK_ATTRIBUTE_TYPE_CHECK:
                            checkedVisible = true;
                            // Boolean.parseBoolean returns true only for "true" in any letter
                            // case. Null, empty or any other notes therefore draw an unchecked
                            // box.
                            isCheckedIV.setImageResource(Boolean.parseBoolean(te.notes) ? R.drawable.ic_check_box_selected : R.drawable.ic_check_box_not_selected);
                            break;
                        // Empty notes show " -". Otherwise the notes are parsed as a long and
                        // formatted as a date.
                        case TASK_ATTRIBUTE_TYPE_TIMESTAMP: {
                            String timestampText = te.notes;
                            if (TextUtils.isEmpty(timestampText)) {
                                timestampText = " -";
                            } else {
                                try {
                                    timestampText = DateTimeFormatUtil.formatDateFromMillisInLocalTZ(3, Long.parseLong(te.notes));
                                } catch (NumberFormatException e) {
                                    // not a timestamp: the raw text is shown
                                }
                            }
                            valoreTV.setText(timestampText);
                            break;
                        }
                        default:
                            // Any other type shows its notes verbatim, with " -" standing in for
                            // null or empty notes.
                            valoreTV.setText(TextUtils.isEmpty(te.notes) ? " -" : te.notes);
                            break;
                    }
                    valoreTV.setVisibility(checkedVisible ? View.GONE : View.VISIBLE);
                    isCheckedIV.setVisibility(checkedVisible ? View.VISIBLE : View.GONE);
                    tl.addView(tr);
                }
                break;
            }
            case CUSTOMER_ORDER: {
                OrderViewHolder vh = (OrderViewHolder) holder;
                vh.orderCodeView.setText(item.getCustomerOrder().code);
                // Wraps the customer in parentheses; for example, customer "X" becomes "(X)". A
                // null customer is appended by StringBuilder as "null", giving "(null)".
                StringBuilder customer = new StringBuilder("(");
                customer.append(item.getCustomerOrder().customer);
                customer.append(")");
                vh.customerView.setText(customer.toString());
                break;
            }
            case ORDER_ARTICLE: {
                OrderArticleViewHolder vh = (OrderArticleViewHolder) holder;
                vh.codeView.setText(item.getOrderArticle().code);
                vh.descriptionView.setText(item.getOrderArticle().description);

                String planned = null;
                // The planned end is shown only when it is set and CompanyEnum.showPlannedEnd
                // allows it for the company; both other cases print " -".
                if (item.getOrderArticle().plannedEnd != null && CompanyEnum.showPlannedEnd(viewModel.company)) {
                    planned = DateTimeFormatUtil.formatDateFromMillisInLocalTZ(3, item.getOrderArticle().plannedEnd);
                }
                vh.plannedEndView.setText(planned == null ? " -" : planned);

                View extra = vh.detailArea;
                // Controlled by the preference read in the constructor. When it is on, a null
                // reference still shows as " -" so the area is never blank.
                if (showCustomerRefCode) {
                    extra.setVisibility(View.VISIBLE);
                    String ref = item.getOrderArticle().ref;
                    vh.detailText.setText(ref != null ? ref : " -");
                }
                else {
                    extra.setVisibility(View.GONE);
                }
                break;
            }
            case TIME_PROGRESS: {
                TimeProgressViewHolder vh = (TimeProgressViewHolder) holder;
                TextView perctTV = vh.percentView;
                vh.labelView.setText(item.getTimeProgress().label);
                vh.valueView.setText(item.getTimeProgress().value);
                // The bar is capped at 100 while the label keeps the real figure. For example,
                // percent 130 fills the bar, tints it progress_bad and shows "130 %" in the
                // progress_bad color.
                vh.progressBar.setProgress(Math.min(item.getTimeProgress().percent, 100));
                int color = ContextCompat.getColor(MyApplication.appContext, R.color.progress_good);
                int progressDrawableColor = ContextCompat.getColor(MyApplication.appContext, R.color.progress_bad);
                int noValueColor = ContextCompat.getColor(MyApplication.appContext, R.color.grigio);
                // Resetting the tint list to null in the other branch removes a red tint left on a
                // recycled holder by an earlier overrun.
                if (item.getTimeProgress().percent > 100) {
                    DrawableCompat.setTint(vh.progressDrawable, progressDrawableColor);
                }
                else {
                    DrawableCompat.setTintList(vh.progressDrawable, null);
                }
                String percValue = item.getTimeProgress().percent + " %";
                // Zero shows in grey and values above 100 in the bad color. Everything else,
                // negative values included, keeps the good color; for example, 40 shows "40 %" in
                // progress_good.
                if (item.getTimeProgress().percent == 0) {
                    color = noValueColor;
                }
                else if (item.getTimeProgress().percent > 100) {
                    color = progressDrawableColor;
                }
                perctTV.setText(percValue);
                perctTV.setTextColor(color);
                break;
            }
            case ACTUAL_DATA_ROW: {
                ArticleStageGroupViewHolder vh = (ArticleStageGroupViewHolder) holder;
                View stageCodeLayout = vh.stageGroupLayout;
                HttpResponse actualDataResponse = (HttpResponse)item.getActualData().getResponse();
                // The stage group code area appears only when the actual data carries an
                // HttpResponse. Its body is passed through StringUtils.defaultString before
                // display.
                if (actualDataResponse != null) {
                    vh.stageGroupCode.setText(StringUtils.defaultString(actualDataResponse.body));
                    stageCodeLayout.setVisibility(View.VISIBLE);
                }
                else {
                    stageCodeLayout.setVisibility(View.GONE);
                }
                // The text is cast to String, so the actual data's getText must return a String or
                // null.
                vh.actualDescription.setText((String) item.getActualData().getText());
                break;
            }
            case ACTUAL_EQUIPMENT_ARTICLE_ROW: {
                ArticleViewHolder vh = (ArticleViewHolder) holder;
                // The article code here, and the serial in the next case, are both read through
                // getSectionTitle, so the item's section title carries that value.
                vh.articleCodeText.setText(item.getSectionTitle());
                break;
            }
            case ACTUAL_EQUIPMENT_SERIAL_ROW: {
                ActualEquipmentSerialViewHolder vh = (ActualEquipmentSerialViewHolder) holder;
                vh.serialText.setText(item.getSectionTitle());
                break;
            }
            case RAW_MATERIAL_ROW: {
                RawMaterialViewHolder vh = (RawMaterialViewHolder) holder;
                TextView hintText = vh.hintView;
                TextView descText = vh.subtitleView;
                // Orphan components get a flat orphanColor background. Every other origin restores
                // the drawable background, which matters when the holder was last used for an
                // orphan.
                if (item.getRawMaterial().origin == ComponentOrigin.ORPHAN) {
                    vh.headerBackground.setBackgroundColor(orphanColor);
                }
                else {
                    vh.headerBackground.setBackgroundResource(R.drawable.fragment_dettagli_lavoro_dati_header_raw_material_background);
                }
                bindThumbnail(vh.imageLayout, vh.thumbnailView, vh.placeholderView, vh.statusView, item.getRawMaterial().value, R.drawable.ic_dettagli_lavoro_raw_material_no_image);
                vh.titleView.setText(item.getRawMaterial().code);
                // Description and label each appear only when non-empty and different from the
                // code. For example, code "A1" with description "A1" hides the description line.
                if (!TextUtils.isEmpty(item.getRawMaterial().description) && !item.getRawMaterial().description.equals(item.getRawMaterial().code)) {
                    descText.setText(item.getRawMaterial().description);
                    descText.setVisibility(View.VISIBLE);
                } else {
                    descText.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(item.getRawMaterial().label) && !item.getRawMaterial().label.equals(item.getRawMaterial().code)) {
                    hintText.setText(item.getRawMaterial().label);
                    hintText.setVisibility(View.VISIBLE);
                } else {
                    hintText.setVisibility(View.GONE);
                }
                // Builds "(x<count>) <total> <unit>". For example, count 2, total 10 and unit "kg"
                // give "(x2) 10 kg", with the numbers as BigDecimalUtils formats them.
                String quantity = "(x" + BigDecimalUtils.formatDecimal(item.getRawMaterial().count, null) + ") " + BigDecimalUtils.formatDecimal(item.getRawMaterial().totalQty, null) + " " + item.getRawMaterial().unitText;
                vh.quantityView.setText(quantity);
                // materialId and quantity are kept on the holder as materialIdField and lotField,
                // not displayed.
                Integer material = item.getRawMaterial().materialId;
                Integer lot = item.getRawMaterial().quantity;
                vh.materialIdField = material;
                vh.lotField = lot;
                // Cleared on each bind so a reused holder carries no detail value from whatever it
                // showed before.
                vh.detailField = null;
                break;
            }
            case ORPHAN_RAWS_MATS_HEADER_ROW: {
                RawMatsHeaderViewHolder vh = (RawMatsHeaderViewHolder) holder;
                View headerView = vh.headerView;
                ImageView iconIV = vh.expandIcon;
                // Checks the whole visible items list of the form state. If it is empty, the
                // expand arrow is hidden and the header is disabled; otherwise the arrow follows
                // dataState.expanded.
                if (((FormState2)dataState.formState).getVisibleItems().isEmpty()) {
                    iconIV.setVisibility(View.GONE);
                    headerView.setEnabled(false);
                } else {
                    iconIV.setImageResource(dataState.expanded ? R.drawable.ic_arrow_list_exploded : R.drawable.ic_arrow_list_collapsed);
                    iconIV.setVisibility(View.VISIBLE);
                    headerView.setEnabled(true);
                }
                break;
            }
            case ARTICLE_STAGE_GROUP_ROW: {
                ArticleStageGroupMemberViewHolder vh = (ArticleStageGroupMemberViewHolder) holder;
                View detailLayout = vh.detailView;
                TextView firstLineText = vh.codeView;
                TextView secondLineText = vh.altCodeView;
                vh.titleView.setText(item.getArticleStageGroup().code);
                vh.descriptionView.setText(item.getArticleStageGroup().description);
                // The alternate code, in parentheses, needs the display setting on, a non-blank
                // value, and a value different from the description; failing any one hides the
                // line.
                if (!viewModel.displaySettings.showCustomerRefCode || StringUtils.isBlank(item.getArticleStageGroup().altCode) || item.getArticleStageGroup().altCode.equals(item.getArticleStageGroup().description)) {
                    secondLineText.setVisibility(View.GONE);
                }
                else {
                    secondLineText.setText("(" + item.getArticleStageGroup().altCode + ")");
                    secondLineText.setVisibility(View.VISIBLE);
                }
                // A hidden stage group collapses the whole detail area, so its detail text and
                // alternate description are not bound at all.
                if (item.getArticleStageGroup().hidden) {
                    detailLayout.setVisibility(View.GONE);
                }
                else {
                    vh.detailText.setText(item.getArticleStageGroup().detail);
                    // Same three-part test as the alternate code, but gated by showOrderDates and
                    // comparing altDescription with detail before showing it in parentheses.
                    if (!viewModel.displaySettings.showOrderDates || StringUtils.isBlank(item.getArticleStageGroup().altDescription) || item.getArticleStageGroup().altDescription.equals(item.getArticleStageGroup().detail)) {
                        firstLineText.setVisibility(View.GONE);
                    } else {
                        firstLineText.setText("(" + item.getArticleStageGroup().altDescription + ")");
                        firstLineText.setVisibility(View.VISIBLE);
                    }
                    detailLayout.setVisibility(View.VISIBLE);
                }
                // For example, quantity 3 shows as "X 3", in whatever form BigDecimalUtils.formatDecimal
                // produces.
                vh.totalView.setText("X " + BigDecimalUtils.formatDecimal(item.getArticleStageGroup().quantity, null));
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // A type with no case here leaves vh null. getItemViewType must therefore only report
        // types listed below.
        switch (ListItemType2.values()[viewType]) {
            case HEADER_ROW:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_header_row, parent, false);
                vh = new HeaderRowViewHolder(v, callbacks, rowHelper);
                break;
            }
            case SIMPLE_ENTRY:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_header_second_level_row, parent, false);
                vh = new EntryViewHolder(v);
                break;
            }
            case ATTRIBUTES_DESCRIPTION:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_attributes_description_row, parent, false);
                vh = new AttributeDescriptionViewHolder(v);
                break;
            }
            case ATTRIBUTES_CHOICE_IS_SELECTED:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_attributes_choice_is_selected_row, parent, false);
                vh = new AttributeChoiceViewHolder(v);
                break;
            }
            // Divider rows reuse MultiActionViewHolder with false as its second argument, because
            // onBindViewHolder has nothing to bind for them.
            case HORIZONTAL_DIVIDER:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_horizontal_divider, parent, false);
                vh = new MultiActionViewHolder(v, false);
                break;
            }
            case SECOND_LEVEL_HORIZONTAL_DIVIDER:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_second_level_horizontal_divider, parent, false);
                vh = new MultiActionViewHolder(v, false);
                break;
            }
            case THIRD_LEVEL_HORIZONTAL_DIVIDER:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_third_level_horizontal_divider, parent, false);
                vh = new MultiActionViewHolder(v, false);
                break;
            }
            case CUSTOMER_ORDER:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_customer_order_second_level_row, parent, false);
                vh = new OrderViewHolder(v);
                break;
            }
            case ORDER_ARTICLE:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_order_article, parent, false);
                vh = new OrderArticleViewHolder(v);
                break;
            }
            case TIME_PROGRESS:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_articlestage_time_progress_row, parent, false);
                vh = new TimeProgressViewHolder(v);
                break;
            }
            case DOCUMENT:
            case SIGNATURE: {
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_document_row, parent, false);
                vh = new DocumentViewHolder(v, callbacks);
                break;
            }
            case DOCUMENT_ADD: {
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_document_add_row, parent, false);
                vh = new DocumentAddViewHolder(v, callbacks);
                break;
            }
            // Simple and attribute tables share this layout and TableViewHolder class; they differ
            // only in how onBindViewHolder fills the table.
            case SIMPLE_TABLE_LAYOUT_ROW:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_table_layout_second_level_row, parent, false);
                vh = new TableViewHolder(v);
                break;
            }
            case ATTRIBUTES_TABLE_LAYOUT_ROW:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_table_layout_second_level_row, parent, false);
                vh = new TableViewHolder(v);
                break;
            }
            // Quality control groups also use TableViewHolder but with the third-level table
            // layout.
            case QUALITY_CONTROLS_GROUP:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_table_layout_third_level_row, parent, false);
                vh = new TableViewHolder(v);
                break;
            }
            case SECTION_TITLE:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_section_title_row, parent, false);
                vh = new SectionTitleViewHolder(v);
                break;
            }
            case RAW_MATERIAL_ROW:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_raw_material_row, parent, false);
                vh = new RawMaterialViewHolder(v, callbacks, rowHelper);
                break;
            }
            case ORPHAN_RAWS_MATS_HEADER_ROW:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_raw_mats_header_row, parent, false);
                vh = new RawMatsHeaderViewHolder(v, callbacks);
                break;
            }
            case ACTUAL_EQUIPMENT_ARTICLE_ROW:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_actual_equipment_article_row, parent, false);
                vh = new ArticleViewHolder(v);
                break;
            }
            case ACTUAL_EQUIPMENT_SERIAL_ROW:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_actual_equipment_serial_row, parent, false);
                vh = new ActualEquipmentSerialViewHolder(v);
                break;
            }
            case ACTUAL_DATA_ROW:{
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_actual_data_row, parent, false);
                vh = new ArticleStageGroupViewHolder(v);
                break;
            }
            case ARTICLE_STAGE_GROUP_ROW: {
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_articlestagegroup_member, parent, false);
                vh = new ArticleStageGroupMemberViewHolder(v);
                break;
            }
            // The orphan raw materials header is a static layout bound by nothing, unlike
            // ORPHAN_RAWS_MATS_HEADER_ROW, which has its own holder and expand state.
            case ORPHAN_RAWS_MAT_HEADER: {
                View v = ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_dati_orphan_raws_mat_header, parent, false);
                vh = new MultiActionViewHolder(v, false);
                break;
            }

        }
        return vh;
    }

    @Override
    public final int getItemViewType(int index) {
        return ((FormState2)dataState.formState).items.get(index).itemType.ordinal();
    }

    /**
     * Shows an item's image, or a placeholder, in the image area and overlays a status icon
     * derived from the item's status code. The image argument is dereferenced right away, so it
     * must not be null.
     */
    public static void bindThumbnail(RelativeLayout imageLayout, ImageView imageView, ImageView placeholder, ImageView status, ItemOwner image, int placeholderResId) {
        // A bitmap is sized by BitmapUtil.fitLayoutParams to the detail image dimensions. Without
        // one, the given placeholder resource is drawn at its own size inside the same image view.
        if (image.bitmap != null) {
            imageView.setImageBitmap(image.bitmap);
            imageView.setLayoutParams(BitmapUtil.fitLayoutParams(image.bitmap, R.dimen.dettagli_lavoro_fragment_dati_image_width, R.dimen.dettagli_lavoro_fragment_dati_image_height));
        }
        else {
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setImageResource(placeholderResId);
        }
        // The separate placeholder view is hidden in every case, because even a missing bitmap is
        // shown through imageView with placeholderResId.
        placeholder.setVisibility(View.GONE);
        imageLayout.setVisibility(View.VISIBLE);
        // Status 2 or 3 shows the to-be-downloaded icon, 4 the broken icon, and 5 or 6 the
        // to-be-uploaded icon. Any other value clears and hides the status view so a recycled row
        // loses its old icon.
        switch (image.status) {
            case 2:
            case 3:
                status.setImageResource(R.drawable.ic_dettagli_lavoro_article_image_to_be_downloaded);
                status.setVisibility(View.VISIBLE);
                break;
            case 4:
                status.setImageResource(R.drawable.ic_dettagli_lavoro_article_image_broken);
                status.setVisibility(View.VISIBLE);
                break;
            case 5:
            case 6:
                status.setImageResource(R.drawable.ic_dettagli_lavoro_article_image_to_be_uploaded);
                status.setVisibility(View.VISIBLE);
                break;
            default:
                status.setImageDrawable(null);
                status.setVisibility(View.GONE);
                break;
        }
    }
}
