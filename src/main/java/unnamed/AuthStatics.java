/*
 * Keeps one access token in the private "authPrefs" preferences and asks the token endpoint for a
 * new one, using the stored device uuid as client id, only when none is stored. On success it also
 * saves company code, company name, device name and an early expiry before returning the token.
 * Fetching and both clear methods hold the same lock, so one thread cannot read, request or remove
 * the token while another does.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.serverquery.Models$TokenTicket;

public abstract class AuthStatics {
    /**
     * Shared by fetchAuthToken, clearToken and clearTokenIfMatches; the network request runs while
     * it is held.
     */
    public static final Object lock;

    static {
        DebugLog.makeLogTag("AuthStatics");
        lock = new Object();
    }
    
    // Returns the stored token, requesting a new one from the server when none is stored
    public static String fetchAuthToken() throws AuthRejectedException, TokenParseException, TokenUnavailableException, NoConnectionException {
        SettingsStore response;
        synchronized (lock) {
            String token = null;
            SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("authPrefs", Context.MODE_PRIVATE);
            token = prefs.getString("token", null);

            // A stored token is returned as it is; this method does not read "tokenExpiration".
            if (token == null) {
                String uuid = MyApplication.appContext.getSharedPreferences("authPrefs", Context.MODE_PRIVATE).getString("deviceUuid", null);
                response = new TokenRequester().query(ApiEndpoint.TOKEN.getUrl(), "grant_type=client_credentials&client_id=" + uuid);
                switch ((QueryResult) response.status) {
                    case RISPOSTA_POSITIVA:
                        // Save to preferences
                        SharedPreferences.Editor editor = prefs.edit()
                                .putString("token", ((Models$TokenTicket) response.payload).access_token)
                                .putString("companyCode", ((Models$TokenTicket) response.payload).companyCode)
                                .putString("companyName", ((Models$TokenTicket) response.payload).companyName)
                                .putString("deviceName", ((Models$TokenTicket) response.payload).deviceName);
                        // An expires_in of 0 writes no expiration. Otherwise the value is shifted
                        // 1800 earlier: an expires_in of 3600 is stored as getTime() + 1800.
                        if (((Models$TokenTicket) response.payload).expires_in != 0)
                            editor.putLong(
                                    "tokenExpiration",
                                    TimeSync.getTime() + ((Models$TokenTicket) response.payload).expires_in - 60 * 30 //Considera scaduto mezz'ora prima
                            );
                        // commit writes synchronously, so the new values are stored before
                        // CompanyEnum.refresh runs and the token is returned.
                        editor.commit();
                        CompanyEnum.refresh();
                        return ((Models$TokenTicket) response.payload).access_token;
                    case CONNESSIONE_ASSENTE:
                        throw new NoConnectionException();
                    case RISPOSTA_NEGATIVA:
                        // A rejection removes the stored device uuid before AuthRejectedException
                        // is thrown.
                        MyApplication.appContext.getSharedPreferences("authPrefs", Context.MODE_PRIVATE).edit()
                                .remove("deviceUuid")
                                .commit();
                        throw new AuthRejectedException();
                    case JSON_PARSE_ERROR:
                        throw new TokenParseException();
                    // ERRORE_HARD only logs and falls out of the switch, as any unlisted status
                    // does, ending in TokenUnavailableException.
                    case ERRORE_HARD:
                        it.mimedex.iriday.ErrorLogger.logError("Situazione non prevista", "ottieniAuthToken ERRORE_HARD", "it.mimedex.iriday.AuthStatics", "ottieniAuthToken");
                }
                throw new TokenUnavailableException();
            }
            return token;
        }
    }

    // Fornisce la Stringa utilizzata all'interno dell'header Authorization
    public static String bearerHeader(String token) {
        return "Bearer " + token;
    }

    /**
     * Removes the token whatever its value, so the next fetchAuthToken requests a new one.
     */
    public static void clearToken() {
        synchronized (lock) {
            SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("authPrefs", Context.MODE_PRIVATE);
            prefs.edit().remove("token")
                    .commit();
        }
    }

    public static void clearTokenIfMatches(String token) {
        synchronized (lock) {
            SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("authPrefs", Context.MODE_PRIVATE);
            // Removes the token only if it still equals the given one, so a newer token stored
            // meanwhile by another thread survives; a null argument never matches.
            if (prefs.getString("token", "").equals(token))
                prefs.edit().remove("token")
                     .commit();
        }
    }
}
