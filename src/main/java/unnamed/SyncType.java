/*
 * Describes each of two background sync kinds for WorkManager: its worker class, unique work name,
 * purge gap, SharedPreferences file and in-progress holder. The cancel methods look up work by the
 * names these methods build, so enqueued work must use the same names to be cancelled.
 */
package unnamed;

import it.mimedex.iriday.ErrorLogger;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import it.mimedex.iriday.MainSync;
import it.mimedex.iriday.MainSyncWorker;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.ServerNotificationsSync;
import it.mimedex.iriday.ServerNotificationsSyncWorker;

// Classe enum per la gestione delle sincronizzazioni
public enum SyncType {
	MAIN,

	SERVER_NOTIFICATIONS;

	public Class<? extends androidx.work.ListenableWorker> getWorkerClass() {
		switch (this) {
			case MAIN:
				return MainSyncWorker.class;
			case SERVER_NOTIFICATIONS:
				return ServerNotificationsSyncWorker.class;
			// Reached only if a constant is added without a case here; the problem is reported and
			// null returned.
			default:
				ErrorLogger.reportUnsupported(this, "", "SyncType non gestito: ");
				return null;
		}
	}

	public String getWorkerName() {
		switch (this) {
			case MAIN:
				return "MainSync";
			case SERVER_NOTIFICATIONS:
				return "ServerNotificationsSync";
			default:
				ErrorLogger.reportUnsupported(this, "", "SyncType non gestito: ");
				return null;
		}
	}

	public long getPurgeGapMilliseconds() {
		switch (this) {
			case MAIN:
				// One day, 86,400,000 ms, for both kinds.
				return TimeUnit.DAYS.toMillis( 1 ) ;
			case SERVER_NOTIFICATIONS:
				return TimeUnit.DAYS.toMillis(1);
			default:
				ErrorLogger.reportUnsupported(this, "", "SyncType non gestito: ");
				return 0L;
		}
	}

	public SharedPreferences getSharedPreferences() {
		switch (this) {
			case MAIN:
				// Each kind has its own private preferences file, and MyApplication.appContext
				// must be set before this runs.
				return MyApplication.appContext.getSharedPreferences(
						"mainSyncPrefs",
						Context.MODE_PRIVATE
				);
			case SERVER_NOTIFICATIONS:
				return MyApplication.appContext.getSharedPreferences(
						"serverNotificationsSyncPrefs",
						Context.MODE_PRIVATE
				);
			default:
				ErrorLogger.reportUnsupported(this, "", "SyncType non gestito: ");
				return null;
		}
	}

	public SyncInProgress getSincronizzazioneInCorso() {
		switch (this) {
			case MAIN:
				return MainSync.syncInProgress;
			case SERVER_NOTIFICATIONS:
				return ServerNotificationsSync.syncInProgress;
			default:
				ErrorLogger.reportUnsupported(this, "", "SyncType non gestito: ");
				return null;
		}
	}

	public String getDelayedReqWorkerName() {
		// MAIN gives "DelayedReqMainSync", which keeps delayed requests apart from the regular
		// worker name.
		return "DelayedReq"+getWorkerName();
	}

	public void cancelDelayedSyncRequestWorker() {
		// cancelUniqueWork has no effect if no work with this name is queued.
		androidx.work.WorkManager.getInstance(MyApplication.appContext).cancelUniqueWork(getDelayedReqWorkerName());
	}

	public void cancelSyncWorker() {
		androidx.work.WorkManager.getInstance(MyApplication.appContext).cancelUniqueWork(getWorkerName());
	}

}// SYNC TYPE
