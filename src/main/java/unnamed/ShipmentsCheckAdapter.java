/*
 * Binds the delivery notes of a ShipmentsListState to list rows. It shows the check status icon
 * tinted with the status colour, a badge for quantities that are not in the document, the emission
 * number and short localized date, the contact, the type and the note. Each row and its note view
 * are tagged with their document, so the two listeners can tell which document was tapped. A note
 * is shown in full only while its document id is in expandedIds, and settingsStore must be set
 * before the list asks for its size.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.ShipmentsCheckActivity;
import it.mimedex.iriday.mes.R;

/**
 * Delivery notes of the shipment-check list: status, emission number and date, contact, type and
 * note (one line until tapped). A tap on the row opens the document.
 */
public final class ShipmentsCheckAdapter extends RecyclerView.Adapter<ShipmentsCheckAdapter.DocumentViewHolder> {
    /**
     * Set on the whole row in onCreateViewHolder, so only holders created after it is assigned get
     * it.
     */
    public View.OnClickListener primaryListener;
    /**
     * Set on the note view of each new holder.
     */
    public View.OnClickListener secondaryListener;
    /**
     * Source of the rows and of the set of expanded note ids.
     */
    public ShipmentsListState settingsStore;
    public ShipmentsCheckActivity activity;

    @Override
    public int getItemCount() {
        return settingsStore.items.size();
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = ViewInflater.inflate(parent, R.layout.fragment_shipments_check_list_row_document, parent, false);
        DocumentViewHolder h = new DocumentViewHolder(v);
        v.setOnClickListener(primaryListener);
        h.noteView.setOnClickListener(secondaryListener);
        return h;
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder h, int position) {
        ShipmentDocument d = settingsStore.items.get(position);
        // Both tags are set again on every bind, so a recycled holder never points at the document
        // it showed before.
        h.itemView.setTag(d);
        h.noteView.setTag(d);
        DocumentCheckStatus status = d.checkStatus;
        // checkStatus must be non-null; its icon and colour resources drive the status view, and
        // the tint is resolved through the application context.
        h.statusView.setImageResource(status.iconResId);
        ImageViewCompat.setImageTintList(h.statusView, ColorStateList.valueOf(ContextCompat.getColor(MyApplication.appContext, status.colorResId)));
        h.statusBadge.setVisibility(d.hasNotInDocumentQuantities ? View.VISIBLE : View.GONE);
        h.emissionNumberView.setText(d.emissionNumber);
        // A missing date clears the text instead of keeping a recycled row's old date.
        h.emissionDateView.setText(d.emissionDate != null ? d.emissionDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)) : null);
        h.contactView.setText(d.contactName);
        h.typeView.setText(d.typeDescription);
        // A null or empty note hides the note view.
        h.noteView.setVisibility(TextUtils.isEmpty(d.note) ? View.GONE : View.VISIBLE);
        h.noteView.setText(d.note);
        // Line limit and ellipsis are set on both branches because holders are reused: an expanded
        // note has no limit and no ellipsis, a collapsed one shows one line cut at the end.
        boolean expanded = settingsStore.expandedIds.contains(d.id);
        h.noteView.setMaxLines(expanded ? Integer.MAX_VALUE : 1);
        h.noteView.setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
    }

    /** Holder of a delivery note row. */
    public static final class DocumentViewHolder extends RecyclerView.ViewHolder {
        public final ImageView statusView;
        public final View statusBadge;
        public final TextView emissionNumberView, emissionDateView, contactView, typeView, noteView;

        /**
         * Child views are looked up once here instead of on each bind.
         */
        public DocumentViewHolder(View v) {
            super(v);
            statusView = (ImageView) v.findViewById(R.id.statusIV);
            statusBadge = v.findViewById(R.id.statusBadgeV);
            emissionNumberView = (TextView) v.findViewById(R.id.emissionNumberTV);
            emissionDateView = (TextView) v.findViewById(R.id.emissionDateTV);
            contactView = (TextView) v.findViewById(R.id.contactTV);
            typeView = (TextView) v.findViewById(R.id.typeTV);
            noteView = (TextView) v.findViewById(R.id.noteTV);
        }
    }
}
