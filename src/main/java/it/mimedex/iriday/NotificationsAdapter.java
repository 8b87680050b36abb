/*
 * Binds the rows of a notification list for a RecyclerView. Each entry in listState.listing.rows
 * is either a notification, shown with its title, message, time and read state, or the bottom row,
 * which reflects listState.syncInfo.status. Binding the bottom row while the status is
 * TO_BE_SYNCED starts a PrevSyncNotificationsTask on the host fragment, so reaching the end of the
 * list pages in earlier notifications. host, itemListener and listState are read without null
 * checks and must be set before the RecyclerView asks for rows.
 */
package it.mimedex.iriday;

import androidx.recyclerview.widget.RecyclerView;
import unnamed.UiUtils;
import androidx.core.content.ContextCompat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

import unnamed.BottomViewHolder;
import unnamed.DateTimeFormatUtil;
import unnamed.LoadState;
import unnamed.NotificationClickListener;
import unnamed.NotificationItem;
import unnamed.NotificationRow;
import unnamed.NotificationViewHolder;
import unnamed.NotificationsData;
import unnamed.PanelLocation;
import unnamed.SyncResult;
import unnamed.SyncState;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import unnamed.ViewInflater;

public final class NotificationsAdapter extends RecyclerView.Adapter {
	/**
	 * Receives the status change and the running fetch task when the bottom row asks for more
	 * notifications.
	 */
	public ServerNotificationsActivity.ServerNotificationsHeadlessFragment host;
	public NotificationClickListener itemListener;
	public NotificationsData listState;

	@Override
	public int getItemViewType(int position) {
		NotificationRow element = listState.listing.rows.get(position);
		// The view type is the state's ordinal. onCreateViewHolder maps it back through
		// PanelLocation.values(), so both must keep the same constant order.
		return element.type.ordinal();
	}

