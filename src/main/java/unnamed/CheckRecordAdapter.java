/*
 * Serves one RecyclerView from the untyped data object, with the mode fixed at construction
 * deciding how rows are counted, typed, created and bound. getItemViewType returns the ordinal of
 * the row's kind enum, onCreateViewHolder maps that ordinal back through the same enum to pick a
 * layout and holder, and onBindViewHolder fills it from the row at that position. In modes 0 to 2
 * row views get clickListener and carry their item as tag. In mode 3 the input and document row
 * holders keep this adapter, write edits into the record's adjustment and then call refreshRows
 * and fragment, so data, listener and fragment must be set before the user edits.
 */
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

import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.ShipmentsCheckRecordDialogFragment;
import it.mimedex.iriday.mes.R;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * One adapter serves four lists, chosen by the viewType byte: 0 picking list (add raw material), 1
 * article search, 2 display unit selection, 3 shipments check record. data and listener are
 * untyped and cast per mode, so each must match the mode or binding throws ClassCastException.
 */
public final class CheckRecordAdapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * The list mode, fixed at construction. It is not the RecyclerView view type, which
     * onCreateViewHolder receives as its parameter of the same name.
     */
    public final byte viewType;
    /**
     * The row source; its class must match the mode: AddRawData, ArticleSearchState,
     * DocumentArticleRef or DocumentTotals for modes 0 to 3.
     */
    public Object data;
    /**
     * Read only by refreshRows, which casts it to ShipmentsCheckRecordDialogFragment to update the
     * dialog's buttons.
     */
    public Object listener;
    /**
     * Cast to ActionClickListener and set on each row view made in modes 0 to 2, except the
     * more-articles row of mode 1.
     */
    public Object clickListener;
    /** the record dialog of mode 3 */
    public ShipmentsCheckRecordDialogFragment fragment;

    /**
     * Mode 3 only. updateButtons runs before allocateRejectedAmounts, so it sees the adjustment
     * but not the new allocation. The notify calls only schedule rebinds, which read the allocated
     * values at the next layout.
     */
    public final void refreshRows() {
        final DocumentTotals dt = (DocumentTotals) data;
        // indexOfRowType is taken as negative when the record has no such row, so missing rows are
        // skipped.
        final int posNote = dt.indexOfRowType(RecordRowType.NOTE);
        if (posNote >= 0) {
            notifyItemChanged(posNote);
        }
        ((ShipmentsCheckRecordDialogFragment)listener).updateButtons();
        dt.allocateRejectedAmounts();
        int poss = dt.indexOfRowType(RecordRowType.PROGRESS);
        if (poss >= 0) {
            notifyItemChanged(poss);
        }
        poss = dt.indexOfRowType(RecordRowType.VALID_PROGRESS);
        if (poss >= 0) {
            notifyItemChanged(poss);
        }
        poss = dt.indexOfRowType(RecordRowType.REJECTED_PROGRESS);
        if (poss >= 0) {
            notifyItemChanged(poss);
        }
        // Document rows are refreshed as one range starting at the first, which assumes they sit
        // together; a null payload asks for a full rebind of each.
        poss = dt.indexOfFirstDocumentRow();
        if (poss >= 0) {
            final int counts = dt.countDocumentRows();
            notifyItemRangeChanged(poss, counts, null);
        }
    }

    public CheckRecordAdapter(byte kind) {
        this.viewType = kind;
    }

    /**
     * Modes 0 to 3 each read their own row list.
     */
    @Override
    public int getItemCount() {
        // Any mode byte other than 0, 1 or 2 counts the record rows of mode 3.
        switch (viewType) {
            case 0: {
                // picking list
                return ((AddRawData)data).source.items.size();
            }
            case 1: {
                // article search
                return ((ArticleSearchState)data).searchResult.items.size();
            }
            case 2: {
                // display unit selection
                return ((DocumentArticleRef)data).rows.size();
            }
            default: {
                // shipments check record
                return ((DocumentTotals)data).document.rows.size();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal returned here is decoded with values()[viewType] in onCreateViewHolder, so
        // each mode's rows and decoding must use the same enum. Mode 0 has a single layout and
        // keeps the default type.
        switch (viewType) {
            case 1: {
                // article search
                return ((ArticleSearchState)data).searchResult.items.get(position).kind.ordinal();
            }
            case 2: {
                // display unit selection
                return ((DocumentArticleRef)data).rows.get(position).type.ordinal();
            }
            case 3: {
                // shipments check record
                return ((DocumentTotals)data).document.rows.get(position).type.ordinal();
            }
            default: {
                return super.getItemViewType(position);
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Context ctx;
        String text;
        int i;
        switch (viewType) {
            case 0: {
                // picking list
                final ArticleItem article = ((AddRawData)data).source.items.get(position);
                final ArticleSimpleViewHolder avh = (ArticleSimpleViewHolder) holder;
                // The tag is what links a clicked view, which carries clickListener, back to its
                // article.
                avh.itemView.setTag(article);
                avh.codeTextView.setText(article.code);
                // A description equal to the code adds nothing, so with code and description both
                // "A1" only the code line shows.
                if (TextUtils.isEmpty(article.description) || article.description.equals(article.code)) {
                    avh.descriptionTextView.setVisibility(View.GONE);
                } else {
                    avh.descriptionTextView.setText(article.description);
                    avh.descriptionTextView.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 1: {
                // article search
                final ArticleSearchRow askr = ((ArticleSearchState)data).searchResult.items.get(position);
                // Only article rows are bound; the more-articles row gets its fixed text when it
                // is created.
                switch (askr.kind) {
                    case ARTICLE: {
                        final ArticleSearchViewHolder asvh = (ArticleSearchViewHolder) holder;
                        final ArticleSearchItem asi = askr.article;
                        asvh.itemView.setTag(asi);
                        // The name goes in the view named for the code, and the code goes below
                        // it. The code line is hidden when empty or equal to the name, so name and
                        // code both "X" give one line.
                        asvh.codeTextView.setText(asi.name);
                        asvh.descriptionTextView.setText(asi.code);
                        final String name = asi.name;
                        final String code = asi.code;
                        asvh.descriptionTextView.setVisibility(TextUtils.isEmpty(code)
                                || code.equals(name) ? View.GONE : View.VISIBLE);
                        // A disabled article stays listed but ignores clicks and is drawn at 40%
                        // opacity. All three states are set on every bind because holders are
                        // reused for other rows.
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
                final DisplayUnitRow durow = ((DocumentArticleRef)data).rows.get(position);
                // Display unit rows are the only kind this mode binds.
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
                // The row type switched on here is the one getItemViewType reported for this
                // position, so each cast below meets the holder made for that type.
                final CheckRow dr = dt.document.rows.get(position);
                switch (dr.type) {
                    case INPUT: {
                        final InputViewHolder dvvh = (InputViewHolder) holder;
                        final EditText amountET = dvvh.quantityEdit;
                        final Spinner ts = dvvh.spinner;
                        final Context context = view.getContext();
                        // A new adapter over the document's causals is set on every bind, which
                        // puts the spinner back on its first entry. The loop below then selects
                        // the causal whose id equals reasonCode; with no reasonCode or no match,
                        // the first entry stays selected.
                        final ArrayAdapter<RejectedCausalEntry> adapter = new ArrayAdapter<>(context, R.layout.dialog_fragment_shipments_check_record_spinner_item, dt.document.rejectedCausals);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        ts.setAdapter(adapter);
                        if (dt.adjustment.reasonCode != null) {
                            for (int idx = 0; idx < dt.document.rejectedCausals.size(); ++idx) {
                                if (dt.document.rejectedCausals.get(idx).id == dt.adjustment.reasonCode.intValue()) {
                                    // This selection happens while updating is still false; the
                                    // spinner listener's own early return keeps a report that
                                    // matches reasonCode from changing anything.
                                    ts.setSelection(idx);
                                    break;
                                }
                            }
                        }
                        // With no causals there is nothing to choose, so the whole causal area is
                        // hidden.
                        dvvh.spinnerContainer.setVisibility(dt.document.rejectedCausals.isEmpty() ? View.GONE : View.VISIBLE);
                        boolean selected = dt.adjustment.enabled;
                        dvvh.updating = true;
                        dvvh.checkBox.setChecked(selected);
                        dvvh.updating = false;
                        // The spinner is usable and fully opaque only while the rejection box is
                        // checked, matching what the check box listener sets.
                        ts.setEnabled(selected);
                        ts.setAlpha(selected ? 1F : 0.4F);
                        dvvh.updating = true;
                        try {
                            // With no unit the input type and unit text are left as set by the
                            // holder's previous bind.
                            if (dt.document.unit != null) {
                                UiUtils.setEditTextInputType(amountET, dt.document.unit.flag, false);
                                dvvh.displayTextView.setText(dt.document.unit.textValue);
                            }
                            // setText is skipped when the text already matches, since it would
                            // move the cursor to the start while the user types.
                            if (!amountET.getText().toString().equals(dt.adjustment.amount.text)) {
                                amountET.setText(dt.adjustment.amount.text);
                            }
                        } finally {
                            dvvh.updating = false;
                        }
                        MoneyAmount quantityAmount = dt.adjustment.amount;
                        // An invalid amount shows the message for its error code on the field, and
                        // a valid one clears any old error.
                        if (quantityAmount.isValid()) {
                            amountET.setError(null);
                        } else {
                            amountET.setError(MoneyAmount.messageOf(quantityAmount.errorCode));
                        }
                        // The totals are read back through the holder's adapter, which is this
                        // adapter, since the holder is created with this. A read-only record gets
                        // an empty hint. Otherwise the hint is the remaining amount formatted with
                        // Locale.ENGLISH rather than the device locale. An unexpected article has
                        // no document quantity, so it gets an empty hint.
                        final DocumentTotals totals = (DocumentTotals)dvvh.adapter.data;
                        amountET.setHint(totals.unexpectedArticle ? "" : BigDecimalUtils.formatDecimal(totals.getRemainingAmount(), Locale.ENGLISH));
                        // refreshState runs last so a completed document disables the field, box
                        // and spinner that the lines above may have enabled.
                        dvvh.refreshState();
                        break;
                    }
                    case PROGRESS: {
                        final ProgressViewHolder pvh = (ProgressViewHolder) holder;
                        // The declared quantity, then the new total after the arrow when the
                        // balance is positive and the two differ, then the document total unless
                        // the article is unexpected. For example, declared 10, total 8 and
                        // document total 12 show all three numbers in that order.
                        text = BigDecimalUtils.formatDecimal(dt.document.declaredQuantity, null);
                        if (dt.hasPositiveBalance() && dt.getTotalAmount().compareTo(dt.document.declaredQuantity) != 0) {
                            text = ViewInflater.startBuilder(text, " -> ").append(BigDecimalUtils.formatDecimal(dt.getTotalAmount(), null)).toString();
                        }
                        if (!dt.unexpectedArticle) {
                            text = ViewInflater.startBuilder(text, " / ").append(BigDecimalUtils.formatDecimal(dt.document.totalQuantity, null)).toString();
                        }
                        pvh.valueTextView.setText(text + dt.getNoteSuffix());
                        break;
                    }
                    case VALID_PROGRESS: {
                        final ProgressViewHolder pvh = (ProgressViewHolder) holder;
                        // Valid means declared minus rejected and, after the change, total minus
                        // net amount. For example, declared 10 and rejected 2 give 8, and total 9
                        // with net 3 gives 6 after the arrow.
                        text = BigDecimalUtils.formatDecimal(dt.document.declaredQuantity.subtract(dt.document.rejectedQuantity), null);
                        if (dt.hasPositiveBalance() && (dt.getTotalAmount().subtract(dt.getNetAmount()).compareTo(dt.document.declaredQuantity.subtract(dt.document.rejectedQuantity))) != 0) {
                            text = ViewInflater.startBuilder(text, " -> ").append(BigDecimalUtils.formatDecimal(dt.getTotalAmount().subtract(dt.getNetAmount()), null)).toString();
                        }
                        pvh.valueTextView.setText(text + dt.getNoteSuffix());
                        break;
                    }
                    case REJECTED_PROGRESS: {
                        final ProgressViewHolder pvh = (ProgressViewHolder) holder;
                        text = BigDecimalUtils.formatDecimal(dt.document.rejectedQuantity, null);
                        // The net amount is the new rejected quantity here, the same value the
                        // valid row subtracts from the total.
                        if (dt.hasPositiveBalance() && dt.getNetAmount().compareTo(dt.document.rejectedQuantity) != 0) {
                            text = ViewInflater.startBuilder(text, " -> ").append(BigDecimalUtils.formatDecimal(dt.getNetAmount(), null)).toString();
                        }
                        pvh.valueTextView.setText(text + dt.getNoteSuffix());
                        break;
                    }
                    case NOTE: {
                        final NoteViewHolder nvh = (NoteViewHolder) holder;
                        final EditText noteET = nvh.noteEdit;
                        // A null note counts as empty text, so a null note over an empty field
                        // does not call setText.
                        if (!noteET.getText().toString().equals(dt.adjustment.noteText == null ? "" : dt.adjustment.noteText)) {
                            noteET.setText(dt.adjustment.noteText);
                        }
                        // The note can be edited only while the record has a positive balance.
                        noteET.setEnabled(dt.hasPositiveBalance());
                        nvh.refreshState();
                        break;
                    }
                    case DOCUMENT_ROW: {
                        final DocumentRowViewHolder drvh = (DocumentRowViewHolder) holder;
                        final TextView orderTV = drvh.orderTextView;
                        final TextView unitTV = drvh.unitTextView;
                        final View unitContainer = drvh.unitContainer;
                        final PriceEntry rd = dr.entry;
                        // A unit shows itself. With no unit, the container is hidden only when the
                        // order line is also empty, and otherwise it shows " -" so the row layout
                        // keeps its shape.
                        if (!TextUtils.isEmpty(rd.unit)) {
                            unitContainer.setVisibility(View.VISIBLE);
                            unitTV.setText(rd.unit);
                        } else if (TextUtils.isEmpty(rd.description) && rd.date == null) {
                            unitContainer.setVisibility(View.GONE);
                        } else {
                            unitContainer.setVisibility(View.VISIBLE);
                            unitTV.setText(" -");
                        }
                        if (TextUtils.isEmpty(rd.description) && rd.date == null) {
                            orderTV.setText(" -");
                        } else {
                            // Each missing part becomes "?": a description without a date passes
                            // that description and "?" to the order string.
                            text = TextUtils.isEmpty(rd.description) ? "?" : rd.description;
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
                            // Expansion is stored by row entry id, not position, so it survives
                            // rebinds and row moves.
                            boolean expanded = dt.adjustment.expandedRowIds.contains(rd.id);
                            drvh.noteTextView.setText(text);
                            // Both line limit and ellipsis are set on every bind, since a recycled
                            // holder may come from an expanded row.
                            drvh.noteTextView.setMaxLines(expanded ? Integer.MAX_VALUE : 1);
                            drvh.noteTextView.setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
                            drvh.noteToggle.setText(expanded ? R.string.shipments_check_record_dialog_row_document_row_note_collapse
                                    : R.string.shipments_check_record_dialog_row_document_row_note_expand);
                        }
                        final TextView quantitiesTV = drvh.quantitiesTextView;
                        final View rowFooter = drvh.rowFooter;
                        // Shows the row's allocated total over its quantity, followed by the
                        // record's note suffix.
                        quantitiesTV.setText(BigDecimalUtils.formatDecimal(rd.total, null) + " / " +
                                BigDecimalUtils.formatDecimal(rd.quantity, null) + dt.getNoteSuffix());
                        // The arrows only reorder document rows, so they are hidden on a completed
                        // document or when there is at most one document row.
                        if (dt.document.valid || dt.countDocumentRows() <= 1) {
                            rowFooter.setVisibility(View.GONE);
                        } else {
                            rowFooter.setVisibility(View.VISIBLE);
                            // Every document row but the first can move up.
                            drvh.upArrow.setVisibility(position > dt.indexOfFirstDocumentRow() ? View.VISIBLE : View.GONE);
                            // Scans backwards for the last document row; with document rows at 5,
                            // 6 and 7 it stops at 7.
                            int idx = dt.document.rows.size() - 1;
                            while (idx >= 0) {
                                if (dt.document.rows.get(idx).type == RecordRowType.DOCUMENT_ROW) {
                                    break;
                                }
                                --idx;
                            }
                            // In that example rows 5 and 6 get a down arrow and row 7 does not.
                            drvh.downArrow.setVisibility(position < idx ? View.VISIBLE : View.GONE);
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The switch is on the adapter's mode; the viewType parameter holds the row kind ordinal
        // from getItemViewType.
        switch (this.viewType) {
            case 0: {
                // picking list
                final int layoutId = R.layout.dialog_fragment_picking_list_raw_row;
                final View view = ViewInflater.inflate(parent, layoutId, parent, false);
                final ActionClickListener acl = (ActionClickListener) clickListener;
                final ArticleSimpleViewHolder asvh = new ArticleSimpleViewHolder(view);
                asvh.codeTextView = view.findViewById(R.id.articleCodeTV);
                asvh.descriptionTextView = view.findViewById(R.id.articleDescriptionTV);
                // Clicks on any part of the row go to the shared click listener, which tells rows
                // apart by the tag set in bind.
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
                        // The message is built once here with the fixed count 50 and is never
                        // rebound.
                        final int layoutId = R.layout.dialog_fragment_shipments_check_article_search_row_more_articles;
                        final View view = ViewInflater.inflate(parent, layoutId, parent, false);
                        final DividerViewHolder dvh = new DividerViewHolder(view);
                        ((TextView)view.findViewById(R.id.messageTV)).setText(String.format(MyApplication.appContext.getString(R.string.shipments_check_article_search_dialog_more_articles), 50));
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
                final RecordRowType drt = RecordRowType.values()[viewType];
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
                        // Holders that write edits back keep this adapter to reach data,
                        // refreshRows and fragment.
                        final InputViewHolder dvvh = new InputViewHolder(this, view);
                        return dvvh;
                    }
                    case PROGRESS: {
                        int layoutId = R.layout.dialog_fragment_shipments_check_record_row_progress;
                        final View view = ViewInflater.inflate(parent, layoutId, parent, false);
                        // The three progress kinds share one layout and differ only in the label
                        // string given here.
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
        }
        // Row kinds without a case in their mode reach this return.
        return null;
    }


    /** Holder of an add-raw article row (mode 0). */
    public static final class ArticleSimpleViewHolder extends ViewHolder {
        public TextView codeTextView, descriptionTextView;

        public ArticleSimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Holder of an article search row (mode 1). */
    public static final class ArticleSearchViewHolder extends ViewHolder {
        public View contentLayout;
        public TextView codeTextView, descriptionTextView;

        public ArticleSearchViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Holder of a display unit row (mode 2). */
    public static final class DisplayUnitViewHolder extends ViewHolder {
        public TextView labelTextView;

        public DisplayUnitViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Holder of a progress row of the record dialog: a label and the quantities. */
    public static final class ProgressViewHolder extends ViewHolder {
        public final TextView valueTextView;

        /**
         * The label is set once at creation because it depends only on the row kind, so binding
         * touches only the value.
         */
        public ProgressViewHolder(View itemView, int labelResId) {
            super(itemView);
            ((TextView) itemView.findViewById(R.id.labelTV)).setText(labelResId);
            valueTextView = (TextView) itemView.findViewById(R.id.valueTV);
        }
    }

    /**
     * Holder of the input row of the record dialog: the quantity, the rejected check box and its
     * causal. Edits go into the record's adjustment; updating is set while the row is bound, so
     * binding writes nothing back.
     */
    public static final class InputViewHolder extends ViewHolder {
        public final CheckRecordAdapter adapter;
        public final EditText quantityEdit;
        public final TextView displayTextView;
        public final CheckBox checkBox;
        public final Spinner spinner;
        public final View spinnerContainer;
        public boolean updating;

        public InputViewHolder(CheckRecordAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            quantityEdit = (EditText) view.findViewById(R.id.quantityET);
            displayTextView = (TextView) view.findViewById(R.id.unitTV);
            checkBox = (CheckBox) view.findViewById(R.id.rejectedCB);
            spinner = (Spinner) view.findViewById(R.id.rejectedCausalSP);
            spinnerContainer = view.findViewById(R.id.rejectedCausalLayout);
            // On each text change outside a bind: parse the text into a new amount, show or clear
            // its error, redraw the rows that depend on it, then tell the fragment.
            quantityEdit.addTextChangedListener(new FilterHolder(() -> {
                if (updating) return;
                DocumentTotals dt = (DocumentTotals) adapter.data;
                // The unit's flag is passed to the parsing; with no unit it is false.
                dt.adjustment.amount = new MoneyAmount(quantityEdit.getText().toString(), dt.document.unit != null && dt.document.unit.flag);
                quantityEdit.setError(dt.adjustment.amount.isValid() ? null : MoneyAmount.messageOf(dt.adjustment.amount.errorCode));
                // adapter.fragment must be set before the user can type, since it is used right
                // after the redraw.
                adapter.refreshRows();
                adapter.fragment.onChange();
            }));
            checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                if (updating) return;
                DocumentTotals dt = (DocumentTotals) adapter.data;
                // The enabled state is stored first so the redraw below sees the new rejection
                // state.
                dt.adjustment.enabled = isChecked;
                // A rejection takes the causal shown by the spinner.
                if (isChecked && dt.adjustment.reasonCode == null && spinner.getSelectedItem() != null)
                    dt.adjustment.reasonCode = ((RejectedCausalEntry) spinner.getSelectedItem()).id;
                // The spinner follows the box here as it does in bind, so both paths give the same
                // look.
                spinner.setEnabled(isChecked);
                spinner.setAlpha(isChecked ? 1F : 0.4F);
                // A change of the rejection box calls refreshContent on the fragment rather than
                // onChange as the other edits do.
                adapter.refreshRows();
                adapter.fragment.refreshContent();
            });
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    if (updating) return;
                    DocumentTotals dt = (DocumentTotals) adapter.data;
                    // position indexes rejectedCausals because the spinner's adapter is built from
                    // that same list in bind.
                    int causal = dt.document.rejectedCausals.get(position).id;
                    // The report after a bind restates the shown causal, or the first one when none was chosen.
                    if (dt.adjustment.reasonCode == null ? position == 0 : dt.adjustment.reasonCode.intValue() == causal) return;
                    // Only a real change of causal is stored, and then the fragment is told.
                    dt.adjustment.reasonCode = causal;
                    adapter.fragment.onChange();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        /** A completed check cannot be changed. */
        public void refreshState() {
            // This only ever disables; on an editable document the spinner keeps the state the
            // check box gave it.
            boolean editable = !((DocumentTotals) adapter.data).document.valid;
            quantityEdit.setEnabled(editable);
            checkBox.setEnabled(editable);
            if (!editable) spinner.setEnabled(false);
        }
    }

    /**
     * Holder of a document row of the record dialog: customer order, unit, codes, note (expandable)
     * and the quantity allocated; the arrows move the row, which changes the allocation order.
     */
    public static final class DocumentRowViewHolder extends ViewHolder {
        public final CheckRecordAdapter adapter;
        public final TextView orderTextView, unitTextView, codeTextView, noteTextView, noteToggle, quantitiesTextView;
        public final View unitContainer, codeContainer, noteContainer, rowFooter;
        public final ImageView upArrow, downArrow;

        public DocumentRowViewHolder(CheckRecordAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            orderTextView = (TextView) view.findViewById(R.id.orderTV);
            unitContainer = view.findViewById(R.id.unitLayout);
            unitTextView = (TextView) view.findViewById(R.id.unitTV);
            codeContainer = view.findViewById(R.id.codeLayout);
            codeTextView = (TextView) view.findViewById(R.id.codeTV);
            noteContainer = view.findViewById(R.id.noteLayout);
            noteTextView = (TextView) view.findViewById(R.id.noteTV);
            noteToggle = (TextView) view.findViewById(R.id.noteToggleTV);
            quantitiesTextView = (TextView) view.findViewById(R.id.quantitiesTV);
            rowFooter = view.findViewById(R.id.rowFooterLayout);
            upArrow = (ImageView) view.findViewById(R.id.upIV);
            downArrow = (ImageView) view.findViewById(R.id.downIV);
            // Toggles this row's note between one line and full text.
            noteToggle.setOnClickListener(v -> {
                DocumentTotals dt = (DocumentTotals) adapter.data;
                int id = dt.document.rows.get(getBindingAdapterPosition()).entry.id;
                // remove returns false when the id was absent, in which case it is added, so one
                // click flips the state.
                if (!dt.adjustment.expandedRowIds.remove(id)) dt.adjustment.expandedRowIds.add(id);
                // Only this row needs rebinding, since the expansion affects no other row.
                adapter.notifyItemChanged(getBindingAdapterPosition());
            });
            upArrow.setOnClickListener(v -> move(-1));
            downArrow.setOnClickListener(v -> move(1));
        }

        /** Swaps the row with the next document row up (-1) or down (1) and reallocates. */
        private void move(int direction) {
            DocumentTotals dt = (DocumentTotals) adapter.data;
            int from = getBindingAdapterPosition();
            int to = from + direction;
            // Does nothing when the holder is detached, when the target lies outside the list, or
            // when the neighbour is not a document row, so document rows never swap with header
            // rows.
            if (from == RecyclerView.NO_POSITION || to < 0 || to >= dt.document.rows.size()
                    || dt.document.rows.get(to).type != RecordRowType.DOCUMENT_ROW) return;
            // The swap is made in the record's live row list, which is also what the adapter
            // counts and binds.
            java.util.Collections.swap(dt.document.rows, from, to);
            // The order is saved once the user moved a row.
            dt.adjustment.savedRowOrder = new ArrayList<>();
            // Lists the document row ids in their new order; moving id 9 up over id 7 gives 9, 7.
            for (PriceEntry row : dt.getDocumentRows()) dt.adjustment.savedRowOrder.add(row.id);
            // Allocation follows row order, so it is redone right after the swap.
            dt.allocateRejectedAmounts();
            // The swap, both rows' arrows and every row's allocated amount can change, so the
            // whole list is redrawn.
            adapter.notifyDataSetChanged();
            adapter.fragment.onChange();
        }
    }
}
