/*
 * Binds one notification row's views and routes its clicks. The constructor resolves the icon,
 * read-state icon and text views once. It registers itself as click listener on both the row and
 * the read-state frame, so a single onClick serves both. onClick branches on the clicked view's id
 * and uses the position field to say which notification is meant.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.NotificationReadDialogFragment;
import it.mimedex.iriday.ServerNotificationsActivity;
import it.mimedex.iriday.mes.R;

public final class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ImageView icon;
    public final ImageView isReadIcon;
    public final TextView messageView;
    /**
     * Must be a ServerNotificationsActivity at click time, since onClick casts it to that class.
     */
    public final NotificationClickListener listener;
    public final TextView timestampView;
    public final TextView titleView;
    /**
     * Not set here; onClick reads whatever value was stored last, so it must be set before the row
     * can be clicked.
     */
    public int position;

    public NotificationViewHolder(View itemView, NotificationClickListener listener) {
        super(itemView);
        this.listener = listener;
        isReadIcon = itemView.findViewById(R.id.isReadIV);
        icon = itemView.findViewById(R.id.iconIV);
        titleView = itemView.findViewById(R.id.titleTV);
        messageView = itemView.findViewById(R.id.messageTV);
        timestampView = itemView.findViewById(R.id.timestampTV);
        // The row opens the dialog only when its root view has the itemLL id. Any other id matches
        // neither branch and the click is ignored.
        itemView.setOnClickListener(this);
        View isReadFL = itemView.findViewById(R.id.isReadFL);
        isReadFL.setOnClickListener(this);
    }

    @Override
    // implements View.OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        // The read-state frame has its own listener, so tapping it toggles read state rather than
        // opening the dialog.
        if (id == R.id.isReadFL) {
            ((ServerNotificationsActivity) listener).toggleReadState(position);
        } else if (id == R.id.itemLL) {
            Activity activity = (ServerNotificationsActivity) listener;
            NotificationReadDialogFragment dialog = new NotificationReadDialogFragment();
            Bundle bundle = new Bundle();
            // The row position is passed as the notification id, so the dialog sees the position,
            // not a stored identifier.
            bundle.putInt("notificationId", position);
            dialog.setArguments(bundle);
            dialog.show(activity.getFragmentManager(), "ServerNotificationsReadDialogFragment");
        }
    }
}
