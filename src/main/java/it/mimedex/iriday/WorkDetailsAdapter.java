/*
 * Shows a work item's details as one scrolling list of mixed rows. Each row is a `DetailItem` in
 * `data.sections.items`. `getItemViewType` reports the row's `RowType` ordinal.
 * `onCreateViewHolder` turns that ordinal back into a `RowType`, inflates the matching layout and
 * stores the child views and click listeners on a holder. `onBindViewHolder` then fills the holder
 * from the row's payload, such as `headerInfo`, `rawMaterial`, `tableInfo` or `documentInfo`. The
 * public fields (`data`, `options`, `listener`, `layoutHelper`, the colors and `showCustomerRef`)
 * are read during binding, so they must be set before the RecyclerView asks for rows.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.BitmapUtil;
import unnamed.ActualDataViewHolder;
import unnamed.ActualEquipmentViewHolder;
import unnamed.ArticleStageGroupMemberViewHolder;
import unnamed.ArticleStageTimeProgressViewHolder;
import unnamed.AttributeData;
import unnamed.AttributeType;
import unnamed.FieldType;
import unnamed.BigDecimalUtils;
import unnamed.BomNodeType;
import unnamed.OrderHeaderViewHolder;
import unnamed.QualityGroupResult;
import androidx.core.content.ContextCompat;
import unnamed.CallbackHolder;
import unnamed.CompanyEnum;
import unnamed.DateTimeFormatUtil;
import unnamed.DetailItem;
import unnamed.DetailSections;
import unnamed.DividerViewHolder;
import unnamed.DocumentAddViewHolder;
import unnamed.DocumentViewHolder;
import unnamed.DynamicDescriptionViewHolder;
import unnamed.HeaderInfo;
import unnamed.HeaderViewHolder2;
import unnamed.ImageFiles;
import unnamed.ImageTextViewHolder2;
import unnamed.DebugLog;
import unnamed.OrderArticleViewHolder;
import unnamed.RawMaterialViewHolder;
import unnamed.RawMaterialsHeaderViewHolder;
import unnamed.RowType;
import unnamed.SecondLevelHeaderViewHolder;
import unnamed.SectionTitleViewHolder;
import unnamed.StringUtils;
import unnamed.TableViewHolder;
import unnamed.TextViewHolder2;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import unnamed.ViewInflater;

/**
 * Adapter with raw `RecyclerView.Adapter` typing; holders are cast to the concrete class that
 * `onCreateViewHolder` built for each view type.
 */
public final class WorkDetailsAdapter extends RecyclerView.Adapter {
    /**
     * Bind-time settings: `userId` picks how dates are shown through `CompanyEnum`, and
     * `articlesParams` decides whether model codes appear in stage group member rows.
     */
    public DettagliLavoroActivity.DataFragment options;
    public ArticleImageLauncher callback;
    /**
     * Handed to the holders that react to clicks (raw material, header, document, add document and
     * raw materials header rows).
     */
    public IntentLauncher listener;
    public Activity activity;
    /**
     * Source of every row. `sections.items` gives the list, `sections.rawMaterials` and
     * `rawMaterialsExpanded` drive the raw materials header arrow.
     */
    public StageCache data;
    /**
     * Passed as the second callback to the `HeaderViewHolder2` and `RawMaterialViewHolder`
     * constructors.
     */
    public CallbackHolder layoutHelper;
    /**
     * Frame color behind a document row, applied only when that document has an icon bitmap;
     * otherwise the frame is transparent.
     */
    public int documentBackgroundColor;
    /**
     * Background for raw material rows whose kind is ORPHAN; other raw materials get the default
     * drawable.
     */
    public int orphanBackgroundColor;
    public boolean compact;
    /**
     * When true, ORDER_ARTICLE rows show the customer reference row; when false that row is
     * hidden.
     */
    public boolean showCustomerRef;
    static {
        DebugLog.makeLogTag("ControlsAdapter");
    }

