/*
 * Keeps a bearer token in the "authPrefs" shared preferences and fetches a new one from the token
 * endpoint with a client-credentials request when none is stored. Every read and write of the
 * token in this class runs inside a block synchronized on the one shared lock, so a fetch and a
 * clear cannot interleave. obtainToken stores the token together with company, device and expiry
 * details, then calls AuthSession.refresh. clearTokenIfEquals lets a caller drop only the token it
 * holds.
 */
package unnamed;

import android.content.SharedPreferences;

import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.serverquery.Models$TokenTicket;

public abstract class AuthUtils {
   public static final Object lock;

   static {
      LogTags.forClass("AuthStatics");
      lock = new Object();
   }

   public static String bearerHeader(String token) {
      return "Bearer " + token;
   }

   public static void clearToken() {
      synchronized(lock) {
         SharedPreferences.Editor editor = MyApplication.appContext.getSharedPreferences("authPrefs", 0).edit();
         editor.remove("token");
         editor.commit();
      }
   }

   /**
    * Removes the stored token only when it matches the given one, so a token saved by another
    * fetch in the meantime is kept.
    */
   public static void clearTokenIfEquals(String token) {
      synchronized(lock) {
         SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("authPrefs", 0);
         String storedToken = prefs.getString("token", "");
         if(storedToken.equals(token)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("token");
            editor.commit();
         }

      }
   }

   public static String obtainToken() throws NoConnectionException, DeviceRejectedException, ResponseParseException, TokenUnavailableException {
      String token;
      synchronized(lock) {
         SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("authPrefs", 0);
         token = prefs.getString("token", (String)null);
         // The lock stays held across the network call. Concurrent callers therefore wait, then
         // read the token the first caller stored, instead of each fetching its own.
         if(token == null) {
            // The client id is the stored deviceUuid, read afresh for each request.
            ServerResponse response = new ServerClient().post(ServerEndpoint.TOKEN.getUrl(),
                  "grant_type=client_credentials&client_id="
                  + MyApplication.appContext.getSharedPreferences("authPrefs", 0).getString("deviceUuid", null));
            ServerOutcome outcome = (ServerOutcome)response.status;
            switch(outcome) {
            case RISPOSTA_POSITIVA: {
               Models$TokenTicket ticket = (Models$TokenTicket)response.body;
               SharedPreferences.Editor editor = prefs.edit();
               editor.putString("token", ticket.access_token);
               editor.putString("companyCode", ticket.companyCode);
               editor.putString("companyName", ticket.companyName);
               editor.putString("deviceName", ticket.deviceName);
               // When expires_in is 0, the stored tokenExpiration is left as it was. Otherwise, a
               // time of 1000 and expires_in 3600 store 1000 + 3600 - 1800 = 2800.
               if(ticket.expires_in != 0L) {
                  // the token is considered expired half an hour before the server deadline
                  editor.putLong("tokenExpiration", TimeSync.getTime() + ticket.expires_in - 1800L);
               }
               editor.commit();
               AuthSession.refresh();
               return ticket.access_token;
            }
            // A negative reply discards the stored device id before the rejection is thrown.
            case RISPOSTA_NEGATIVA: {
               SharedPreferences.Editor editor = MyApplication.appContext.getSharedPreferences("authPrefs", 0).edit();
               editor.remove("deviceUuid");
               editor.commit();
               throw new DeviceRejectedException();
            }
            case CONNESSIONE_ASSENTE:
               throw new NoConnectionException();
            case JSON_PARSE_ERROR:
               throw new ResponseParseException();
            // ERRORE_HARD is logged and then, like any unlisted outcome, leaves the switch and
            // ends in TokenUnavailableException.
            case ERRORE_HARD:
               ErrorLogger.logError("Situazione non prevista", "ottieniAuthToken ERRORE_HARD", "it.mimedex.iriday.AuthStatics", "ottieniAuthToken");
               break;
            default:
               break;
            }
            throw new TokenUnavailableException();
         }
      }
      return token;
   }
}
