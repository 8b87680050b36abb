package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.ShipmentsCheckRecordDialogFragment;
import it.mimedex.iriday.mes.R;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * One adapter serves five lists, chosen by the viewType byte: 0 picking list, 1 article search, 2
 * display unit selection, 3 shipments check record, any other value tickets list. data, listener
 * and clickListener are untyped and cast per mode, so each must match the mode or binding throws
 * ClassCastException.
 */
public final class CheckRecordAdapter extends RecyclerView.Adapter {

    /**
     * This is the list mode, not a row type. onCreateViewHolder's parameter of the same name is
     * the row type, and there the field is read as this.viewType.
     */
    public final byte viewType;
    public Object data;
    public Object listener;
    public Object clickListener;

    /**
     * Only valid in mode 3, since it casts data to DocumentTotals and listener to the dialog
     * fragment. A negative index means that row is absent and it is skipped.
     */
    public final void refreshRows() {
        final DocumentTotals dt = (DocumentTotals) data;
        final int posNote = dt.indexOfRowType(ArticleRowType.NOTE);
        if (posNote >= 0) {
            refreshItem(posNote);
        }
        ((ShipmentsCheckRecordDialogFragment)listener).updateButtons();
        // Rejected amounts are reallocated before the progress rows are refreshed, so those rows
        // bind the recomputed values.
        dt.allocateRejectedAmounts();
        int poss = dt.indexOfRowType(ArticleRowType.PROGRESS);
        if (poss >= 0) {
            refreshItem(poss);
        }
        poss = dt.indexOfRowType(ArticleRowType.VALID_PROGRESS);
        if (poss >= 0) {
            refreshItem(poss);
        }
        poss = dt.indexOfRowType(ArticleRowType.REJECTED_PROGRESS);
        if (poss >= 0) {
            refreshItem(poss);
        }
        // Document rows are treated as one contiguous block: countDocumentRows items starting at
        // the first one. A null payload asks for a full rebind of each.
        poss = dt.indexOfFirstDocumentRow();
        if (poss >= 0) {
            final int counts = dt.countDocumentRows();
            notifier.notifyItemRangeChanged(poss, counts, null);
        }
    }

    public CheckRecordAdapter(byte kind) {
        this.viewType = kind;
    }

    /**
     * Modes 0 to 3 each read their own row list. The default covers 4 and every other value, like
     * the constructor's default mode.
     */
    @Override
    public int getItemCount() {
        switch (viewType) {
            case 0: {
                // picking list
                return ((ArrayList)((AddRawData)data).source.rows).size();
            }
            case 1: {
                // article search
                return ((ArticleSearchData)((AlertDialogBuilder)data).buffer).items.size();
            }
            case 2: {
                // display unit selection
                return ((DisplayUnitData)data).rows.size();
            }
            case 3: {
                // shipments check record
                return ((DocumentTotals)data).document.rows.size();
            }
            default: {
                // tickets list
                return ((AdapterModel)((TicketListSource)data).model).rows.size();
            }
        }
    }

    /**
     * The view type is the ordinal of the row's kind enum. onCreateViewHolder turns it back with
     * values()[viewType], so both sides must use the same enum per mode. Mode 0 has a single type,
     * from super.
     */
    @Override
    public int getItemViewType(int position) {
        switch (viewType) {
            case 1: {
                // article search
                return ((ArticleSearchRow)((ArticleSearchData)((AlertDialogBuilder)data).buffer).items.get(position)).kind.ordinal();
            }
            case 2: {
                // display unit selection
                return ((DisplayUnitRow)((DisplayUnitData)data).rows.get(position)).type.ordinal();
            }
            case 3: {
                // shipments check record
                return ((DocumentEntry)((DocumentTotals)data).document.rows.get(position)).rowType.ordinal();
            }
            case 4: {
                // tickets list
                return ((TicketRow)((AdapterModel)((TicketListSource)data).model).rows.get(position)).type.ordinal();
            }
            default: {
                return super.getItemViewType(position);
            }
        }
    }

