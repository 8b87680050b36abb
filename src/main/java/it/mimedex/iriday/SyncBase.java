/*
 * Runs one synchronization pass and decides when the next one runs. performSync first stores a
 * local-error result with a timestamp, so an interrupted pass leaves that outcome recorded. It
 * then calls the subclass's executeSync if the network is up, maps the result to a fail count and
 * delay, saves them, and may enqueue a SyncDelayedRequestWorker under the sync type's unique name.
 * Last, it clears the in-progress flag and broadcasts the end. Subclasses supply executeSync and
 * getSyncStatus and may override getSyncType.
 */
package it.mimedex.iriday;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import it.mimedex.iriday.mes.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import unnamed.DebugLog;
import unnamed.DeviceInfo;
import unnamed.SyncBaseUtils;
import unnamed.SyncResult;
import unnamed.SyncType;
import unnamed.TimeSync;

public abstract class SyncBase {
	static {
		DebugLog.makeLogTag("SyncBase");
	}

	public final String nullField=MyApplication.appContext.getString(R.string.null_field);

    public abstract SyncResult executeSync();

    public abstract SyncBaseUtils getSyncStatus();

	public final void performSync() {
		{
			SyncBaseUtils info=getSyncStatus();
			// Writes are made while holding the status object's lock, and commit writes
			// synchronously before the sync starts.
			synchronized (info) {
				SharedPreferences preferences=info.getSyncConfig().getSharedPreferences();
				SharedPreferences.Editor preferencesEditor=preferences.edit();
				preferencesEditor.putLong("failTimestamp", TimeSync.getTime());
				preferencesEditor.putInt("esito", SyncResult.LOCAL_ERROR.ordinal());
				preferencesEditor.commit();
			}
		}

		// When offline on API 23 or later, the check is repeated after a 100 ms pause. An
		// interrupt is logged, and the second check still runs.
		if (!DeviceInfo.isNetworkConnected()&&Build.VERSION.SDK_INT>=23) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				ErrorLogger.saveException(e, true);
			}
		}

		SyncResult errorCode;
		if (DeviceInfo.isNetworkConnected()) {
			errorCode=executeSync();
		} else errorCode=SyncResult.CONNESSIONE_ASSENTE;

		int code;
		boolean reschedule;
		long delayMs=3600000;
		// Success stores count 0 and retries in one hour. No connection retries once a network is
		// available. Local errors and an unregistered device store the count but are not
		// rescheduled.
		switch (errorCode) {
			case SUCCESSO:
				code=0;
				reschedule=true;
				break;
			case CONNESSIONE_ASSENTE:
				code=getSyncStatus().getSoftFailCount();
				reschedule=true;
				delayMs=0;
				break;
			case LOCAL_ERROR:
			case DISPOSITIVO_NON_REGISTRATO:
				code=getSyncStatus().getSoftFailCount();
				reschedule=false;
				delayMs=0;
				break;
			default:
				// exponential backoff, capped at one hour
				code=getSyncStatus().getSoftFailCount();
				reschedule=true;
				// Delay is 30 s × 2^count: count 0 gives 30000 ms, and count 6 gives 1920000 ms.
				// Count 7 gives 3840000 ms, which is capped at 3600000 and leaves the count at 7,
				// so later failures keep the one-hour delay.
				delayMs=30000*(1L<<code);
				if (delayMs>=3600000) delayMs=3600000;
				else code=code+1;
				break;
		}

		getSyncStatus().saveSyncResult(errorCode, code, delayMs);

		if (reschedule) {
			SyncType syncType=getSyncType();
			OneTimeWorkRequest.Builder builder=new OneTimeWorkRequest.Builder(SyncDelayedRequestWorker.class);
			builder.setInputData(new Data.Builder().putString("SyncType", syncType.name()).build());
			// A zero delay adds a network constraint instead of a timer.
			if (delayMs==0) {
				// run as soon as a network connection is available
				builder.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build());
			} else {
				builder.setInitialDelay(delayMs, TimeUnit.MILLISECONDS);
			}
			WorkManager manager=WorkManager.getInstance(MyApplication.appContext);
			String uniqueWorkName=syncType.getDelayedReqWorkerName();
			// REPLACE keeps at most one pending delayed request per sync type.
			ExistingWorkPolicy onExistingWorkPolicy=ExistingWorkPolicy.REPLACE;
			manager.enqueueUniqueWork(uniqueWorkName, onExistingWorkPolicy, builder.build());
		}

		// The in-progress flag is cleared before listeners learn the sync has ended.
		getSyncType().getSincronizzazioneInCorso().set(false);

		notifySyncEnd(errorCode);
	}

	public void notifySyncEnd(SyncResult esito) {
		Intent intent=new Intent("it.mimedex.iriday.action.syncEnd");
		intent.putExtra("SUCCESS", esito==SyncResult.SUCCESSO);
		LocalBroadcastManager.getInstance(MyApplication.appContext).sendBroadcast(intent);
		if (esito==SyncResult.SUCCESSO) {
			// reset the transfer cursors before scheduling new transfers
			FileTransferState cursors=FileTransferWorker.cursors;
			cursors.uploadIndex=0;
			cursors.downloadIndex=0;
			FileTransferWorker.scheduleWork(FileTransferWorker.TransferType.UPLOAD);
			FileTransferWorker.scheduleWork(FileTransferWorker.TransferType.DOWNLOAD);
		}

		String logTag=ErrorLogger.TAG;
		// Error upload is queued after every pass, whatever the result.
		WorkManager.getInstance(MyApplication.appContext).enqueueUniqueWork("ErrorsPost", ExistingWorkPolicy.APPEND_OR_REPLACE, new OneTimeWorkRequest.Builder(ErrorsPostWorker.class).build());
	}

	public SyncType getSyncType() {
		return SyncType.MAIN;
	}
}