	@Override
	public int getItemCount() {
		return listState.listing.rows.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder aViewHolder, int position) {
		NotificationsData listState = this.listState;
		NotificationRow element = listState.listing.rows.get(position);
		switch (element.type) {
		case NOTIFICATION:
			NotificationViewHolder holder = (NotificationViewHolder) aViewHolder;
			// The holder's position field gets the notification's id, not its adapter position.
			holder.position = element.item.id;
			TextView messageTV = holder.messageView;
			ImageView iconIV = holder.icon;
			TextView titleTV = holder.titleView;
			// fromHtml followed by toString keeps only the text and drops the markup.
			titleTV.setText(UiUtils.fromHtml(element.item.title).toString());
			// A null or empty message hides the view; the else branch makes it visible again,
			// which matters when a hidden holder is recycled for another row.
			if (TextUtils.isEmpty(element.item.message)) {
				messageTV.setVisibility(View.GONE);
			} else {
				messageTV.setText(UiUtils.fromHtml(element.item.message).toString());
				messageTV.setVisibility(View.VISIBLE);
			}
			holder.timestampView.setText(DateTimeFormatUtil.formatDateTime(0, 3, element.item.showingTimestamp));
			// Both branches set the indicator color, typeface and icon alpha, because a recycled
			// holder would otherwise keep the previous row's look. Passing a null typeface with
			// NORMAL resets the title to the default face, while BOLD keeps the current face.
			if (element.item.isRead) {
				holder.isReadIcon.setColorFilter(ContextCompat.getColor(MyApplication.appContext, R.color.grigio_chiarissimo), PorterDuff.Mode.SRC_ATOP);
				titleTV.setTypeface(null, Typeface.NORMAL);
				iconIV.setAlpha(0.3f);
			} else {
				holder.isReadIcon.setColorFilter(ContextCompat.getColor(MyApplication.appContext, R.color.azzurro), PorterDuff.Mode.SRC_ATOP);
				titleTV.setTypeface(titleTV.getTypeface(), Typeface.BOLD);
				iconIV.setAlpha(1f);
			}
			NotificationItem notification = element.item;
			NotificationViews.applyNotificationStyle(
					iconIV,
					notification.type,
					notification.alertType);
			break;
		case BOTTOM:
			BottomViewHolder bottomHolder = (BottomViewHolder) aViewHolder;
			View noMoreMagazziniView = bottomHolder.noMoreNotifications;
			View errorLL = bottomHolder.errorLL;
			// The three conditions are disjoint, so at most one view shows: the no-more view for
			// ALL_SYNCED, the progress bar for TO_BE_SYNCED or SYNCING, and the error layout for
			// ERROR.
			noMoreMagazziniView.setVisibility(
					listState.syncInfo.status == SyncState.ALL_SYNCED ?
							View.VISIBLE : View.GONE);
			bottomHolder.progressBar.setVisibility(
					listState.syncInfo.status == SyncState.TO_BE_SYNCED
							||
							listState.syncInfo.status == SyncState.SYNCING
					? View.VISIBLE : View.GONE);
			errorLL.setVisibility(
					listState.syncInfo.status == SyncState.ERROR ?
							View.VISIBLE : View.GONE);
			final int errorVisibility;
			switch (listState.syncInfo.status) {
			case TO_BE_SYNCED:
				errorVisibility = View.INVISIBLE;
				// reaching the bottom row starts loading the previous notifications
				ServerNotificationsActivity.ServerNotificationsHeadlessFragment headless = host;
				headless.state.syncInfo.status = SyncState.SYNCING;
				headless.status = LoadState.ONGOING;
				headless.fetchTask = new PrevSyncNotificationsTask(headless);
				// THREAD_POOL_EXECUTOR lets the fetch run alongside other AsyncTasks instead of
				// waiting behind them on the serial default executor.
				headless.fetchTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[0]);
				break;
			case ERROR:
				errorVisibility = View.VISIBLE;
				// In the ERROR state the result is cast to SyncResult; a null resource id leaves
				// causalTV with whatever text it had before.
				Integer errorResId = (
						(SyncResult) listState.syncInfo.result)
						.getErrorMessageResId();
				if (errorResId != null) {
					bottomHolder.causalTV.setText(errorResId.intValue());
				}
				break;
			case ALL_SYNCED:
				errorVisibility = View.GONE;
				break;
			default:
				errorVisibility = View.INVISIBLE;
				break;
			}
			// This replaces the error visibility set just above. As a result, SYNCING and any
			// status outside the switch end INVISIBLE, so the layout keeps its space, while
			// ALL_SYNCED ends GONE.
			errorLL.setVisibility(errorVisibility);
			break;
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		NotificationClickListener aItemListener = itemListener;
		PanelLocation elementType = PanelLocation.values()[viewType];
		ViewHolder result;
		switch (elementType) {
		case NOTIFICATION:
			View view = ViewInflater.inflate(parent, R.layout.fragment_notifications_list_row_notification, parent, false);
			// The holder finds its views and sets itself as the row's and the read indicator's listener.
			NotificationViewHolder viewHolder =new NotificationViewHolder(view, aItemListener);
			result = viewHolder;
			break;
		case BOTTOM:
			view = ViewInflater.inflate(parent, R.layout.fragment_notifications_list_row_bottom, parent, false);
			// The bottom holder is wired here rather than in its constructor. The retry button
			// sends its clicks to the holder, which carries the item listener.
			BottomViewHolder bottomViewHolder =new BottomViewHolder(view);
			bottomViewHolder.itemListener = aItemListener;
			bottomViewHolder.noMoreNotifications = view.findViewById(R.id.noMoreNotifications);
			bottomViewHolder.progressBar = view.findViewById(R.id.progressBar);
			bottomViewHolder.errorLL = view.findViewById(R.id.errorLL);
			bottomViewHolder.causalTV = (TextView) view.findViewById(R.id.causalTV);
			view.findViewById(R.id.retryButton).setOnClickListener(bottomViewHolder);
			result = bottomViewHolder;
			break;
		// A view type other than NOTIFICATION or BOTTOM yields a null holder.
		default:
			result = null;
			break;
		}
		return result;
	}
}
