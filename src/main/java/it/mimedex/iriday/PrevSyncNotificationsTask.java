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

import unnamed.ArticleInfo;
import unnamed.ApiEndpoint;
import unnamed.HttpClient;
import unnamed.HttpMethod;
import unnamed.HttpResponse;
import unnamed.JsonFormatError;
import com.google.gson.Gson;
import unnamed.LoadState;
import unnamed.NotificationsList;
import unnamed.RequestResult2;
import unnamed.JsonRequestTask;
import unnamed.ServerNotificationItem;
import unnamed.SyncStatus;

/**
 * Asks the server for notifications older than the last one shown, saves them locally and reports
 * the outcome to the headless fragment.
 */
public final class PrevSyncNotificationsTask extends AsyncTask<Void, Void, Void> {
	public final ServerNotificationsActivity.ServerNotificationsHeadlessFragment owner;
	public final ContentResolver resolver = MyApplication.appContext.getContentResolver();
	public volatile ArticleInfo syncState = new ArticleInfo((byte) 16);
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
		// The list must already hold a last notification. Its id and showing time tell the server
		// where to continue.
		ServerNotificationItem lastNotification = (ServerNotificationItem)((NotificationsList)owner.data.list).lastNotification;
		batchOutput.lastNotificationId = lastNotification.notificationId;
		batchOutput.lastShowingTimestamp = lastNotification.showingTimestamp;
		Gson mapper = new Gson();
		String jsonOutput = mapper.toJson(batchOutput);

		// Cancellation is checked around each slow step, so a cancelled task writes nothing
		// further. AsyncTask then skips onPostExecute, so no result is handed over.
		if(isCancelled())
			return null;

		response = JsonRequestTask.send(HttpMethod.POST, transport, ApiEndpoint.SERVER_NOTIFICATIONS_PREV_SYNC.getUrl(), jsonOutput);

		if(isCancelled())
			return null;

		// Any status other than success skips parsing, and the final check then marks the sync as
		// ERROR.
		syncState.result = RequestResult2.getFromStatusCode(response.statusCode);
		if((RequestResult2)syncState.result == RequestResult2.SUCCESSO ){
			outType = new ServerNotificationsActivity$ServerNotificationsHeadless$GetPreviousNotificationTask$1().getType();
			try {
				responseList = (ArrayList<ServerNotificationsListModels$PrevNotifInput>)new Gson().fromJson(response.body, outType);
				if(responseList.size() > 0){
					hasNotifications = true;
					// Each server item becomes a notification row plus a per-user target row,
					// added in the same order.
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
						// The server flags the oldest available notification as last. Once that is
						// seen, nothing older remains to fetch.
						if(notTargetUser.isLast)
							syncState.status = SyncStatus.ALL_SYNCED;
					}
					// One timestamp is used for the whole batch, so every saved row gets the same
					// update time.
					long updateTimestamp = TimeSync.getTime();
					if(isCancelled())
						return null;
					ServerNotificationsSaver.save(resolver, batchInput, updateTimestamp);
					if(isCancelled())
						return null;
				}
				else{
					// An empty page means nothing older exists. The newest known notification is
					// marked as the server's last one, and the sync is complete.
					if((ServerNotificationItem)((NotificationsList)owner.data.list).lastNotification != null){
						// Nessuna notifica precedente: segno l'ultima notifica nota come ultima lato server
						ContentValues values = new ContentValues();
						values.put("IsServerLastNotification", true);
						String selection = "UserId = "+owner.getUserId()+" AND NotificationId = "
								+ ((ServerNotificationItem)((NotificationsList)owner.data.list).lastNotification).notificationId;
						resolver.update(
							IridayProvider.UriTarget.NOTIFICATION_TARGET_USERS.getUri(),
							values, selection, null
						);
						syncState.status = SyncStatus.ALL_SYNCED;
					}
				}
			} catch (JsonFormatError | OperationApplicationException | RemoteException | SQLException ex){
				ErrorLogger.saveException(ex, true);
				// Parse errors and database errors are reported apart. Either one turns the status
				// into ERROR below.
				syncState.result = ex instanceof JsonFormatError ? RequestResult2.PARSE_EXCEPTION : RequestResult2.DATABASE_ERROR;
			}
		}
		// On success the status changes only when a last marker was seen, so further pages may
		// still follow.
		if((RequestResult2)syncState.result != RequestResult2.SUCCESSO )
			syncState.status = SyncStatus.ERROR;
		return null;
	}

	@Override public final void onPostExecute(Void v){
		super.onPostExecute(v);
		owner.data.prevSyncResult = syncState; // Passo i dati al fragment headless
		owner.prevSyncLoadState = LoadState.FINALIZED;
		// New rows were saved, so fetch again to show them. Otherwise only refresh the list, and
		// only if the activity is still attached.
		if((RequestResult2)syncState.result == RequestResult2.SUCCESSO && hasNotifications){
			owner.startFetch();
		}else{
			ServerNotificationsActivity activity = (ServerNotificationsActivity)owner.getActivity();
			if(activity != null)
				activity.contentFragment.refreshList();
		}
	}

}
