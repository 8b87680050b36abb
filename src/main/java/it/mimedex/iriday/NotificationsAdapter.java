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

import unnamed.ArticleInfo;
import unnamed.BottomViewHolder;
import unnamed.DataHolder;
import unnamed.DateTimeFormatUtil;
import unnamed.LoadState;
import unnamed.MachineDetailState;
import unnamed.NotificationItemListener;
import unnamed.NotificationViewHolder;
import unnamed.NotificationsElementType;
import unnamed.ServerNotification;
import unnamed.StateBinding;
import unnamed.SyncError;
import unnamed.SyncState;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import unnamed.ViewInflater;

/**
 * Recycler adapter over listState.notifications: one row per notification plus a bottom row that
 * shows sync progress. Binding the bottom row also starts loading older notifications.
 */
public final class NotificationsAdapter extends RecyclerView.Adapter {
	public ServerNotificationsActivity.ServerNotificationsHeadlessFragment host;
	public NotificationItemListener itemListener;
	public MachineDetailState listState;

	@Override
	public int getItemViewType(int position) {
		StateBinding element = ((ArrayList<StateBinding>) ((DataHolder) listState.notifications).value).get(position);
		// The view type is the state's ordinal. onCreateViewHolder maps it back through
		// NotificationsElementType.values(), so both must keep the same constant order.
		return element.state.ordinal();
	}

	@Override
	public int getItemCount() {
		return ((ArrayList<StateBinding>) ((DataHolder) listState.notifications).value).size();
	}

