/*
 * RecyclerView row holder whose constructor only passes the row view to the base class, so every
 * view field below stays null until other code assigns it.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public final class ArticleStageGroupMemberViewHolder extends RecyclerView.ViewHolder {
    public TextView statusView;
    public TextView detailView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView footerView;
    public TextView extraView;
    public View container;
    public View articleLL;
    public TextView articleModelCodeTV;
    public TextView productionOrderModelCodeTV;
    public TextView articleStageTV;
    public TextView productionOrderCodeTV;
    public TextView articleCodeTV;
    public TextView multiplierTV;

    public ArticleStageGroupMemberViewHolder(View itemView) {
        super(itemView);
    }
}