    /**
     * Fills an image block from `info`, which must be non-null because its fields are read
     * directly. A bitmap is sized through `BitmapUtil.fitLayoutParams` within the image dimension
     * resources; without one, the `resourceIdNoImg` placeholder is shown at wrap_content. The
     * fourth view gets a status badge picked from `info.state`. Callers pass their plain icon view
     * as `imageViewBackground`, so showing the image block always hides that icon.
     */
    public static void bindArticleImage (RelativeLayout relativeLayout, ImageView imageView, ImageView imageViewBackground, ImageView imageViewState, ImageState info, int resourceIdNoImg) {

        if (info.bitmap != null) {
            imageView.setImageBitmap (info.bitmap);
            imageView.setLayoutParams (BitmapUtil.fitLayoutParams (info.bitmap, R.dimen.dettagli_lavoro_fragment_dati_image_width, R.dimen.dettagli_lavoro_fragment_dati_image_height));
        } else {
            // Layout params are reset because a recycled view may still carry the size computed
            // for an earlier bitmap.
            imageView.setLayoutParams (new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            imageView.setImageResource (resourceIdNoImg);
        }
        // Hiding the fallback icon and showing the image container must happen together, or both
        // (or neither) could be visible on a recycled row.
        imageViewBackground.setVisibility (View.GONE);
        relativeLayout.setVisibility (View.VISIBLE);

        // state of the image file: 2-3 to be downloaded, 4 broken, 5-6 to be uploaded
        switch (info.state) {
        case 2:
        case 3:
            imageViewState.setImageResource (R.drawable.ic_dettagli_lavoro_article_image_to_be_downloaded);
            imageViewState.setVisibility (View.VISIBLE);
            break;
        case 5:
        case 6:
            imageViewState.setImageResource (R.drawable.ic_dettagli_lavoro_article_image_to_be_uploaded);
            imageViewState.setVisibility (View.VISIBLE);
            break;
        case 4:
            imageViewState.setImageResource (R.drawable.ic_dettagli_lavoro_article_image_broken);
            imageViewState.setVisibility (View.VISIBLE);
            break;
        // Any other state, e.g. 0 or 1, clears the badge and removes it from layout so a recycled
        // row does not keep an old badge.
        default:
            imageViewState.setImageDrawable (null);
            imageViewState.setVisibility (View.GONE);
        }
    }

    /**
     * Row count is the size of `sections.items`; `data` and `data.sections` must already be set,
     * as both are dereferenced here.
     */
    @Override
    public final int getItemCount () {
        return ((ArrayList) ((DetailSections) data.sections).items).size ();
    }

    /**
     * The view type is the enum ordinal, and both `onCreateViewHolder` and `onBindViewHolder` turn
     * it back with `RowType.values()`, so all three methods must agree on the same enum.
     */
    @Override
    public final int getItemViewType (int position) {
        return ((DetailItem) ((ArrayList) ((DetailSections) data.sections).items).get (position)).rowType.ordinal ();
    }

    @Override
    public final void onBindViewHolder (ViewHolder holder, final int position) {
        ActualDataViewHolder actualDataVH;
        ActualEquipmentViewHolder actualEquipementVH;
        TextViewHolder2 tvVH;
        HeaderViewHolder2 headerVH;
        RawMaterialViewHolder rawMatVH;
        SecondLevelHeaderViewHolder secondLevelHeaderVH;
        ArticleStageGroupMemberViewHolder articleStageGroupMemberVH;
        DocumentViewHolder documentVH;
        DettagliLavoroActivity.DataFragment options = this.options;
        // Reads from the same list `getItemCount` sizes, so `position` is always within range
        // during a normal bind.
        final DetailItem item = (DetailItem) ((ArrayList) ((DetailSections) data.sections).items).get (position);

        switch (RowType.values ()[holder.getItemViewType ()]) {
        case HEADER:
            String text;
            headerVH = (HeaderViewHolder2) holder;
            ImageView articleStageColorIV = headerVH.articleStageColorIV;
            TextView chiaveTV = headerVH.chiaveTV;
            TextView valoreTV = headerVH.valoreTV;
            TextView extraTV = headerVH.extraTV;
            TextView descriptionTV = headerVH.descriptionTV;
            ImageView imageFrame = headerVH.iconIV;
            HeaderInfo headerInfo = item.headerInfo;

            // A header either shows an article image (through `bindArticleImage`) or a plain icon
            // from `iconRes`, never both; the else branch hides the image container that an
            // earlier binding may have shown.
            if (headerInfo.imageInfo != null) {
                // `iconIV` is passed as the background view, so `bindArticleImage` hides the plain
                // icon when the image block is used.
                bindArticleImage (headerVH.imageRL, headerVH.imageIV, headerVH.iconIV, headerVH.imageStateIV, headerInfo.imageInfo, R.drawable.ic_lavori_article_no_image);
            } else {
                imageFrame.setImageResource (headerInfo.iconRes);
                headerVH.imageRL.setVisibility (View.GONE);
                imageFrame.setVisibility (View.VISIBLE);
            }
            // Each optional text is hidden with GONE when null or empty, since `TextUtils.isEmpty`
            // treats null as empty; the layout then collapses the missing line.
            if (! TextUtils.isEmpty (item.headerInfo.key)) {
                chiaveTV.setText (item.headerInfo.key);
                chiaveTV.setVisibility (View.VISIBLE);
            } else {
                chiaveTV.setVisibility (View.GONE);
            }
            if (! TextUtils.isEmpty (item.headerInfo.value)) {
                valoreTV.setText (item.headerInfo.value);
                valoreTV.setVisibility (View.VISIBLE);
            } else {
                valoreTV.setVisibility (View.GONE);
            }
            if (! TextUtils.isEmpty (item.headerInfo.extra)) {
                extraTV.setText (item.headerInfo.extra);
                extraTV.setVisibility (View.VISIBLE);
            } else {
                extraTV.setVisibility (View.GONE);
            }
            if (! TextUtils.isEmpty (item.headerInfo.description)) {
                descriptionTV.setText (item.headerInfo.description);
                descriptionTV.setVisibility (View.VISIBLE);
            } else {
                descriptionTV.setVisibility (View.GONE);
            }
            // Missing color uses INVISIBLE rather than GONE, so the color slot keeps its space and
            // the header text stays aligned across rows.
            if (item.headerInfo.color != null) {
                articleStageColorIV.setColorFilter (item.headerInfo.color);
                articleStageColorIV.setVisibility (View.VISIBLE);
            } else {
                articleStageColorIV.setVisibility (View.INVISIBLE);
            }
            // Ids and `linkInfo` are copied onto the holder, which was built with `listener` and
            // `layoutHelper`; the link icon is visible only when `linkInfo` is non-null.
            headerVH.articleId = item.headerInfo.articleId;
            headerVH.companyId = item.headerInfo.companyId;
            headerVH.linkInfo = item.headerInfo.linkInfo;
            if (headerVH.linkInfo != null) {
                headerVH.linkView.setVisibility (View.VISIBLE);
            } else {
                headerVH.linkView.setVisibility (View.GONE);
            }
            // The rework marker follows the boolean directly, set in both branches for recycled
            // holders.
            if (item.headerInfo.rework) {
                headerVH.reworkIV.setVisibility (View.VISIBLE);
            } else {
                headerVH.reworkIV.setVisibility (View.GONE);
            }
            break;
        case RAW_MATERIAL:
            rawMatVH = (RawMaterialViewHolder) holder;
            TextView modelCodeTV = rawMatVH.modelCodeTV;
            TextView articleDescriptionTV = rawMatVH.articleDescriptionTV;

            // Both branches are needed: an ORPHAN row paints a solid color, and a row reused from
            // an orphan must get the default drawable back.
            if (item.rawMaterial.kind == BomNodeType.ORPHAN) {
                rawMatVH.mainView.setBackgroundColor (orphanBackgroundColor);
            } else {
                rawMatVH.mainView.setBackgroundResource (R.drawable.fragment_dettagli_lavoro_dati_header_raw_material_background); // default background
            }
            // Raw materials always go through `bindArticleImage`, so `item.rawMaterial.image` must
            // be non-null.
            bindArticleImage (rawMatVH.imageRL, rawMatVH.imageIV, rawMatVH.iconIV, rawMatVH.imageStateIV, item.rawMaterial.image, R.drawable.ic_dettagli_lavoro_raw_material_no_image);

            rawMatVH.articleCodeTV.setText (item.rawMaterial.code);
            // The model code is shown only when it is non-empty and differs from the article code;
            // e.g. code "A1" with model "A1" hides it, while model "M7" shows it.
            if (! TextUtils.isEmpty (item.rawMaterial.modelArticleCode) && ! item.rawMaterial.modelArticleCode.equals (item.rawMaterial.code)) {
                modelCodeTV.setText (item.rawMaterial.modelArticleCode);
                modelCodeTV.setVisibility (View.VISIBLE);
            } else {
                modelCodeTV.setVisibility (View.GONE);
            }
            // Same rule as the model code: a description equal to the code would only repeat it,
            // so it is hidden.
            if (! TextUtils.isEmpty (item.rawMaterial.description) && ! item.rawMaterial.description.equals (item.rawMaterial.code)) {
                articleDescriptionTV.setText (item.rawMaterial.description);
                articleDescriptionTV.setVisibility (View.VISIBLE);
            } else {
                articleDescriptionTV.setVisibility (View.GONE);
            }
            // Builds "(x<relative>) <quantity> <unit>"; if `formatDecimal` renders 2 and 10 as "2"
            // and "10" and the unit code is "PZ", the label reads "(x2) 10 PZ".
            text = "(x" + BigDecimalUtils.formatDecimal (item.rawMaterial.relativeQuantity, null) + ") " + BigDecimalUtils.formatDecimal (item.rawMaterial.quantity, null) + " " + item.rawMaterial.unitCode;
            rawMatVH.quantityLabelTV.setText (text);
            // The holder's `companyId` receives `modelArticleId`, and `linkInfo` is reset to null
            // for this row type.
            rawMatVH.articleId = item.rawMaterial.id;
            rawMatVH.companyId = item.rawMaterial.modelArticleId;
            rawMatVH.linkInfo = null;
            break;
        case SECOND_LEVEL_TABLE_LAYOUT:
            final TableLayout tableLayout;
            TableViewHolder tableViewHolder = (TableViewHolder) holder;
            TextView header = tableViewHolder.headerTV;
            tableLayout = tableViewHolder.tableLayout;

            if (! TextUtils.isEmpty (item.tableInfo.title)) {
                header.setText (item.tableInfo.title);
                header.setVisibility (View.VISIBLE);
            } else {
                header.setVisibility (View.GONE);
            }
            // Column 2 may shrink, so long values wrap inside the table instead of widening it
            // past the screen.
            tableLayout.setColumnShrinkable (2, true);
            // Rows from the previous binding must be removed first; without this a recycled table
            // would keep appending rows on every bind.
            tableLayout.removeAllViews ();

            final LayoutInflater inflater = LayoutInflater.from (tableLayout.getContext ());

            // Each entry is a `Pair` whose `first` and `second` are used as key and value text.
            // Rows are inflated with `attachToRoot` false and added explicitly, so each lands in
            // the table exactly once.
            for (Object element : item.tableInfo.rows) {
                final Pair pair = (Pair) element;
                final TableRow tableRow = (TableRow) inflater.inflate (R.layout.fragment_dettagli_lavoro_dati_table_layout_table_row, tableLayout, false);
                final TextView chiaveTextView = tableRow.findViewById (R.id.chiaveTV);
                final TextView valoreTextView = tableRow.findViewById (R.id.valoreTV);

                chiaveTextView.setText ((CharSequence) pair.first);
                valoreTextView.setText ((CharSequence) pair.second);
                tableLayout.addView (tableRow);
            }
            break;
        case DYNAMIC_ATTRIBUTES_VALUES:
            final TableLayout tableLayout2;
            TableViewHolder tableViewHolder2 = (TableViewHolder) holder;
            TextView header2 = tableViewHolder2.headerTV;
            tableLayout2 = tableViewHolder2.tableLayout;

            // The attribute table follows the same clear-and-rebuild pattern as the plain table
            // above, with one row per `AttributeData`.
            if (! TextUtils.isEmpty ((String) item.attributeValues.title)) {
                header2.setText ((String) item.attributeValues.title);
                header2.setVisibility (View.VISIBLE);
            } else {
                header2.setVisibility (View.GONE);
            }
            tableLayout2.setColumnShrinkable (2, true);
            tableLayout2.removeAllViews ();

            final LayoutInflater inflater2 = LayoutInflater.from (tableLayout2.getContext ());

            for (final Object element : (ArrayList) item.attributeValues.attributes) {
                final AttributeData attjr = (AttributeData) element;
                final TableRow tableRow = (TableRow) inflater2.inflate (R.layout.fragment_dettagli_lavoro_dati_attributes_row, tableLayout2, false);
                final TextView chiaveTextView = tableRow.findViewById (R.id.chiaveTV);
                final ImageView isCheckedImageView = tableRow.findViewById (R.id.isCheckedIV);
                final TextView valoreTextView = tableRow.findViewById (R.id.valoreTV);
                final ImageView editIV = tableRow.findViewById (R.id.editIV);
                // `value` starts as the raw attribute string and may be replaced below by a
                // placeholder or a formatted date.
                String value = attjr.value;
                boolean imageview_or_hide_it = false;

                chiaveTextView.setText (attjr.description);

                // Editable attributes get a fresh click listener on each bind, carrying this
                // adapter and the attribute's reference label, reference row id and id.
                if (attjr.isEditable) {
                    /*
                     * if attribute has EDIT capability....
                     */
                    editIV.setVisibility (View.VISIBLE);
                    editIV.setOnClickListener (new EditAttributeClickListener (this, attjr.referenceLabel, attjr.referenceTableRowId, attjr.id));
                } else {
                    // INVISIBLE keeps the edit column's width, so values in editable and
                    // non-editable rows stay aligned.
                    editIV.setVisibility (View.INVISIBLE);
                }
                // 7: a boolean (checkbox or boolean value), 9: a timestamp (date field); the display
                // type is read first because the rows built by the DATI loader set only that
                switch (attjr.displayType == FieldType.DATETIME ? 9 : (attjr.displayType == FieldType.CHECKBOX || attjr.type == AttributeType.BOOLEAN) ? 7 : 0) {
                case 7:
                    // `Boolean.parseBoolean` is true only for "true" in any letter case, so null,
                    // empty or other text shows the unchecked box.
                    isCheckedImageView.setImageResource (Boolean.parseBoolean (value) ? R.drawable.ic_check_box_selected : R.drawable.ic_check_box_not_selected);
                    imageview_or_hide_it = true;
                    break;
                case 9:
                    // An empty date value shows the " -" placeholder instead of trying to parse
                    // it.
                    if (TextUtils.isEmpty (value)) {
                        value = " -";
                    } else {
                        try {
                            // The stored value is read as a long timestamp and formatted with
                            // style 3; if it is not a number, the catch keeps the original string.
                            value = DateTimeFormatUtil.formatRelativeDate(3, Long.parseLong (attjr.value));
                        } catch (NumberFormatException e) {
                            // use the string value
                        }
                    }
                    break;
                default:
                    if (TextUtils.isEmpty (value)) {
                        value = " -";
                    }
                }
                // Checkbox rows show only the image and other rows only the text, each set both
                // ways so a recycled row never shows both.
                if (imageview_or_hide_it) {
                    valoreTextView.setVisibility (View.GONE);
                    isCheckedImageView.setVisibility (View.VISIBLE);
                } else {
                    valoreTextView.setText (value);
                    valoreTextView.setVisibility (View.VISIBLE);
                    isCheckedImageView.setVisibility (View.GONE);
                }
                tableLayout2.addView (tableRow);
            }
            break;
        case SECOND_LEVEL_HEADER:
            secondLevelHeaderVH = (SecondLevelHeaderViewHolder) holder;
            TextView valoreTV2 = secondLevelHeaderVH.valoreTV;
            TextView extraTV2 = secondLevelHeaderVH.extraTV;

            // `iconRes` and `key` are always set; only `value` is optional, and the extra line is
            // always hidden for this row type.
            secondLevelHeaderVH.iconaIV.setImageResource ((Integer) item.secondLevelHeader.iconRes);
            secondLevelHeaderVH.chiaveTV.setText ((String) item.secondLevelHeader.key);
            if (! TextUtils.isEmpty ((String) item.secondLevelHeader.value)) {
                valoreTV2.setText ((String) item.secondLevelHeader.value);
                valoreTV2.setVisibility (View.VISIBLE);
            } else {
                valoreTV2.setVisibility (View.GONE);
            }
            extraTV2.setVisibility (View.GONE);
            break;
        case QUALITY_CONTROL_TABLE_LAYOUT:
            final TableLayout tableLayout3;
            TableViewHolder tableViewHolder3 = (TableViewHolder) holder;
            TextView header3 = tableViewHolder3.headerTV;
            tableLayout3 = tableViewHolder3.tableLayout;

            // The quality control table reuses the clear-and-rebuild pattern, one row per
            // `QualityGroupResult`.
            if (! TextUtils.isEmpty (item.qualityControls.title)) {
                header3.setText (item.qualityControls.title);
                header3.setVisibility (View.VISIBLE);
            } else {
                header3.setVisibility (View.GONE);
            }
            tableLayout3.setColumnShrinkable (2, true);
            tableLayout3.removeAllViews ();

            final LayoutInflater inflater3 = LayoutInflater.from (tableLayout3.getContext ());

            for (Object element : item.qualityControls.rows) {
                QualityGroupResult info = (QualityGroupResult) element;
                final TableRow tableRow = (TableRow) inflater3.inflate (R.layout.fragment_dettagli_lavoro_dati_quality_controls_group_row, tableLayout3, false);
                final TextView qcDescriptionTV = tableRow.findViewById (R.id.descriptionTV);
                final ImageView isPassedIV = tableRow.findViewById (R.id.isPassedIV);
                final TextView timestampTV = tableRow.findViewById (R.id.timestampTV);

                qcDescriptionTV.setText (info.description);
                // With a result, the row shows a passed or failed circle and a timestamp. The time
                // is relative (style 3) when `hideHistoryTime` is true for `options.userId`,
                // otherwise full date and time. Without a result the icon is cleared and " -" is
                // shown.
                if (info.hasResult) {
                    isPassedIV.setImageResource (info.passed ? R.drawable.ic_quality_control_circle_passed : R.drawable.ic_quality_control_circle_failed);
                    timestampTV.setText (CompanyEnum.hideHistoryTime (options.userId) ? DateTimeFormatUtil.formatRelativeDate(3, info.timestamp) : DateTimeFormatUtil.formatDateTime(3, 3, info.timestamp));
                } else {
                    isPassedIV.setImageDrawable (null);
                    timestampTV.setText (" -");
                }
                tableLayout3.addView (tableRow);
            }
            break;
        case CUSTOMER_ORDER:
            OrderHeaderViewHolder customerOrderVH = (OrderHeaderViewHolder) holder;

            customerOrderVH.orderCodeTV.setText (item.customerOrder.code);
            // The customer label is built from the contact name alone, with null passed as the
            // first argument.
            customerOrderVH.customerTV.setText (LavoriUtils.formatParenthesizedOrderLabel (null, item.customerOrder.contactName, true));
            break;
        case ORDER_ARTICLE:
            OrderArticleViewHolder orderArticleViewHolder = (OrderArticleViewHolder) holder;

            orderArticleViewHolder.customerOrderTV.setText (item.orderArticle.orderCode);
            orderArticleViewHolder.quantityTV.setText (item.orderArticle.quantityText);

            {
                // The planned end date shows " -" either when the timestamp is null or when
                // `showPlannedEnd` is false for this user.
                String plannedEndDate = (item.orderArticle.plannedEndTimestamp == null || ! CompanyEnum.showPlannedEnd (options.userId)) ? null : DateTimeFormatUtil.formatRelativeDate(3, item.orderArticle.plannedEndTimestamp);

                orderArticleViewHolder.plannedEndDateTV.setText (plannedEndDate == null ? " -" : plannedEndDate);
            }
            if (showCustomerRef) {
                orderArticleViewHolder.customerRefCodeTR.setVisibility (View.VISIBLE);
                // A null reference code shows " -"; an empty string is shown as it is.
                orderArticleViewHolder.customerRefCodeTV.setText (item.orderArticle.customerReferenceCode != null ? item.orderArticle.customerReferenceCode : " -");
            } else {
                orderArticleViewHolder.customerRefCodeTR.setVisibility (View.GONE);
            }
            break;
        case DYNAMIC_ATTRIBUTES_DESCRIPTION:
            DynamicDescriptionViewHolder dynamicDescriptionVH = (DynamicDescriptionViewHolder) holder;
            final ImageView editIV = dynamicDescriptionVH.editIV;

            dynamicDescriptionVH.textTV.setText (item.attributeDescription.description);
            // The same edit pattern as attribute rows, a new listener per bind and INVISIBLE when
            // not editable.
            if (item.attributeDescription.isEditable) {
                /*
                 * if attribute has EDIT capability....
                 */
                editIV.setVisibility (View.VISIBLE);
                editIV.setOnClickListener (new EditAttributeClickListener (this, item.attributeDescription.referenceLabel, item.attributeDescription.referenceTableRowId, item.attributeDescription.id));
            } else {
                editIV.setVisibility (View.INVISIBLE);
            }
            break;
        case DYNAMIC_ATTRIBUTES_CHOICE_SELECTED:
            ImageTextViewHolder2 imageTextViewHolder2 = (ImageTextViewHolder2) holder;

            // The checkbox picture follows `isSelected` directly; these rows have no editing.
            imageTextViewHolder2.isCheckedIV.setImageResource (item.choiceInfo.isSelected ? R.drawable.ic_check_box_selected : R.drawable.ic_check_box_not_selected);
            imageTextViewHolder2.descriptionTV.setText (item.choiceInfo.description);
            break;
        case SECTION_TITLE:
            SectionTitleViewHolder sectionTitleViewHolder = (SectionTitleViewHolder) holder;

            // Section titles set only the text; the same `sectionTitle` field also feeds the
            // equipment and serial rows below.
            sectionTitleViewHolder.titleText.setText (item.sectionTitle);
            break;
        case DOCUMENT:
        case ATTACHMENT_LINK:
            // DOCUMENT and ATTACHMENT_LINK share one holder class and layout, and differ only
            // through `isLink`.
            documentVH = (DocumentViewHolder) holder;
            final View mainView = documentVH.imageFrame;
            final TextView titleTV = documentVH.titleTV;
            final ImageView imageIV1 = documentVH.imageIV;
            final ImageView imageStateIV1 = documentVH.imageStateIV;
            final TextView filenameTV = documentVH.filenameTV;
            final TextView timestampTV = documentVH.timestampTV;

            // The holder keeps the document because it is the click listener on the row's main
            // view, as registered in `onCreateViewHolder`.
            documentVH.document = item.documentInfo;

            final String title;

            // Only the three signature typologies get a title string; every other typology leaves
            // `title` null and the title line is hidden.
            switch (item.documentInfo.typology) {
            case SIGNATURE_GENERIC:
                title = MyApplication.appContext.getString (R.string.signature);
                break;
            case SIGNATURE_FOR_START:
                title = MyApplication.appContext.getString (R.string.dettagli_lavoro_dati_document_title_signature_for_start);
                break;
            case SIGNATURE_FOR_END:
                title = MyApplication.appContext.getString (R.string.dettagli_lavoro_dati_document_title_signature_for_end);
                break;
            default:
                title = null;
            }
            if (title != null) {
                titleTV.setText (title);
                titleTV.setVisibility (View.VISIBLE);
            } else {
                titleTV.setVisibility (View.GONE);
            }
            // With an icon bitmap, the image is fitted to the document icon dimensions on a white
            // backing and the frame takes `documentBackgroundColor`. Without one, a link or
            // document placeholder is drawn on transparent backgrounds.
            if (item.documentInfo.icon != null) {
                imageIV1.setImageBitmap (item.documentInfo.icon);
                imageIV1.setLayoutParams (BitmapUtil.fitLayoutParams (item.documentInfo.icon, R.dimen.dettagli_lavoro_fragment_document_icon_width, R.dimen.dettagli_lavoro_fragment_document_icon_height));
                imageIV1.setBackgroundColor (Color.WHITE);
                mainView.setBackgroundColor (documentBackgroundColor);
            } else {
                imageIV1.setLayoutParams (new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                imageIV1.setImageResource (item.documentInfo.isLink ? R.drawable.ic_attachment_link : R.drawable.ic_dettagli_document);
                imageIV1.setBackgroundColor (Color.TRANSPARENT);
                mainView.setBackgroundColor (Color.TRANSPARENT);
            }
            // The state badge uses the same code mapping as `bindArticleImage` (2-3 download, 4
            // broken, 5-6 upload) and is updated only for non-link documents.
            if (! item.documentInfo.isLink) {
                // state of the document file: 2-3 to be downloaded, 4 broken, 5-6 to be uploaded
                switch (item.documentInfo.stateId) {
                case 2:
                case 3:
                    imageStateIV1.setImageResource (R.drawable.ic_dettagli_lavoro_article_image_to_be_downloaded);
                    imageStateIV1.setVisibility (View.VISIBLE);
                    break;
                case 5:
                case 6:
                    imageStateIV1.setImageResource (R.drawable.ic_dettagli_lavoro_article_image_to_be_uploaded);
                    imageStateIV1.setVisibility (View.VISIBLE);
                    break;
                case 4:
                    imageStateIV1.setImageResource (R.drawable.ic_dettagli_lavoro_article_image_broken);
                    imageStateIV1.setVisibility (View.VISIBLE);
                    break;
                default:
                    imageStateIV1.setImageDrawable (null);
                    imageStateIV1.setVisibility (View.GONE);
                }
            }
            filenameTV.setText (item.documentInfo.fileTitle);
            // The document time is formatted with date style 0 and time style 3, unlike the
            // relative dates used elsewhere.
            timestampTV.setText (DateTimeFormatUtil.formatDateTime(0, 3, item.documentInfo.timestamp));
            break;
        case DOCUMENT_ADD:
            DocumentAddViewHolder addViewHolder = (DocumentAddViewHolder) holder;

            // The add row stores only `addInfo`; its holder is the click listener on `addView` and
            // uses it from there.
            addViewHolder.addInfo = item.addInfo;
            break;
        case ARTICLE_STAGE_TIME_PROGRESS:
            // Colors are resolved from the application context on each bind of this row type.
            final int COLOR_GOOD = ContextCompat.getColor (MyApplication.appContext, R.color.progress_good);
            final int COLOR_BAD = ContextCompat.getColor (MyApplication.appContext, R.color.progress_bad);
            final int COLOR_ZERO = ContextCompat.getColor (MyApplication.appContext, R.color.grigio);

            ArticleStageTimeProgressViewHolder articleStageEquipmentViewHolder = (ArticleStageTimeProgressViewHolder) holder;
            articleStageEquipmentViewHolder.estimatedTV.setText (item.timeProgress.estimated);
            articleStageEquipmentViewHolder.workedTV.setText (item.timeProgress.worked);
            // The bar is capped at 100 and turns the bad color past 100; clearing the tint list
            // otherwise restores the drawable's own color on a reused row. The drawable was
            // mutated in `onCreateViewHolder`, so this tint stays on this bar.
            articleStageEquipmentViewHolder.progressBar.setProgress (Math.min (item.timeProgress.percentage, 100));
            if (item.timeProgress.percentage > 100) {
                articleStageEquipmentViewHolder.progressDrawable.setTint (COLOR_BAD);
            } else {
                articleStageEquipmentViewHolder.progressDrawable.setTintList (null);
            }
            articleStageEquipmentViewHolder.percentageTV.setText (ViewInflater.concat (new StringBuilder (), item.timeProgress.percentage, " %"));
            // Example: 0 shows "0 %" in grey, 45 shows "45 %" in the good color, 130 shows a full
            // bar and "130 %" in the bad color.
            articleStageEquipmentViewHolder.percentageTV.setTextColor (item.timeProgress.percentage == 0 ? COLOR_ZERO : (item.timeProgress.percentage > 100 ? COLOR_BAD : COLOR_GOOD));
            break;
        case ACTUAL_ACTIVITIES_IN_PROGRESS_DATA:
            actualDataVH = (ActualDataViewHolder) holder;
            final View layout = actualDataVH.articleStageGroupLayout;
            StageGroupRef stageGroup = item.actual.stageGroup;

            // The stage group block appears only when the actual activity has a group; a null
            // group code shows as empty text.
            if (stageGroup != null) {
                actualDataVH.articleStageGroupCodeTV.setText (stageGroup.code == null ? "" : stageGroup.code);
                layout.setVisibility (View.VISIBLE);
            } else {
                layout.setVisibility (View.GONE);
            }
            actualDataVH.actualDescriptionTV.setText ((String) item.actual.description);
            break;
        case ACTUAL_ACTIVITIES_IN_PROGRESS_EQUIPMENT:
            actualEquipementVH = (ActualEquipmentViewHolder) holder;

            // Equipment and serial rows take their only text from `sectionTitle`, not from a
            // dedicated payload.
            actualEquipementVH.articleCodeTV.setText (item.sectionTitle);
            break;
        case ACTUAL_ACTIVITIES_IN_PROGRESS_SERIAL:
            tvVH = (TextViewHolder2) holder;

            tvVH.lotCodeTV.setText (item.sectionTitle);
            break;
        // The orphan header layout is static, so there is nothing to bind.
        case ORPHAN_RAW_MATERIALS_HEADER:
            break;
        case RAW_MATERIALS_HEADER:
            View view1;
            final ImageView arrowIV;
            RawMaterialsHeaderViewHolder rawMaterialsHeaderViewHolder = (RawMaterialsHeaderViewHolder) holder;

            view1 = rawMaterialsHeaderViewHolder.rowView;
            arrowIV = rawMaterialsHeaderViewHolder.arrowIV;
            // With no raw materials, the header loses its arrow and is disabled so taps do
            // nothing. Otherwise the arrow follows `data.rawMaterialsExpanded` and the row is
            // enabled again, which matters for a reused header.
            if (((ArrayList) ((DetailSections) data.sections).rawMaterials).isEmpty ()) {
                arrowIV.setVisibility (View.GONE);
                view1.setEnabled (false);
            } else {
                arrowIV.setImageResource ((data.rawMaterialsExpanded ? R.drawable.ic_arrow_list_exploded : R.drawable.ic_arrow_list_collapsed));
                arrowIV.setVisibility (View.VISIBLE);
                view1.setEnabled (true);
            }
            break;
        case ARTICLE_STAGE_GROUP_MEMBER:
            articleStageGroupMemberVH = (ArticleStageGroupMemberViewHolder) holder;
            final View articleLL = articleStageGroupMemberVH.articleLL;
            final TextView articleModelCodeTV = articleStageGroupMemberVH.articleModelCodeTV;
            final TextView productionOrderModelCodeTV = articleStageGroupMemberVH.productionOrderModelCodeTV;

            articleStageGroupMemberVH.articleStageTV.setText (item.groupMember.description);
            articleStageGroupMemberVH.productionOrderCodeTV.setText (item.groupMember.productionOrderCode);
            // The production order model code appears, in parentheses, only when
            // `hasCreatedByCodeField` is on and the model code is non-empty and differs from the
            // order code.
            if (options.articlesParams.hasCreatedByCodeField && ! TextUtils.isEmpty (item.groupMember.productionOrderModelArticleCode) && ! item.groupMember.productionOrderModelArticleCode.equals (item.groupMember.productionOrderCode)) {
                productionOrderModelCodeTV.setText ("(" + item.groupMember.productionOrderModelArticleCode + ")");
                productionOrderModelCodeTV.setVisibility (View.VISIBLE);
            } else {
                productionOrderModelCodeTV.setVisibility (View.GONE);
            }
            // Production order members hide the whole article block; other members fill it and
            // apply the same model code rule under `hasArticleCreatedByCodeField`.
            if (item.groupMember.isProductionOrder) {
                articleLL.setVisibility (View.GONE);
            } else {
                articleStageGroupMemberVH.articleCodeTV.setText (item.groupMember.articleCode);
                if (options.articlesParams.hasArticleCreatedByCodeField && ! TextUtils.isEmpty (item.groupMember.modelArticleCode) && ! item.groupMember.modelArticleCode.equals (item.groupMember.articleCode)) {
                    articleModelCodeTV.setText ("(" + item.groupMember.modelArticleCode + ")");
                    articleModelCodeTV.setVisibility (View.VISIBLE);
                } else {
                    articleModelCodeTV.setVisibility (View.GONE);
                }
                articleLL.setVisibility (View.VISIBLE);
            }
            // The multiplier label reads "X " plus the formatted quantity multiplier, e.g. "X 3"
            // for a multiplier that formats as "3".
            articleStageGroupMemberVH.multiplierTV.setText ("X " + BigDecimalUtils.formatDecimal(item.groupMember.quantityMultiplier, null));
            break;
        default:
            break;
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        ViewHolder rawMatVH;
        final CallbackHolder callback = layoutHelper;
        final IntentLauncher listener = this.listener;

        // `viewType` is the ordinal from `getItemViewType`, turned back into the same enum that
        // `onBindViewHolder` switches on.
        switch (RowType.values ()[viewType]) {
        // The three divider levels differ only by layout and need no binding.
        case DIVIDER:
            View view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_horizontal_divider, parent, false);
            return new DividerViewHolder (view);
        case SECOND_LEVEL_DIVIDER:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_second_level_horizontal_divider, parent, false);
            return new DividerViewHolder (view);
        case THIRD_LEVEL_DIVIDER:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_third_level_horizontal_divider, parent, false);
            return new DividerViewHolder (view);
        // Both table row types share this second-level layout; QUALITY_CONTROL_TABLE_LAYOUT below
        // uses a third-level one but the same `TableViewHolder`.
        case SECOND_LEVEL_TABLE_LAYOUT:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_table_layout_second_level_row, parent, false);
            TableViewHolder tableViewHolder = new TableViewHolder (view);

            return tableViewHolder;
        case SECOND_LEVEL_HEADER:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_header_second_level_row, parent, false);
            SecondLevelHeaderViewHolder headerHeaderViewHolder = new SecondLevelHeaderViewHolder (view);
            headerHeaderViewHolder.iconaIV  = (ImageView) view.findViewById (R.id.iconaIV);
            headerHeaderViewHolder.chiaveTV = (TextView) view.findViewById (R.id.chiaveTV);
            headerHeaderViewHolder.valoreTV = (TextView) view.findViewById (R.id.valoreTV);
            headerHeaderViewHolder.extraTV = (TextView) view.findViewById (R.id.extraTV);
            return headerHeaderViewHolder;
        case CUSTOMER_ORDER:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_customer_order_second_level_row, parent, false);
            OrderHeaderViewHolder headerViewHolder = new OrderHeaderViewHolder (view);
            headerViewHolder.orderCodeTV = (TextView) view.findViewById (R.id.orderCodeTV);
            headerViewHolder.customerTV = (TextView) view.findViewById (R.id.customerTV);
            return headerViewHolder;
        case ORDER_ARTICLE:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_order_article, parent, false);
            OrderArticleViewHolder orderArticleViewHolder = new OrderArticleViewHolder (view);
            orderArticleViewHolder.customerOrderTV = (TextView) view.findViewById (R.id.customerOrderTV);
            orderArticleViewHolder.quantityTV = (TextView) view.findViewById (R.id.quantityTV);
            orderArticleViewHolder.customerRefCodeTR = view.findViewById (R.id.customerRefCodeTR);
            orderArticleViewHolder.customerRefCodeTV = (TextView) view.findViewById (R.id.customerRefCodeTV);
            view.findViewById (R.id.plannedEndDateTR);
            orderArticleViewHolder.plannedEndDateTV = (TextView) view.findViewById (R.id.plannedEndDateTV);
            return orderArticleViewHolder;
        case RAW_MATERIAL:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_raw_material_row, parent, false);
            // The raw material holder is built with `listener` and `layoutHelper`; its text views
            // and root view are stored right after construction.
            rawMatVH = new RawMaterialViewHolder (view, listener, callback);
            ((RawMaterialViewHolder) rawMatVH).mainView = view;
            ((RawMaterialViewHolder) rawMatVH).articleCodeTV = (TextView) view.findViewById (R.id.articleCodeTV);
            ((RawMaterialViewHolder) rawMatVH).modelCodeTV = (TextView) view.findViewById (R.id.modelCodeTV);
            ((RawMaterialViewHolder) rawMatVH).articleDescriptionTV = (TextView) view.findViewById (R.id.articleDescriptionTV);
            ((RawMaterialViewHolder) rawMatVH).quantityLabelTV = (TextView) view.findViewById (R.id.quantityLabelTV);
            return rawMatVH;
        case DYNAMIC_ATTRIBUTES_VALUES:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_table_layout_second_level_row, parent, false);
            return new TableViewHolder (view);
        case DYNAMIC_ATTRIBUTES_DESCRIPTION:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_attributes_description_row, parent, false);
            DynamicDescriptionViewHolder dynamicDescriptionViewHolder = new DynamicDescriptionViewHolder (view);
            dynamicDescriptionViewHolder.textTV = (TextView) view.findViewById (R.id.testoTV);
            dynamicDescriptionViewHolder.editIV = (ImageView) view.findViewById (R.id.editIV);
            return dynamicDescriptionViewHolder;
        case DYNAMIC_ATTRIBUTES_CHOICE_SELECTED:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_attributes_choice_is_selected_row, parent, false);
            ImageTextViewHolder2 imageTextViewHolder2 = new ImageTextViewHolder2 (view);
            imageTextViewHolder2.isCheckedIV = (ImageView) view.findViewById (R.id.isCheckedIV);
            imageTextViewHolder2.descriptionTV = (TextView) view.findViewById (R.id.descriptionTV);
            return imageTextViewHolder2;
        case SECTION_TITLE:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_section_title_row, parent, false);
            final SectionTitleViewHolder sectionTitleViewHolder = new SectionTitleViewHolder (view);
            sectionTitleViewHolder.titleText = (TextView) view.findViewById (R.id.testoTV);
            return sectionTitleViewHolder;
        case QUALITY_CONTROL_TABLE_LAYOUT:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_table_layout_third_level_row, parent, false);
            return new TableViewHolder (view);
        case DOCUMENT:
        case ATTACHMENT_LINK:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_document_row, parent, false);
            final DocumentViewHolder documentViewHolder = new DocumentViewHolder (view);

            // The holder itself handles taps on the main view, using the `document` stored at bind
            // time and the `listener` set below.
            view.findViewById (R.id.mainView).setOnClickListener (documentViewHolder);
            documentViewHolder.titleTV = (TextView) view.findViewById (R.id.titleTV);
            documentViewHolder.imageFrame = (FrameLayout) view.findViewById (R.id.imageFrame);
            {
                final RelativeLayout imageRL = (RelativeLayout) view.findViewById (R.id.imageRL);
                documentViewHolder.imageIV = (ImageView) view.findViewById (R.id.imageIV);
                documentViewHolder.imageStateIV = (ImageView) view.findViewById (R.id.imageStateIV);
            }
            documentViewHolder.filenameTV = (TextView) view.findViewById (R.id.filenameTV);
            documentViewHolder.timestampTV = (TextView) view.findViewById (R.id.timestampTV);
            documentViewHolder.listener = listener;
            return documentViewHolder;
        case DOCUMENT_ADD:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_document_add_row, parent, false);
            final DocumentAddViewHolder documentAddViewHolder = new DocumentAddViewHolder (view);
            (view.findViewById (R.id.addView)).setOnClickListener (documentAddViewHolder);
            documentAddViewHolder.listener = listener;
            return documentAddViewHolder;
        case ARTICLE_STAGE_TIME_PROGRESS:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_articlestage_time_progress_row, parent, false);
            final ArticleStageTimeProgressViewHolder timeProgressViewHolder = new ArticleStageTimeProgressViewHolder (view);
            timeProgressViewHolder.estimatedTV = (TextView) view.findViewById (R.id.estimatedTV);
            timeProgressViewHolder.workedTV = (TextView) view.findViewById (R.id.workedTV);
            timeProgressViewHolder.progressBar = (ProgressBar) view.findViewById (R.id.progressBar);
            // `mutate()` gives this bar its own drawable state, so tinting it during binding does
            // not recolor other progress bars that share the resource.
            timeProgressViewHolder.progressDrawable = timeProgressViewHolder.progressBar.getProgressDrawable ().mutate ();
            timeProgressViewHolder.percentageTV = (TextView) view.findViewById (R.id.percentageTV);
            return timeProgressViewHolder;
        case ACTUAL_ACTIVITIES_IN_PROGRESS_DATA:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_actual_data_row, parent, false);
            final ActualDataViewHolder actualDataVH = new ActualDataViewHolder (view);
            actualDataVH.articleStageGroupLayout = (View) view.findViewById (R.id.articleStageGroupLayout);
            actualDataVH.articleStageGroupCodeTV = (TextView) view.findViewById (R.id.articleStageGroupCodeTV);
            actualDataVH.actualDescriptionTV = (TextView) view.findViewById (R.id.actualDescriptionTV);
            return actualDataVH;
        case ACTUAL_ACTIVITIES_IN_PROGRESS_EQUIPMENT:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_actual_equipment_article_row, parent, false);
            final ActualEquipmentViewHolder actualEquipmentViewHolder = new ActualEquipmentViewHolder (view);
            actualEquipmentViewHolder.articleCodeTV = (TextView) view.findViewById (R.id.articleCodeTV);
            return actualEquipmentViewHolder;
        case ACTUAL_ACTIVITIES_IN_PROGRESS_SERIAL:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_actual_equipment_serial_row, parent, false);
            final TextViewHolder2 textViewHolder2 = new TextViewHolder2 (view);
            textViewHolder2.lotCodeTV = (TextView) view.findViewById (R.id.lotCodeTV);
            return textViewHolder2;
        case HEADER:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_header_row, parent, false);
            // The header holder gets `listener` and `layoutHelper`; only its text, color and
            // rework views are looked up here.
            HeaderViewHolder2 headerViewHolder2 = new HeaderViewHolder2 (view, listener, callback);
            headerViewHolder2.articleStageColorIV = (ImageView) view.findViewById (R.id.articleStageColorIV);
            headerViewHolder2.chiaveTV = (TextView) view.findViewById (R.id.chiaveTV);
            headerViewHolder2.valoreTV = (TextView) view.findViewById (R.id.valoreTV);
            headerViewHolder2.extraTV = (TextView) view.findViewById (R.id.extraTV);
            headerViewHolder2.descriptionTV = (TextView) view.findViewById (R.id.descriptionTV);
            headerViewHolder2.reworkIV = view.findViewById (R.id.reworkIV);
            return headerViewHolder2;
        case ORPHAN_RAW_MATERIALS_HEADER:
            // The orphan header is static, so a `DividerViewHolder` is enough.
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_orphan_raws_mat_header, parent, false);
            DividerViewHolder rawOrphanHeaderVH = new DividerViewHolder (view);
            return rawOrphanHeaderVH;
        case RAW_MATERIALS_HEADER:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_raw_mats_header_row, parent, false);
            RawMaterialsHeaderViewHolder rawHeaderVH = new RawMaterialsHeaderViewHolder (view);
            rawHeaderVH.rowView = view;
            // The whole row is the click target, handled by its holder through `listener`;
            // `onBindViewHolder` enables or disables it depending on whether raw materials exist.
            view.setOnClickListener (rawHeaderVH);
            rawHeaderVH.listener = listener;
            rawHeaderVH.arrowIV = (ImageView) view.findViewById (R.id.arrowIV);
            return rawHeaderVH;
        case ARTICLE_STAGE_GROUP_MEMBER:
            view = ViewInflater.inflate (parent, R.layout.fragment_dettagli_lavoro_dati_articlestagegroup_member, parent, false);
            final ArticleStageGroupMemberViewHolder articleStageGroupMemberVH = new ArticleStageGroupMemberViewHolder (view);
            articleStageGroupMemberVH.productionOrderCodeTV = (TextView) view.findViewById (R.id.productionOrderCodeTV);
            articleStageGroupMemberVH.productionOrderModelCodeTV = (TextView) view.findViewById (R.id.productionOrderModelCodeTV);
            articleStageGroupMemberVH.articleLL = view.findViewById (R.id.articleLL);
            articleStageGroupMemberVH.articleCodeTV = (TextView) view.findViewById (R.id.articleCodeTV);
            articleStageGroupMemberVH.articleModelCodeTV = (TextView) view.findViewById (R.id.articleModelCodeTV);
            articleStageGroupMemberVH.articleStageTV = (TextView) view.findViewById (R.id.articleStageTV);
            articleStageGroupMemberVH.multiplierTV = (TextView) view.findViewById (R.id.multiplierTV);
            return articleStageGroupMemberVH;
        // A type with no case here gets no holder, so every `RowType` that `getItemViewType` can
        // report needs a case above.
        default:
            return null;
        }
    }

}