    /**
     * Row kinds with no branch here (more articles, unexpected article, distribution title,
     * bottom) keep their inflated content unchanged.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Context ctx;
        String text;
        int i;
        switch (viewType) {
            case 0: {
                // picking list
                final ArticleItem article = (ArticleItem) ((ArrayList)((AddRawData)data).source.rows).get(position);
                final ArticleSimpleViewHolder avh = (ArticleSimpleViewHolder) holder;
                // The tag is set on every bind because a recycled view would otherwise keep the
                // previous row's tag.
                avh.itemView.setTag(article);
                avh.codeTextView.setText(article.code);
                // The second line is hidden when it is empty or only repeats the code.
                if (StringUtils.isEmpty(article.description) || article.description.equals(article.code)) {
                    avh.descriptionTextView.setVisibility(View.GONE);
                } else {
                    avh.descriptionTextView.setText(article.description);
                    avh.descriptionTextView.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 1: {
                // article search
                final ArticleSearchRow askr = (ArticleSearchRow) ((ArticleSearchData)((AlertDialogBuilder)data).buffer).items.get(position);
                switch (askr.kind) {
                    case ARTICLE: {
                        final ArticleSearchViewHolder asvh = (ArticleSearchViewHolder) holder;
                        final ArticleSearchItem asi = askr.article;
                        asvh.itemView.setTag(asi);
                        // codeTextView shows the name and descriptionTextView shows the code. The
                        // code line is hidden when it is empty or equal to the name.
                        asvh.codeTextView.setText(asi.name);
                        asvh.descriptionTextView.setText(asi.code);
                        final String name = asi.name;
                        final String code = asi.code;
                        asvh.descriptionTextView.setVisibility(TextUtils.isEmpty(code)
                                || code.equals(name) ? View.GONE : View.VISIBLE);
                        // A disabled article cannot be clicked and is dimmed to 40% opacity.
                        asvh.itemView.setEnabled(!asi.disabled);
                        asvh.itemView.setClickable(!asi.disabled);
                        asvh.contentLayout.setAlpha(asi.disabled ? 0.4F : 1F);
                        break;
                    }
                }
                break;
            }
            case 2: {
                // display unit selection
                final DisplayUnitRow durow = (DisplayUnitRow) ((DisplayUnitData)data).rows.get(position);
                switch (durow.type) {
                    case DISPLAY_UNIT: {
                        final DisplayUnitViewHolder duvh = (DisplayUnitViewHolder) holder;
                        duvh.itemView.setTag(durow.unit);
                        duvh.labelTextView.setText(durow.unit.label);
                        break;
                    }
                }
                break;
            }
            case 3: {
                // shipments check record
                final View view = holder.itemView;
                final DocumentTotals dt = (DocumentTotals)data;
                final DocumentEntry dr = (DocumentEntry) dt.document.rows.get(position);
                switch (dr.rowType) {
                    case INPUT: {
                        final InputViewHolder dvvh = (InputViewHolder) holder;
                        final EditText amountET = dvvh.quantityEdit;
                        final Spinner ts = dvvh.spinner;
                        final Context context = view.getContext();
                        // A new spinner adapter is built from document.options on every bind.
                        final ArrayAdapter<SpinnerOption> adapter = new ArrayAdapter<>(context, R.layout.dialog_fragment_shipments_check_record_spinner_item, dt.document.options);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        ts.setAdapter(adapter);
                        // The selection is restored by matching the option id. If no option
                        // matches, the selection is left as setAdapter left it.
                        if (dt.adjustment.selectedOptionId != null) {
                            for (int idx = 0; idx < dt.document.options.size(); ++idx) {
                                if (((SpinnerOption) dt.document.options.get(idx)).id == ((Integer) dt.adjustment.selectedOptionId).intValue()) {
                                    ts.setSelection(idx);
                                    break;
                                }
                            }
                        }
                        // The spinner row is hidden when there are no options.
                        dvvh.spinnerContainer.setVisibility(dt.document.options.isEmpty() ? View.GONE : View.VISIBLE);
                        // The checkbox mirrors adjustment.enabled and gates the spinner: disabled
                        // means not selectable and dimmed to 0.4.
                        boolean selected = dt.adjustment.enabled;
                        dvvh.checkBox.setChecked(selected);
                        ts.setEnabled(selected);
                        ts.setAlpha(selected ? 1F : 0.4F);
                        // updating is true only while the model is written into the views here.
                        // finally resets it even if binding throws.
                        dvvh.updating = true;
                        try {
                            if (dt.document.record != null) {
                                ViewUtils.bindQuantity(amountET, dt.document.record.flag, false);
                                dvvh.displayTextView.setText(dt.document.record.textValue);
                            }
                            // setText is skipped when the text already matches, so an unchanged
                            // field keeps its cursor and fires no text-change events.
                            if (!amountET.getText().toString().equals(dt.adjustment.quantityText)) {
                                amountET.setText((String) dt.adjustment.quantityText);
                            }
                        } finally {
                            dvvh.updating = false;
                        }
                        // An invalid amount shows its error message. A valid one clears the error
                        // with null.
                        MoneyAmount quantityAmount = (MoneyAmount) dt.adjustment.amount;
                        if (quantityAmount.isValid()) {
                            amountET.setError(null);
                        } else {
                            amountET.setError(MoneyAmountMessages.messageOf(quantityAmount.errorCode));
                        }
                        // The totals are read back through the holder's adapter, which is this
                        // adapter, since the holder is created with this. A read-only record gets
                        // an empty hint. Otherwise the hint is the remaining amount formatted with
                        // Locale.ENGLISH rather than the device locale.
                        final DocumentTotals totals = (DocumentTotals)dvvh.adapter.data;
                        amountET.setHint(totals.readOnly ? "" : BigDecimalUtils.formatDecimal(totals.getRemainingAmount(), Locale.ENGLISH));
                        dvvh.refreshState();
                        break;
                    }
                    case PROGRESS: {
                        final ProgressViewHolder pvh = (ProgressViewHolder) holder;
                        // The text is checked, then " -> new total" only with a positive balance
                        // and a changed value, then " / document total" unless read-only. For
                        // example checked 3, new total 5, document 10 shows "3 -> 5 / 10".
                        text = BigDecimalUtils.formatDecimal(dt.document.checkedQuantity, null);
                        if (dt.hasPositiveBalance() && dt.getTotalAmount().compareTo(dt.document.checkedQuantity) != 0) {
                            text = ViewInflater.startBuilder(text, " -> ").append(BigDecimalUtils.formatDecimal(dt.getTotalAmount(), null)).toString();
                        }
                        if (!dt.readOnly) {
                            text = ViewInflater.startBuilder(text, " / ").append(BigDecimalUtils.formatDecimal(dt.document.totalQuantity, null)).toString();
                        }
                        pvh.valueTextView.setText(text + dt.getNoteSuffix());
                        break;
                    }
                    case VALID_PROGRESS: {
                        final ProgressViewHolder pvh = (ProgressViewHolder) holder;
                        // Valid means checked minus rejected, and the new valid is total minus
                        // net. For example checked 10, rejected 2, total 12, net 3 shows "8 -> 9".
                        text = BigDecimalUtils.formatDecimal(dt.document.checkedQuantity.subtract(dt.document.rejectedQuantity), null);
                        if (dt.hasPositiveBalance() && (dt.getTotalAmount().subtract(dt.getNetAmount()).compareTo(dt.document.checkedQuantity.subtract(dt.document.rejectedQuantity))) != 0) {
                            text = ViewInflater.startBuilder(text, " -> ").append(BigDecimalUtils.formatDecimal(dt.getTotalAmount().subtract(dt.getNetAmount()), null)).toString();
                        }
                        pvh.valueTextView.setText(text + dt.getNoteSuffix());
                        break;
                    }
                    case REJECTED_PROGRESS: {
                        final ProgressViewHolder pvh = (ProgressViewHolder) holder;
                        text = BigDecimalUtils.formatDecimal(dt.document.rejectedQuantity, null);
                        // The net amount is the new rejected quantity. The arrow part appears only
                        // when it differs from the stored rejected quantity.
                        if (dt.hasPositiveBalance() && dt.getNetAmount().compareTo(dt.document.rejectedQuantity) != 0) {
                            text = ViewInflater.startBuilder(text, " -> ").append(BigDecimalUtils.formatDecimal(dt.getNetAmount(), null)).toString();
                        }
                        pvh.valueTextView.setText(text + dt.getNoteSuffix());
                        break;
                    }
                    case NOTE: {
                        final NoteViewHolder nvh = (NoteViewHolder) holder;
                        final EditText noteET = nvh.noteEdit;
                        // The same equality guard as the quantity field keeps the cursor when the
                        // note is unchanged.
                        if (!noteET.getText().toString().equals(dt.adjustment.noteText)) {
                            noteET.setText((String) dt.adjustment.noteText);
                        }
                        // The note can be edited only while there is a positive balance.
                        noteET.setEnabled(dt.hasPositiveBalance());
                        nvh.refreshState();
                        break;
                    }
                    case DOCUMENT_ROW: {
                        final DocumentRowViewHolder drvh = (DocumentRowViewHolder) holder;
                        final TextView orderTV = drvh.orderTextView;
                        final TextView unitTV = drvh.unitTextView;
                        final View unitContainer = drvh.unitContainer;
                        final PriceEntry rd = dr.price;
                        // The unit box shows the unit if one is set. Otherwise it shows " -" only
                        // when order info exists, and it is hidden when there is neither a
                        // description nor a date.
                        if (!TextUtils.isEmpty(rd.unit)) {
                            unitContainer.setVisibility(View.VISIBLE);
                            unitTV.setText(rd.unit);
                        } else if (TextUtils.isEmpty(rd.description) && rd.date == null) {
                            unitContainer.setVisibility(View.GONE);
                        } else {
                            unitContainer.setVisibility(View.VISIBLE);
                            unitTV.setText(" -");
                        }
                        // With neither a description nor a date the order shows " -". If just one
                        // is missing, that one appears as "?".
                        if (TextUtils.isEmpty(rd.description) && rd.date == null) {
                            orderTV.setText(" -");
                        } else {
                            text = TextUtils.isEmpty(rd.description) ? "?" : rd.description;
                            // The date uses the device's short localized date format.
                            String dateDescription = rd.date != null ? rd.date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)) : "?";
                            i = R.string.shipments_check_record_dialog_row_document_row_customer_order_value;
                            ctx = view.getContext();
                            orderTV.setText(ctx.getString(i, text, dateDescription));
                        }
                        text = rd.code;
                        final View cv = drvh.codeContainer;
                        if (TextUtils.isEmpty(text)) {
                            cv.setVisibility(View.GONE);
                        } else {
                            cv.setVisibility(View.VISIBLE);
                            drvh.codeTextView.setText(text);
                        }
                        text = rd.reference;
                        final View nv = drvh.noteContainer;
                        if (TextUtils.isEmpty(text)) {
                            nv.setVisibility(View.GONE);
                        } else {
                            nv.setVisibility(View.VISIBLE);
                            // The expanded state lives in expandedRowIds, keyed by row id, so it
                            // survives recycling and rebinding.
                            boolean expanded = ((HashSet) dt.adjustment.expandedRowIds).contains(rd.id);
                            ViewUtils.bindExpandable(drvh.noteTextView, drvh.noteToggle, text, expanded,
                                    R.string.shipments_check_record_dialog_row_document_row_note_expand,
                                    R.string.shipments_check_record_dialog_row_document_row_note_collapse);
                        }
                        final TextView quantitiesTV = drvh.quantitiesTextView;
                        final View rowFooter = drvh.rowFooter;
                        quantitiesTV.setText(BigDecimalUtils.formatDecimal(rd.total, null) + " / " +
                                BigDecimalUtils.formatDecimal(rd.quantity, null) + dt.getNoteSuffix());
                        // The move arrows are hidden for a closed document or when there is at
                        // most one document row.
                        if (dt.document.closed || dt.countDocumentRows() <= 1) {
                            rowFooter.setVisibility(View.GONE);
                        } else {
                            rowFooter.setVisibility(View.VISIBLE);
                            // The up arrow is shown everywhere except on the first document row.
                            drvh.upArrow.setVisibility(position > dt.indexOfFirstDocumentRow() ? View.VISIBLE : View.GONE);
                            // This scans backwards for the last document row. For example, with
                            // document rows at 5 to 8, position 8 shows no down arrow.
                            int idx = dt.document.rows.size() - 1;
                            while (idx >= 0) {
                                if (((DocumentEntry) dt.document.rows.get(idx)).rowType == ArticleRowType.DOCUMENT_ROW) {
                                    break;
                                }
                                --idx;
                            }
                            drvh.downArrow.setVisibility(position < idx ? View.VISIBLE : View.GONE);
                        }
                        break;
                    }
                }
                break;
            }
            default: {
                // tickets list
                final TicketRow row = (TicketRow) ((AdapterModel)((TicketListSource)data).model).rows.get(position);
                switch (row.type) {
                    case TICKET: {
                        final TicketViewHolder tvh = (TicketViewHolder) holder;
                        final TicketItem ti = row.data;
                        // The tag is reset on every bind so a recycled view never keeps an old
                        // ticket id.
                        tvh.rootView.setTag(ti.id);
                        final Integer color = (Integer) ti.color;
                        // A ticket with no color gets the placeholder background instead.
                        if (color != null) {
                            tvh.colorView.setBackgroundColor(color.intValue());
                        } else {
                            tvh.colorView.setBackgroundResource(R.drawable.ticket_list_no_color_background);
                        }
                        tvh.codeTextView.setText((String) ti.code);
                        tvh.titleTextView.setText((String) ti.title);
                        tvh.stepTextView.setText(TicketFormatter.formatStep((String) ti.step));
                        tvh.managerTextView.setText(TicketFormatter.formatManager((TicketManager) ti.manager));
                    }
                }
            }
        }
    }

    /**
     * viewType here is the row kind's ordinal. An out-of-range value makes values()[viewType]
     * throw. A mode/type pair with no branch falls through to the null return.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.viewType) {
            case 0: {
                // picking list
                final int layoutId = R.layout.dialog_fragment_picking_list_raw_row;
                final View view = ViewInflater.inflate(parent, layoutId, parent, false);
                final ActionClickListener acl = (ActionClickListener) clickListener;
                // The picking list has one row layout, so the row type is ignored.
                final ArticleSimpleViewHolder asvh = new ArticleSimpleViewHolder(view);
                asvh.codeTextView = view.findViewById(R.id.articleCodeTV);
                asvh.descriptionTextView = view.findViewById(R.id.articleDescriptionTV);
                view.setOnClickListener(acl);
                return asvh;
            }
            case 1: {
                // article search
                final ArticleSearchRowType askrt = ArticleSearchRowType.values()[viewType];
                switch (askrt) {
                    case ARTICLE: {
                        final int layoutId = R.layout.dialog_fragment_shipments_check_article_search_row_article;
                        final View view = ViewInflater.inflate(parent, layoutId, parent, false);
                        final ActionClickListener acl = (ActionClickListener) clickListener;
                        final ArticleSearchViewHolder asvh = new ArticleSearchViewHolder(view);
                        view.setOnClickListener(acl);
                        asvh.contentLayout = view.findViewById(R.id.contentLayout);
                        asvh.codeTextView = view.findViewById(R.id.articleCodeTV);
                        asvh.descriptionTextView = view.findViewById(R.id.articleDescriptionTV);
                        return asvh;
                    }
                    case MORE_ARTICLES: {
                        final int layoutId = R.layout.dialog_fragment_shipments_check_article_search_row_more_articles;
                        final View view = ViewInflater.inflate(parent, layoutId, parent, false);
                        final DividerViewHolder dvh = new DividerViewHolder(view);
                        ((TextView)view.findViewById(R.id.messageTV)).setText(String.format(MyApplication.context.getString(R.string.shipments_check_article_search_dialog_more_articles), 50));
                        return dvh;
                    }
                }
                break;
            }
            case 2: {
                // display unit selection
                final DisplayUnitRowType durt = DisplayUnitRowType.values()[viewType];
                switch (durt) {
                    case DISPLAY_UNIT: {
                        final int layoutId = R.layout.dialog_fragment_shipments_check_display_unit_select_row;
                        final View view = ViewInflater.inflate(parent, layoutId, parent, false);
                        final ActionClickListener acl = (ActionClickListener) clickListener;
                        final DisplayUnitViewHolder amvh = new DisplayUnitViewHolder(view);
                        view.setOnClickListener(acl);
                        amvh.labelTextView = view.findViewById(R.id.labelTV);
                        return amvh;
                    }
                }
                break;
            }
            case 3: {
                // shipments check record
                final ArticleRowType drt = ArticleRowType.values()[viewType];
                switch (drt) {
                    case UNEXPECTED_ARTICLE: {
                        final int layoutId = R.layout.dialog_fragment_shipments_check_record_row_unexpected_article;
                        final View view = ViewInflater.inflate(parent, layoutId, parent, false);
                        final DividerViewHolder dvh = new DividerViewHolder(view);
                        return dvh;
                    }
                    case INPUT: {
                        final int layoutId = R.layout.dialog_fragment_shipments_check_record_row_input;
                        final View view = ViewInflater.inflate(parent, layoutId, parent, false);
                        // The input, note and document row holders receive this adapter. The input
                        // bind reads the totals back through it.
                        final InputViewHolder dvvh = new InputViewHolder(this, view);
                        return dvvh;
                    }
                    case PROGRESS: {
                        int layoutId = R.layout.dialog_fragment_shipments_check_record_row_progress;
                        final View view = ViewInflater.inflate(parent, layoutId, parent, false);
                        // The three progress rows share one layout and differ only in the label
                        // resource.
                        final ProgressViewHolder pvh = new ProgressViewHolder(view, R.string.shipments_check_record_dialog_checked_quantity);
                        return pvh;
                    }
                    case VALID_PROGRESS: {
                        int layoutId = R.layout.dialog_fragment_shipments_check_record_row_progress;
                        final View view = ViewInflater.inflate(parent, layoutId, parent, false);
                        final ProgressViewHolder pvh = new ProgressViewHolder(view, R.string.shipments_check_record_dialog_valid_quantity);
                        return pvh;
                    }
                    case REJECTED_PROGRESS: {
                        int layoutId = R.layout.dialog_fragment_shipments_check_record_row_progress;
                        final View view = ViewInflater.inflate(parent, layoutId, parent, false);
                        final ProgressViewHolder pvh = new ProgressViewHolder(view, R.string.shipments_check_record_dialog_rejected_quantity);
                        return pvh;
                    }
                    case NOTE: {
                        final int layoutId = R.layout.note_input_view;
                        final View view = ViewInflater.inflate(parent, layoutId, parent, false);
                        final NoteViewHolder nvh = new NoteViewHolder(this, view);
                        return nvh;
                    }
                    case DISTRIBUTION_TITLE: {
                        final int layoutId = R.layout.dialog_fragment_shipments_check_record_row_distribution_title;
                        final View view = ViewInflater.inflate(parent, layoutId, parent, false);
                        final DividerViewHolder dvh = new DividerViewHolder(view);
                        return dvh;
                    }
                    case DOCUMENT_ROW: {
                        final int layoutId = R.layout.dialog_fragment_shipments_check_record_row_document_row;
                        final View view = ViewInflater.inflate(parent, layoutId, parent, false);
                        final DocumentRowViewHolder drvh = new DocumentRowViewHolder(this, view);
                        return drvh;
                    }
                }
                break;
            }
            default: {
                // tickets list
                final TicketRowType trt = TicketRowType.values()[viewType];
                switch (trt) {
                    case TICKET: {
                        final int layoutId = R.layout.fragment_tickets_list_row_ticket;
                        final View view = ViewInflater.inflate(parent, layoutId, parent, false);
                        final ActionClickListener acl = (ActionClickListener) clickListener;
                        final TicketViewHolder tvh = new TicketViewHolder(view);
                        tvh.rootView = view;
                        view.setOnClickListener(acl);
                        tvh.colorView = view.findViewById(R.id.colorView);
                        tvh.codeTextView = view.findViewById(R.id.codeTV);
                        tvh.titleTextView = view.findViewById(R.id.titleTV);
                        tvh.stepTextView = view.findViewById(R.id.stepTV);
                        tvh.managerTextView = view.findViewById(R.id.ticketManagerTV);
                        return tvh;
                    }
                    case BOTTOM: {
                        final int layoutId = R.layout.fragment_tickets_list_row_bottom;
                        final View view = ViewInflater.inflate(parent, layoutId, parent, false);
                        // The bottom row gets a plain holder and is never bound.
                        final PlainViewHolder pvh = new PlainViewHolder(view);
                        return pvh;
                    }
                }
            }
        }
        return null;
    }

}
