/*
 * On a background thread, creates each StorageDir directory and, when a device UUID and an API
 * host are set, requests a client-credentials token and saves it with the company and device names
 * in the authPrefs preferences. The outcome goes into fragment.lastResponse, which onPostExecute
 * reads on the main thread after releasing the fragment's locks, to start the sync, show an
 * initialization error, or open the login screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import it.mimedex.iriday.LoginActivity;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.SplashScreenActivity;
import it.mimedex.iriday.SplashScreenState;
import it.mimedex.iriday.serverquery.Models$TokenTicket;

import java.io.File;

/**
 * Fetch the authentication token for accessing the server.
 *
 */
public final class TokenFetchTask extends AsyncTask<Void, Void, Void> {

    public final SplashHeadlessFragment fragment;

    public TokenFetchTask(SplashHeadlessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... aVoids) {
        // Every StorageDir path is created if absent before the token step, whether or not a token
        // is then requested.
        for (StorageDir appDirectory : StorageDir.values()) {
            final File dir = new File(appDirectory.getPath());
            if (!dir.exists())
                dir.mkdirs();
        }

        // This default is what remains when the UUID or host is missing, so that case falls
        // through to the login branch.
        fragment.lastResponse = QueryResult.RISPOSTA_NEGATIVA;
        if (MyApplication.appContext.getSharedPreferences("authPrefs", Context.MODE_PRIVATE).getString("deviceUuid", null) != null
                && ApiEndpoint.getApiHostUrl() != null) {
            // The requester is stored on the fragment rather than kept local to this method.
            fragment.syncTask = new TokenRequester();
            final SettingsStore tokenReport = fragment.syncTask.query(ApiEndpoint.TOKEN.getUrl(),
                    "grant_type=client_credentials&client_id="
                    + MyApplication.appContext.getSharedPreferences("authPrefs", Context.MODE_PRIVATE).getString("deviceUuid", null));
            final QueryResult status = (QueryResult) tokenReport.status;
            if (status == QueryResult.RISPOSTA_POSITIVA) {
                // With expires_in of 3600 the saved expiration is TimeSync.getTime() + 1800; an
                // expires_in of 0 leaves any earlier tokenExpiration unchanged.
                final SharedPreferences.Editor editor = MyApplication.appContext.getSharedPreferences("authPrefs", Context.MODE_PRIVATE).edit();
                editor.putString("token", ((Models$TokenTicket) tokenReport.payload).access_token);
                editor.putString("companyCode", ((Models$TokenTicket) tokenReport.payload).companyCode);
                editor.putString("companyName", ((Models$TokenTicket) tokenReport.payload).companyName);
                editor.putString("deviceName", ((Models$TokenTicket) tokenReport.payload).deviceName);
                // Expire the stored token half an hour before the server does
                if (((Models$TokenTicket) tokenReport.payload).expires_in != 0L)
                    editor.putLong("tokenExpiration", TimeSync.getTime() + ((Models$TokenTicket) tokenReport.payload).expires_in - 1800L);
                // commit writes synchronously, which is acceptable on this background thread, and
                // finishes before CompanyEnum.refresh() runs.
                editor.commit();

                // Runs only after a positive answer, once the new company values are committed.
                CompanyEnum.refresh();
            }
            // Any returned status replaces the default, so error kinds reach onPostExecute.
            fragment.lastResponse = status;
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void aVoid) {
        // The locks are released before any branch, including statuses that fall to the default
        // and do nothing else.
        fragment.releaseLocks();
        switch (fragment.lastResponse) {
            case RISPOSTA_POSITIVA: {
                fragment.runSync();
                break;
            }
            case ERRORE_HARD:
            case ERRORE_SOFT:
            case JSON_PARSE_ERROR:
            case CONNESSIONE_ASSENTE: {
                fragment.state = SplashScreenState.ERRORE_INIZIALIZZAZIONE;
                // The error state is kept on the fragment even when no activity is attached; only
                // the interface refresh needs the activity.
                if (fragment.getActivity() != null)
                    ((SplashScreenActivity)fragment.getActivity()).updateInterface();
                break;
            }
            case RISPOSTA_NEGATIVA: {
                fragment.state = SplashScreenState.LOGIN;
                if (fragment.getActivity() != null) {
                    final SplashScreenActivity activity = (SplashScreenActivity)fragment.getActivity();
                    // Login opens only while the activity is resumed, with request code 1001;
                    // otherwise the state stays LOGIN, and LOGIN_AVVIATO marks that the login
                    // screen was launched.
                    if (activity.resumed) {
                        activity.headlessFragment.state = SplashScreenState.LOGIN_AVVIATO;
                        activity.startActivityForResult(new Intent(activity, LoginActivity.class), 1001);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
