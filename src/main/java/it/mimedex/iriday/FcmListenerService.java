package it.mimedex.iriday;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import unnamed.DebugLog;
import unnamed.FcmTokenManager;
import unnamed.SettingsCleaner;
import unnamed.DatabaseHelper;
import unnamed.SyncBaseUtils;

public class FcmListenerService extends FirebaseMessagingService {
  static {
    DebugLog.makeLogTag("FcmListener");
  }

  @Override
  public void onMessageReceived(RemoteMessage message) {
    // The data map is built from the message's bundle, without the reserved google./gcm. keys.
    Map<String, String> data = message.getData();

    String type = data.get("type");

    // Nothing acts on the message until the first sync is done, even though the map is already built.
    if (!DatabaseHelper.isPrimaSyncDone()) return;

    SyncBaseUtils imm = null;

    // Only "sync" and "notificationsSync" trigger work; any other type is ignored.
    boolean syncCache = "sync".equals(type);
    boolean syncSettings = "notificationsSync".equals(type);


    if (syncCache || syncSettings) {
      try {
        // serverTime is required: parseLong throws NumberFormatException on a missing or
        // non-numeric value, which is logged and the sync skipped.
        long serverTime = Long.parseLong(data.get("serverTime"));

        if (syncCache) imm = new MainSync();
        else if (syncSettings) imm = new SettingsCleaner();


        if (imm != null) imm.enqueueSync(serverTime, false);
      }
      catch (NumberFormatException ex) {
        ErrorLogger.saveException(ex, true);
      }
    }

  }

  @Override
  public void onNewToken(String s) {
    // A new token (stored when it changed) is sent by a main sync, once the first sync is done.
    if (FcmTokenManager.storeToken(s, false)) {
      if (DatabaseHelper.isPrimaSyncDone()) (new MainSync()).syncNow();
    }
  }

}
