package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.ServerNotificationsActivity;

/**
 * The last row of the notifications list: "no more", progress, or an error with a retry button.
 * Retry puts the fetch of older notifications back to TO_BE_SYNCED, so binding the row starts it.
 */
public final class BottomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public NotificationClickListener itemListener;
    public View noMoreNotifications;
    public View progressBar;
    public View errorLL;
    public TextView causalTV;

    public BottomViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View v) {
        ServerNotificationsActivity activity = (ServerNotificationsActivity) itemListener;
        activity.headlessFragment.state.syncInfo.status = SyncState.TO_BE_SYNCED;
        activity.contentFragment.updateViews();
    }
}
