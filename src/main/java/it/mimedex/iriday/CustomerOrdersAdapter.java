/*
 * Binds a list of GroupKey2 entries to card rows in a RecyclerView, each row showing a state icon,
 * a code and, when settings allow, a contact label. A row's view type is the ordinal of its
 * entry's stage. onCreateViewHolder turns that ordinal back into a GroupingMode to show or hide
 * the stage header views, and onBindViewHolder reads the same value from the holder to pick the
 * text. The public fields activity, orderData, listener and items must be set before the adapter
 * is attached, because binding reads orderData settings and every created holder receives the
 * current listener.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.EntityType;
import unnamed.CallbackHolder;
import unnamed.CustomerOrder;
import unnamed.CustomerOrderViewHolder;
import unnamed.DebugLog;
import unnamed.DeferredReport;
import unnamed.GroupKey2;
import unnamed.MesMode;
import unnamed.GroupingMode;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import unnamed.ViewInflater;
import unnamed.ViewParams;

public final class CustomerOrdersAdapter extends RecyclerView.Adapter {

    static {
        DebugLog.makeLogTag("CustOrdAdapter");
    }

    public Activity activity;
    public Session orderData;
    public CallbackHolder listener;

    /**
     * Rows in display order, indexed directly by adapter position; each entry's stage decides the
     * view type and its item supplies the order data.
     */
    public ArrayList<GroupKey2> items;

    @Override
    public final int getItemViewType(int position) {
        // The enum ordinal is the view type, so RecyclerView keeps a separate holder pool per
        // stage; both create and bind turn it back with GroupingMode.values(), which keeps the
        // mapping consistent as long as the enum order is not changed.
        return items.get(position).stage.ordinal();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, int position) {
        CustomerOrderViewHolder itemHolder = (CustomerOrderViewHolder) viewHolder;
        GroupingMode rowType = GroupingMode.values()[itemHolder.getItemViewType()];
        ImageView bindingStatoIV = itemHolder.statusImageView;

        GroupKey2 k2 = this.items.get(position);
        final CustomerOrder recordEntry = k2.item;
        final Session orderData = this.orderData;

        // Stato
        if (orderData.source == MesMode.DEFERRED_REPORT_INSERT) bindingStatoIV.setVisibility(View.GONE);
        else {
            boolean articleStage3 = k2.stage == GroupingMode.ARTICLE_STAGE_GROUP;
            if (articleStage3) throw null;
            int imageState;
            // State ids 0 to 4 each map to an icon, and state 1 also depends on hasActiveUser: for
            // example stateId 1 with hasActiveUser false gives ic_state_play_not_by_user, while
            // with true it gives ic_storia_play.
            switch (recordEntry.stateId) {
                case 0:
                    imageState = R.drawable.ic_storia_todo;
                    break;
                case 1:
                    articleStage3 = k2.stage == GroupingMode.ARTICLE_STAGE_GROUP;
                    if (articleStage3) throw null;
                    imageState = recordEntry.hasActiveUser ? R.drawable.ic_storia_play : R.drawable.ic_state_play_not_by_user;
                    break;
                case 2:
                    imageState = R.drawable.ic_storia_pause;
                    break;
                case 3:
                    imageState = R.drawable.ic_storia_stop;
                    break;
                case 4:
                    imageState = R.drawable.ic_storia_completa;
                    break;
                default:
                    imageState = -1;
                    break;
            }

            bindingStatoIV.setImageResource(imageState);
        }

        String code = "";

        // The orders display settings decide whether the contact block is shown and whether its
        // label includes the contact color.
        ViewParams settings = orderData.settings.getViewParams(EntityType.ORDERS);
        boolean customerVisible = settings.hasContactNameField; // Mostra cliente
        boolean showFields = customerVisible;

        // Codice
        switch (rowType) {
            // Only NORMAL rows show the order code; group rows keep the empty string set above, so
            // a recycled holder never keeps a code from an earlier binding.
            case NORMAL:
                code = recordEntry.code;
                break;
            // Gruppo di stato
            case ARTICLE_STAGE_GROUP:
                code = "";
                break;
        }
        itemHolder.codeTextView.setText(code);
        // Cliente
        {
            // The customer block and its divider share one visibility, so the divider never
            // appears without the block.
            int customerVisibility = showFields ? View.VISIBLE : View.GONE;
            itemHolder.customerView.setVisibility(customerVisibility);
            itemHolder.dividerView.setVisibility(customerVisibility);
            if (showFields) {
                // The contact is read only when the block is visible; formatOrderLabel builds the
                // text from color and name, with hasContactColorField controlling the color part.
                DeferredReport deferredReport = recordEntry.contact;
                itemHolder.contactNameTextView.setText(LavoriUtils.formatOrderLabel(deferredReport.color, deferredReport.name, settings.hasContactColorField));
            }
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Every view type uses the same card layout; only the stage header views differ between
        // types.
        int layoutResource = R.layout.fragment_lavori_customer_orders_row_cardview;
        GroupingMode clientRowType = GroupingMode.values()[viewType];

        View view = ViewInflater.inflate(parent, layoutResource, parent, false);
        CallbackHolder listener = this.listener;
        CustomerOrderViewHolder resultHolder = new CustomerOrderViewHolder(view);
        resultHolder.statusImageView = (ImageView) view.findViewById(R.id.statoIV);
        resultHolder.codeTextView = (TextView) view.findViewById(R.id.codeTV);
        resultHolder.contactNameTextView = (TextView) view.findViewById(R.id.contactNameTV);
        ((CardViewCustom) view.findViewById(R.id.rowView)).setOnClickListener(resultHolder);
        // The holder receives card clicks and stores the listener captured when it was created, so
        // replacing this.listener later leaves existing holders with the old one.
        resultHolder.listener = listener;
        resultHolder.customerView = view.findViewById(R.id.customerView);
        // Header visibility is set here rather than in bind because it depends only on the view
        // type, which a holder keeps for its whole life.
        if (clientRowType == GroupingMode.ARTICLE_STAGE_GROUP) {
            LinearLayout articleStageGroupTopView = (LinearLayout) view.findViewById(R.id.articleStageGroupTopView);
            articleStageGroupTopView.setVisibility(View.VISIBLE);
            TextView secondaryFieldTV = (TextView) view.findViewById(R.id.secondaryFieldTV);
            secondaryFieldTV.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.articleStageGroupTopView).setVisibility(View.GONE);
            view.findViewById(R.id.secondaryFieldTV).setVisibility(View.GONE);
        }
        resultHolder.dividerView = view.findViewById(R.id.divider);
        return resultHolder;
    }


}
