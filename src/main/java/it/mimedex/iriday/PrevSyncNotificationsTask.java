/*
 * Fetches from the server the notifications older than the last one listed and stores them
 * locally. doInBackground posts the user id plus the last item's id and showing timestamp as JSON,
 * maps the HTTP status to a SyncResult and, on success, parses the returned list. A non-empty list
 * is split into notification and target-user records and written in one NotificationSync.applySync
 * call; an empty list marks the last known notification as the server's last one. Cancellation is
 * checked between steps. onPostExecute publishes the sync state to the headless fragment, marks it
 * FINALIZED, then either starts another fetch or refreshes the activity's views.
 */
package it.mimedex.iriday;

import unnamed.TimeSync;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.RemoteException;

import it.mimedex.iriday.serverquery.Models$ServerNotifInput;
import it.mimedex.iriday.serverquery.Models$ServerNotification;
import it.mimedex.iriday.serverquery.Models$ServerNotificationTargetUser;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.ApiEndpoint;
import unnamed.HttpClient;
import unnamed.HttpMethod;
import unnamed.HttpResponse;
import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import unnamed.LoadState;
import unnamed.NotificationItem;
import unnamed.PrevSyncResult;
import unnamed.SyncResult;
import unnamed.JsonRequestTask;
import unnamed.SyncState;

public final class PrevSyncNotificationsTask extends AsyncTask<Void, Void, Void> {
	public final ServerNotificationsActivity.ServerNotificationsHeadlessFragment owner;
	public final ContentResolver resolver = MyApplication.appContext.getContentResolver();
	/**
	 * These fields are written on the background thread and read on the main thread in
	 * onPostExecute.
	 */
	public volatile PrevSyncResult syncState = new PrevSyncResult();
	public volatile boolean hasNotifications = false;
	public volatile HttpClient transport = new HttpClient();

	public PrevSyncNotificationsTask(ServerNotificationsActivity.ServerNotificationsHeadlessFragment owner){
		this.owner = owner;
	}

