package it.mimedex.iriday;

import android.os.BaseBundle;

import com.google.firebase.messaging.FirebaseMessagingService;

import unnamed.CacheCleaner;
import unnamed.CleanerBase;
import unnamed.LibraryLoader;
import unnamed.MessageData;
import unnamed.MessageDataMap;
import unnamed.MessageFilter;
import unnamed.RemoteMessage;
import unnamed.SettingsCleaner;
import unnamed.TaskBase;

public class FcmListenerService extends FirebaseMessagingService {
  static {
    LibraryLoader.load("FcmListener");
  }

  @Override
  public void onMessageReceived(RemoteMessage message) {
    MessageData data = message.data;

    //se la mappa dei dati non è ancora stata costruita, la ricava dal bundle del messaggio
    if (data == null) {
      BaseBundle b = message.bundle;

      MessageDataMap auxMap = new MessageDataMap(0);

      for (String key : b.keySet()) {
        Object value = b.get(key);
        if (value instanceof String) {
          String strValue = (String) value;

          //skip reserved keys
          if (key.startsWith("google.") || key.startsWith("gcm.") ||
                    key.equals("from") || key.equals("message_type") || key.equals("collapse_key")) continue;

          auxMap.put(key,strValue);
        }
      }

      message.data = auxMap;
      data = auxMap;
    }

    String type = (String) data.get("type");

    // Nothing acts on the message until TaskBase is ready, even though the map is already built.
    if (!TaskBase.isReady()) return;

    CleanerBase imm = null;

    // Only "sync" and "notificationsSync" trigger work; any other type is ignored.
    boolean syncCache = "sync".equals(type);
    boolean syncSettings = "notificationsSync".equals(type);


    if (syncCache || syncSettings) {
      try {
        // serverTime is required: parseLong throws NumberFormatException on a missing or
        // non-numeric value, which is logged and the sync skipped.
        long serverTime = Long.parseLong((String) data.get("serverTime"));

        if (syncCache) imm = new CacheCleaner();
        else if (syncSettings) imm = new SettingsCleaner();


        if (imm != null) imm.syncNow(serverTime, false);
      }
      catch (NumberFormatException ex) {
        ErrorLogger.log(ex, true);
      }
    }

  }

  @Override
  public void onNewToken(String s) {
    // The cache is cleaned only when MessageFilter accepts the token and TaskBase is ready.
    if (MessageFilter.isValidTopic(s, false)) {
      if (TaskBase.isReady()) (new CacheCleaner()).clean();
    }
  }

}