	@Override
	public void onBindViewHolder(ViewHolder aViewHolder, int position) {
		MachineDetailState listState = this.listState;
		StateBinding element = ((ArrayList<StateBinding>) ((DataHolder) listState.notifications).value).get(position);
		switch (element.state) {
		case NOTIFICATION:
			NotificationViewHolder holder = (NotificationViewHolder) aViewHolder;
			holder.notificationId = ((ServerNotification) element.binding).id;
			TextView messageTV = holder.messageTV;
			ImageView iconIV = holder.iconIV;
			TextView titleTV = holder.titleTV;
			// Title and message are HTML and are shown as plain text, with the markup dropped.
			titleTV.setText(UiUtils.fromHtml(((ServerNotification) element.binding).title).toString());
			// Holders are recycled. The message view is hidden for a null or empty message and
			// made visible again otherwise.
			if (TextUtils.isEmpty(((ServerNotification) element.binding).message)) {
				messageTV.setVisibility(View.GONE);
			} else {
				messageTV.setText(UiUtils.fromHtml(((ServerNotification) element.binding).message).toString());
				messageTV.setVisibility(View.VISIBLE);
			}
			holder.timestampTV.setText(DateTimeFormatUtil.formatDateTime(0, 3, ((ServerNotification) element.binding).timestamp));
			// Both branches set the tint, typeface and alpha, so a recycled holder never keeps the
			// read or unread look of an earlier row.
			if (((ServerNotification) element.binding).read) {
				holder.isReadIV.setColorFilter(ContextCompat.getColor(MyApplication.appContext, R.color.grigio_chiarissimo), PorterDuff.Mode.SRC_ATOP);
				titleTV.setTypeface(null, Typeface.NORMAL);
				iconIV.setAlpha(0.3f);
			} else {
				holder.isReadIV.setColorFilter(ContextCompat.getColor(MyApplication.appContext, R.color.azzurro), PorterDuff.Mode.SRC_ATOP);
				// The current typeface is kept and only made bold.
				titleTV.setTypeface(titleTV.getTypeface(), Typeface.BOLD);
				iconIV.setAlpha(1f);
			}
			ServerNotification notification = ((ServerNotification) element.binding);
			NotificationViews.applyNotificationStyle(
					iconIV,
					notification.iconStyle,
					notification.iconState);
			break;
		case BOTTOM:
			BottomViewHolder bottomHolder = (BottomViewHolder) aViewHolder;
			View noMoreMagazziniView = bottomHolder.noMoreNotifications;
			View errorLL = bottomHolder.errorLL;
			// The "no more" view shows only when everything is synced. The progress bar shows
			// while sync is pending or running. The error block shows only on error.
			noMoreMagazziniView.setVisibility(
					(SyncState) ((ArticleInfo) listState.syncInfo).syncState == SyncState.ALL_SYNCED ?
							View.VISIBLE : View.GONE);
			bottomHolder.progressBar.setVisibility(
					(SyncState) ((ArticleInfo) listState.syncInfo).syncState == SyncState.TO_BE_SYNCED
							||
							(SyncState) ((ArticleInfo) listState.syncInfo).syncState == SyncState.SYNCING
					? View.VISIBLE : View.GONE);
			errorLL.setVisibility(
					(SyncState) ((ArticleInfo) listState.syncInfo).syncState == SyncState.ERROR ?
							View.VISIBLE : View.GONE);
			final int errorVisibility;
			switch ((SyncState) ((ArticleInfo) listState.syncInfo).syncState) {
			// The state moves to SYNCING before the task starts, so binding the bottom row again
			// does not start a second fetch.
			case TO_BE_SYNCED:
				errorVisibility = View.INVISIBLE;
				// reaching the bottom row starts loading the previous notifications
				ServerNotificationsActivity.ServerNotificationsHeadlessFragment headless = host;
				((ArticleInfo) headless.state.syncInfo).syncState = SyncState.SYNCING;
				headless.status = LoadState.ONGOING;
				headless.fetchTask = new PrevSyncNotificationsTask(headless);
				// The thread pool executor lets the fetch run alongside other AsyncTasks instead
				// of waiting in the serial queue.
				headless.fetchTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[0]);
				break;
			case ERROR:
				errorVisibility = View.VISIBLE;
				Integer errorResId = (
						(SyncError) ((ArticleInfo) listState.syncInfo).syncError)
						.getErrorMessageResId();
				// An error with no message resource leaves the previous text in place.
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
			// This setting replaces the one above. In TO_BE_SYNCED, INVISIBLE keeps the error
			// area's space in the layout.
			errorLL.setVisibility(errorVisibility);
			break;
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		NotificationItemListener aItemListener = itemListener;
		NotificationsElementType elementType = NotificationsElementType.values()[viewType];
		ViewHolder result;
		switch (elementType) {
		case NOTIFICATION:
			View view = ViewInflater.inflate(parent, R.layout.fragment_notifications_list_row_notification, parent, false);
			NotificationViewHolder viewHolder =new NotificationViewHolder(view);
			viewHolder.itemListener = aItemListener;
			viewHolder.isReadIV = (ImageView) view.findViewById(R.id.isReadIV);
			viewHolder.iconIV = (ImageView) view.findViewById(R.id.iconIV);
			viewHolder.titleTV = (TextView) view.findViewById(R.id.titleTV);
			viewHolder.messageTV = (TextView) view.findViewById(R.id.messageTV);
			viewHolder.timestampTV = (TextView) view.findViewById(R.id.timestampTV);
			view.setOnClickListener(viewHolder);
			// A tap on the read indicator goes to the same holder listener as a tap on the row.
			view.findViewById(R.id.isReadFL).setOnClickListener(viewHolder);
			result = viewHolder;
			break;
		case BOTTOM:
			view = ViewInflater.inflate(parent, R.layout.fragment_notifications_list_row_bottom, parent, false);
			BottomViewHolder bottomViewHolder =new BottomViewHolder(view);
			bottomViewHolder.itemListener = aItemListener;
			bottomViewHolder.noMoreNotifications = view.findViewById(R.id.noMoreNotifications);
			bottomViewHolder.progressBar = view.findViewById(R.id.progressBar);
			bottomViewHolder.errorLL = view.findViewById(R.id.errorLL);
			bottomViewHolder.causalTV = (TextView) view.findViewById(R.id.causalTV);
			view.findViewById(R.id.retryButton).setOnClickListener(bottomViewHolder);
			result = bottomViewHolder;
			break;
		// An unknown view type yields a null holder.
		default:
			result = null;
			break;
		}
		return result;
	}
}