	@Override public final Void doInBackground(Void... params){
		HttpResponse response;
		Type outType;
		ArrayList<ServerNotificationsListModels$PrevNotifInput> responseList;
		Models$ServerNotifInput batchInput;
		Models$ServerNotification not;
		Models$ServerNotificationTargetUser notTargetUser;
		ServerNotificationsListModels$PrevSyncOutput batchOutput = new ServerNotificationsListModels$PrevSyncOutput();
		batchOutput.userId = owner.getUserId();
		// The listing must already hold a last item: its id and timestamp anchor the request, and
		// a null item throws here before anything is sent.
		NotificationItem lastNotification = owner.state.listing.lastItem;
		batchOutput.lastNotificationId = lastNotification.id;
		batchOutput.lastShowingTimestamp = lastNotification.showingTimestamp;
		Gson mapper = new Gson();
		String jsonOutput = mapper.toJson(batchOutput);

		// Checking before and after the blocking POST lets a cancelled task skip the network call
		// and every database write; AsyncTask then calls onCancelled instead of onPostExecute.
		if(isCancelled())
			return null;

		response = JsonRequestTask.send(HttpMethod.POST, transport, ApiEndpoint.SERVER_NOTIFICATIONS_PREV_SYNC.getUrl(), jsonOutput);

		if(isCancelled())
			return null;

		// Any result other than SUCCESSO skips parsing and ends with status ERROR at the final
		// check.
		syncState.result = SyncResult.getFromStatusCode(response.statusCode);
		if(syncState.result == SyncResult.SUCCESSO ){
			// This Type gives Gson the generic list type, so the reply is parsed into a list of
			// PrevNotifInput elements.
			outType = new ServerNotificationsActivity$ServerNotificationsHeadless$GetPreviousNotificationTask$1().getType();
			try {
				responseList = (ArrayList<ServerNotificationsListModels$PrevNotifInput>)new Gson().fromJson(response.body, outType);
				if(responseList.size() > 0){
					hasNotifications = true;
					// Each server item becomes two records sharing its notificationId: the
					// notification content and this user's read state for it.
					batchInput = new Models$ServerNotifInput(false, false);
					batchInput.updatedNotifications = new ArrayList<Models$ServerNotification>();
					batchInput.updatedNotificationTargetUsers = new ArrayList<Models$ServerNotificationTargetUser>();
					for(ServerNotificationsListModels$PrevNotifInput serverPrevNot: responseList){
						if(isCancelled())
							return null;

						not = new Models$ServerNotification();
						batchInput.updatedNotifications.add(not);
						not.notificationId = serverPrevNot.notificationId;
						not.title = serverPrevNot.title;
						not.message = serverPrevNot.message;
						not.type = serverPrevNot.type;
						not.alertType = serverPrevNot.alertType;
						not.showingTimestamp = serverPrevNot.showingTimestamp;
						notTargetUser = new Models$ServerNotificationTargetUser();
						batchInput.updatedNotificationTargetUsers.add(notTargetUser);
						notTargetUser.notificationId = serverPrevNot.notificationId;
						notTargetUser.userId = serverPrevNot.userId;
						notTargetUser.isRead = serverPrevNot.isRead;
						notTargetUser.readTimestamp = serverPrevNot.readTimestamp;
						notTargetUser.isLast = serverPrevNot.isLast;
						// Status becomes ALL_SYNCED as soon as any item in the batch carries
						// isLast; otherwise it keeps its initial value.
						if(notTargetUser.isLast)
							syncState.status = SyncState.ALL_SYNCED;
					}
					// The timestamp is taken once, so the whole batch is written with the same
					// update time.
					long updateTimestamp = TimeSync.getTime();
					if(isCancelled())
						return null;
					// The notification and target-user lists go to the database in a single call;
					// its provider exceptions are caught below as DATABASE_ERROR.
					NotificationSync.applySync(resolver, batchInput, updateTimestamp);
					if(isCancelled())
						return null;
				}
				else{
					// An empty reply means the server has nothing older than the last listed item,
					// so that item is flagged as the server's last and the list counts as fully
					// synced.
					if(owner.state.listing.lastItem != null){
						// Nessuna notifica precedente: segno l'ultima notifica nota come ultima lato server
						ContentValues values = new ContentValues();
						values.put("IsServerLastNotification", true);
						String selection = "UserId = "+owner.getUserId()+" AND NotificationId = "
								+ owner.state.listing.lastItem.id;
						resolver.update(
							IridayProvider.UriTarget.NOTIFICATION_TARGET_USERS.getUri(),
							values, selection, null
						);
						syncState.status = SyncState.ALL_SYNCED;
					}
				}
			} catch (JsonParseException | OperationApplicationException | RemoteException | SQLException ex){
				// A JsonParseException becomes PARSE_EXCEPTION and every other caught exception
				// becomes DATABASE_ERROR; the exception is logged either way.
				ErrorLogger.saveException(ex, true);
				syncState.result = ex instanceof JsonParseException ? SyncResult.PARSE_EXCEPTION : SyncResult.DATABASE_ERROR;
			}
		}
		if(syncState.result != SyncResult.SUCCESSO )
			syncState.status = SyncState.ERROR;
		return null;
	}

	@Override public final void onPostExecute(Void v){
		super.onPostExecute(v);
		owner.state.syncInfo = syncState; // Passo i dati al fragment headless
		owner.status = LoadState.FINALIZED;
		// A new fetch starts only after a successful, non-empty batch; failures and empty replies
		// just redraw the content fragment.
		if(syncState.result == SyncResult.SUCCESSO && hasNotifications){
			owner.startFetch();
		}else{
			ServerNotificationsActivity activity = (ServerNotificationsActivity)owner.getActivity();
			// getActivity is null once the fragment is detached, and then no redraw happens.
			if(activity != null)
				activity.contentFragment.updateViews();
		}
	}

}
