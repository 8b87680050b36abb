package it.mimedex.iriday;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import unnamed.DebugLog;
import unnamed.SettingsCleaner;
import unnamed.DatabaseHelper;
import unnamed.SyncBaseUtils;

public class BootBroadcastReceiver extends BroadcastReceiver {
  static {
    DebugLog.makeLogTag("SyncBroadCast");
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // Only the boot-completed action is handled; any other intent is ignored.
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
      //azzera il contatore dei fallimenti della sync principale
      SyncBaseUtils cc = new MainSync();
      // commit() writes synchronously, so the failure counter is already zero before the settings
      // sync is requested and the task is started.
      synchronized (cc) {
        SharedPreferences sp = cc.getSyncConfig().getSharedPreferences();
        SharedPreferences.Editor e = sp.edit();
        e.putInt("softFailNum", 0);
        e.commit();
      }

      //rieffettua il sync delle impostazioni
      new SettingsCleaner().syncNow();

      // The task is started only once the first sync is done.
      if (DatabaseHelper.isPrimaSyncDone()) {
        DatabaseHelper.runSyncTasks();
      }
    }
  }
}
