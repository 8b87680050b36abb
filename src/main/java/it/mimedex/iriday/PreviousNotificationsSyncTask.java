/*
 * Asks the server in the background for notifications relative to the last one the user holds
 * locally, stores any that arrive, and then reports the outcome to the owning headless fragment.
 * doInBackground builds the request from the fragment's last known state and posts it, then parses
 * the reply. It either writes the received notifications and their per-user rows through
 * NotificationSync.applySync or, when none arrive, flags the last local notification as the
 * server's last. The results reach onPostExecute through the volatile fields. onPostExecute hands
 * syncState to the fragment and then either starts the fragment's fetch task or refreshes the
 * activity's content fragment.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;

import it.mimedex.iriday.serverquery.Models$ServerNotifInput;
import it.mimedex.iriday.serverquery.Models$ServerNotification;
import it.mimedex.iriday.serverquery.Models$ServerNotificationTargetUser;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.ApiEndpoint;
import unnamed.DatabaseHelper;
import unnamed.ev;
import unnamed.ExpandedState;
import unnamed.gb0;
import unnamed.HttpClient;
import unnamed.HttpMethod;
import unnamed.JsonRequestTask;
import unnamed.HttpResponse;
import unnamed.NetworkUtils;
import unnamed.StateRecord;
import unnamed.SyncResult;
import unnamed.SynchronicityState;
import unnamed.TaskState;
import unnamed.ValueHolder;

public final class PreviousNotificationsSyncTask extends AsyncTask<Void, Void, Void>
{
	public final ContentResolver contentResolver;
	public final ServerNotificationsActivity.ServerNotificationsHeadless fragment;
	/**
	 * These fields are written on the background thread and read in onPostExecute on the main
	 * thread, hence volatile.
	 */
	public volatile ExpandedState syncState;
	public volatile boolean hasNotifications;
	public volatile HttpClient request;
	
	public PreviousNotificationsSyncTask(ServerNotificationsActivity.ServerNotificationsHeadless fragment)
	{
		this.contentResolver = MyApplication.appContext.getContentResolver();
		this.fragment = fragment;
		syncState = new ExpandedState(17, (byte) 0);
		hasNotifications = false;
		request = new HttpClient();
	}

	@Override
	public final Void doInBackground(Void... voids)
	{					
		/////////////////////////////////////////////////////////////////////		
		// prepare notification state
		ServerNotificationsListModels$PrevSyncOutput output = new ServerNotificationsListModels$PrevSyncOutput();
		// The request carries the logged user plus the id and showing timestamp of the last known
		// notification, read from the fragment's lastStateHolder.
		output.userId = fragment.getLoggedUserId();
		StateRecord myLastState = (StateRecord) ((ValueHolder) fragment.data.lastStateHolder).value;
		output.lastNotificationId = myLastState.notificationId;
		output.lastShowingTimestamp = myLastState.showingTimestamp;
		ev gson = new ev();
		String sInput = gson.k(output);
		// Each isCancelled check returns early with syncState as it stands; AsyncTask then calls
		// onCancelled rather than onPostExecute, so the fragment is not updated.
		if(isCancelled()) return null;
		
		////////////////////////////
		// performing request
		String url = ApiEndpoint.SERVER_NOTIFICATIONS_PREV_SYNC.getUrl();		
		HttpResponse response = JsonRequestTask.send(HttpMethod.POST, request, url, sInput);		
		if(isCancelled()) return null;

		////////////////////////////
		// checking server's response
		syncState.result = SyncResult.getFromStatusCode(response.statusCode);
		if((SyncResult) syncState.result != SyncResult.SUCCESSO) { syncState.state = SynchronicityState.ERROR; return null; }
		else
		{
			// The Type passed to gson.c for reading the response body comes from getType() on this
			// helper object.
			Type ServerNotificationsOutput_type = new ServerNotificationsActivity$ServerNotificationsHeadless$GetPreviousNotificationTask$1().getType();
			try
			{
				ArrayList<ServerNotificationsListModels$PrevNotifInput> receivedNotifications = (ArrayList<ServerNotificationsListModels$PrevNotifInput>) gson.c(response.body, ServerNotificationsOutput_type);
				
				// A non-empty reply turns each received item into one notification row and one
				// target-user row with the same notificationId, both collected into a single input
				// for applySync.
				if(receivedNotifications.size() > 0)
				{
					hasNotifications = true;
					Models$ServerNotifInput serverNotifInput = new Models$ServerNotifInput(false, false);
					serverNotifInput.updatedNotifications = new ArrayList<Models$ServerNotification>();
					serverNotifInput.updatedNotificationTargetUsers = new ArrayList<Models$ServerNotificationTargetUser>();
					for(ServerNotificationsListModels$PrevNotifInput receivedNotification : receivedNotifications)
					{
						if(isCancelled()) return null;
						
						// notification
						Models$ServerNotification serverNotif = new Models$ServerNotification();
						serverNotifInput.updatedNotifications.add(serverNotif);
						serverNotif.notificationId = receivedNotification.notificationId;			
						serverNotif.title = receivedNotification.title;
						serverNotif.message = receivedNotification.message;
						serverNotif.type = receivedNotification.type;
						serverNotif.alertType = receivedNotification.alertType;
						serverNotif.showingTimestamp = receivedNotification.showingTimestamp;				
							
						// notification target user
						Models$ServerNotificationTargetUser targetUser = new Models$ServerNotificationTargetUser();
						serverNotifInput.updatedNotificationTargetUsers.add(targetUser);
						targetUser.notificationId = receivedNotification.notificationId;
						targetUser.userId = receivedNotification.userId;
						targetUser.isRead = receivedNotification.isRead;
						targetUser.readTimestamp = receivedNotification.readTimestamp;
						// The assignment copies isLast onto the target user and tests it in one
						// step; any item flagged as last marks the state ALL_SYNCED, otherwise the
						// state keeps its earlier value.
						if(targetUser.isLast = receivedNotification.isLast)
						{
							syncState.state = SynchronicityState.ALL_SYNCED;
						};
					}	
					
					// apply sync in database
					long timeStamp = DatabaseHelper.getTimestamp();
					if(isCancelled()) return null;
					NotificationSync.applySync(contentResolver, serverNotifInput, timeStamp);
					
					if(isCancelled()) return null;
				}
				else
				{
					// no notifications received: mark the last known one as the server's last
					if((StateRecord) ((ValueHolder) fragment.data.lastStateHolder).value != null)
					{
						Uri uri = IridayProvider.UriTarget.NOTIFICATION_TARGET_USERS.getUri();
						ContentValues values = new ContentValues();
						values.put("IsServerLastNotification", Boolean.TRUE);
						// The filter is built by concatenating the numeric ids, so user 5 and
						// notification 42 give "UserId = 5 AND NotificationId = 42".
						String where = "UserId = " + fragment.getLoggedUserId();
						where += " AND ";
						where += "NotificationId = " + ((StateRecord) ((ValueHolder) fragment.data.lastStateHolder).value).notificationId;
						contentResolver.update(uri, values, where, null);
						
						syncState.state = SynchronicityState.ALL_SYNCED;						
					}					
				}
			}
			catch(gb0 ex)
			{
				ErrorLogger.saveException(ex, true);
				syncState.result = SyncResult.PARSE_EXCEPTION;
			}
			catch (RemoteException | OperationApplicationException | SQLException sqlException)
			{
				ErrorLogger.saveException(sqlException, true);
				syncState.result = SyncResult.DATABASE_ERROR;
			}
			
			// A parse or database failure caught above has replaced SUCCESSO, so the state becomes
			// ERROR even if the loop had already set ALL_SYNCED.
			if((SyncResult) syncState.result != SyncResult.SUCCESSO) syncState.state = SynchronicityState.ERROR;
		}
		return null;
	}

	@Override
	public final void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		// Runs on the main thread only after an uncancelled doInBackground; the fragment receives
		// syncState and is marked FINALIZED before any follow-up call.
		fragment.data.syncState = syncState;
		fragment.status = TaskState.FINALIZED;
		if((SyncResult) syncState.result == SyncResult.SUCCESSO)
		{
			// Received notifications lead to the fragment's fetch task. A success with no
			// notifications, or any failure, refreshes the content fragment instead, provided the
			// fragment is still attached to an activity.
			if(hasNotifications) fragment.startFetchTask();
			else
			{
				ServerNotificationsActivity activity = (ServerNotificationsActivity)fragment.getActivity();
				if(activity != null)
				{
					activity.contentFragment.refresh();
				}	
			}
		}
		else
		{
			ServerNotificationsActivity activity = (ServerNotificationsActivity)fragment.getActivity();
			if(activity != null)
			{
				activity.contentFragment.refresh();
			}
		}
	}
}
