package it.mimedex.iriday;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import unnamed.CacheCleaner;
import unnamed.CleanerBase;
import unnamed.LibraryLoader;
import unnamed.SettingsCleaner;
import unnamed.TaskBase;

public class BootBroadcastReceiver extends BroadcastReceiver {
  static {
    LibraryLoader.load("SyncBroadCast");
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // Only the boot-completed action is handled; any other intent is ignored.
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
      //azzera il contatore dei fallimenti in CacheCleaner
      CleanerBase cc = new CacheCleaner();
      // commit() writes synchronously, so the failure counter is already zero before the settings
      // sync is requested and the task is started.
      synchronized (cc) {
        SharedPreferences sp = cc.getPrefsHolder().getSharedPreferences();
        SharedPreferences.Editor e = sp.edit();
        e.putInt("softFailNum", 0);
        e.commit();
      }

      //rieffettua il sync delle impostazioni
      new SettingsCleaner().requestSync();

      // The task is started only when TaskBase reports it is ready.
      if (TaskBase.isReady()) {
        TaskBase.start();
      }
    }
  }
}
