/*
 * Per-type settings for two background syncs: worker name and class, preferences file, in-progress
 * guard and purge gap. The two cancel methods look up the work scheduler and run a cancel-by-name
 * task on it. One cancels the main worker and the other its delayed-request companion.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import it.mimedex.iriday.MainSyncWorker;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.ServerNotificationsSyncWorker;

public enum SyncConfig {

  MAIN,

  SERVER_NOTIFICATIONS;

  public void cancelDelayedSyncRequestWorker() {
    WorkSchedulerProvider instance = WorkSchedulerProvider.getInstance(MyApplication.appContext);
    String delayedRequestWorkerName = getDelayedReqWorkerName();
    // The cancel task is passed to the scheduler's taskExecutor instead of being run directly by
    // this method.
    CancelByNameTask task = new CancelByNameTask(instance, delayedRequestWorkerName, true);
    instance.taskExecutor.execute(task);
  }

  public String getDelayedReqWorkerName() {
    // Built from getWorkerName, so MAIN gives "DelayedReqMainSync".
    return "DelayedReq" + getWorkerName();
  }

  public long getPurgeGapMilliseconds() {
    return switch (this) {
      // 86,400,000 ms is 24 hours, the same for both types.
      case MAIN -> 86400000L;
      case SERVER_NOTIFICATIONS -> 86400000L;
      // Default branches cover constants not listed here: they report through Failures.unhandled
      // and then return 0 or null.
      default -> {
        Failures.unhandled(this, "SyncType non gestito: ");
        yield 0L;
      }
    };
  }

  public SharedPreferences getSharedPreferences() {
    return switch (this) {
      // Each type has its own private preferences file, so the stored values of the two types
      // never mix.
      case MAIN -> MyApplication.appContext.getSharedPreferences("mainSyncPrefs", Context.MODE_PRIVATE);
      case SERVER_NOTIFICATIONS -> {
        Context context = MyApplication.appContext;
        String serverNotificationsSyncPreferencesName = "serverNotificationsSyncPrefs";
        int mode = Context.MODE_PRIVATE;
        SharedPreferences serverNotificationPreferences = context.getSharedPreferences(serverNotificationsSyncPreferencesName, mode);
        yield serverNotificationPreferences;
      }
      default -> {
        Failures.unhandled(this, "SyncType non gestito: ");
        yield null;
      }
    };
  }

  public SyncFlag getSincronizzazioneInCorso() {
    return switch (this) {
      // Returns the static guard field of the matching sync class.
      case MAIN -> it.mimedex.iriday.MainSync.guard;
      case SERVER_NOTIFICATIONS -> it.mimedex.iriday.ServerNotificationsSync.guard;
      default -> {
        Failures.unhandled(this, "SyncType non gestito: ");
        yield null;
      }
    };
  }

  public Class<? extends BackgroundWorker> getWorkerClass() {
    return switch (this) {
      case MAIN -> MainSyncWorker.class;
      case SERVER_NOTIFICATIONS -> ServerNotificationsSyncWorker.class;
      default -> {
        Failures.unhandled(this, "SyncType non gestito: ");
        yield null;
      }
    };
  }

  public String getWorkerName() {
    return switch (this) {
      case MAIN -> "MainSync";
      case SERVER_NOTIFICATIONS -> "ServerNotificationsSync";
      default -> {
        Failures.unhandled(this, "SyncType non gestito: ");
        yield null;
      }
    };
  }

  public void cancelSyncWorker() {
    WorkSchedulerProvider instance1 = WorkSchedulerProvider.getInstance(MyApplication.appContext);
    String workerNamei = getWorkerName();
    CancelByNameTask task = new CancelByNameTask(instance1, workerNamei, true);
    instance1.taskExecutor.execute(task);
  }

}
