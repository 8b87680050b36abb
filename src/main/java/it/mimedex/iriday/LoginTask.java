/*
 * Runs one login attempt off the main thread. onPreExecute takes a partial wake lock and a
 * high-performance Wi-Fi lock and stores them on the headless login fragment. doInBackground posts
 * client credentials to the token endpoint; on a positive answer it saves the token and device
 * details in the "authPrefs" preferences and then refreshes CompanyEnum. onPostExecute releases
 * the locks and then does one of three things: it finishes LoginActivity, records the outcome in
 * fragment flags for later, or shows an error and reopens the form.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.PowerManager;

import it.mimedex.iriday.mes.R;
import it.mimedex.iriday.serverquery.Models$TokenTicket;

import java.util.UUID;

import unnamed.ApiEndpoint;
import unnamed.TimeSync;
import unnamed.CompanyEnum;
import unnamed.DeviceInfo;
import unnamed.InsuccessDialogFragment;
import unnamed.QueryResult;
import unnamed.SettingsStore;
import unnamed.StringUtils;
import unnamed.TokenRequester;

public final class LoginTask extends AsyncTask<String, Integer, QueryResult> {

    public final LoginActivity.LoginHeadlessFragment loginFragment;
    public final String apiUrl, companyCode, username, password;
    public final boolean isApiUrlCustom;

    public LoginTask(LoginActivity.LoginHeadlessFragment loginFragment,
                     String apiUrl, boolean isApiUrlCustom, String companyCode, String username, String password) {
        this.loginFragment = loginFragment;
        this.apiUrl = apiUrl;
        this.isApiUrlCustom = isApiUrlCustom;
        this.companyCode = companyCode;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void onPreExecute() {
        // Runs before the new locks are created, so lock references left on the fragment by an
        // earlier attempt are dealt with before these fields are overwritten.
        loginFragment.releaseLocks();

        Context appContext = MyApplication.appContext;
        loginFragment.wakeLock = ((PowerManager) appContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "iriday:LoginHeadlessWakeLock");
        // The timeout of 15 * 60 * 1000 = 900000 ms makes the wake lock lapse after 15 minutes
        // even if onPostExecute never runs. The Wi-Fi lock below has no timeout and depends on
        // releaseLocks.
        loginFragment.wakeLock.acquire(15 * 60 * 1000L);
        loginFragment.wifiLock = ((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "LoginHeadlessWifiLock");
        loginFragment.wifiLock.acquire();
    }

    @Override
    public final QueryResult doInBackground(String... strings) {
        String deviceModel = DeviceInfo.getDeviceInfo();
        // A new random client id is made on every attempt. It is saved only when the token request
        // succeeds, so each successful login stores a different deviceUuid.
        String deviceUuid = MyApplication.appContext.getString(R.string.device_id_prefix) + UUID.randomUUID().toString();

        /////////////////////////////////////
        // QUERY TOKEN
        /////////////////////////////////////
        final SettingsStore settingsStore;
        final TokenRequester requestTask = loginFragment.requestTask = new TokenRequester();
        // Form-encoded body. The user-supplied values and the device model are URL-encoded, so
        // characters such as & or = in a password cannot split a field.
        settingsStore = requestTask.query(
                ApiEndpoint.getTokenUrl(apiUrl),
                "grant_type=client_credentials&client_id=" + deviceUuid +
                        "&company_code=" + StringUtils.urlEncode(companyCode) +
                        "&username=" + StringUtils.urlEncode(username) +
                        "&password=" + StringUtils.urlEncode(password) +
                        "&device_model=" + StringUtils.urlEncode(deviceModel)
        );
        final QueryResult status = (QueryResult) settingsStore.status;

        if (status == QueryResult.RISPOSTA_POSITIVA) {
            SharedPreferences preferences = MyApplication.appContext.getSharedPreferences("authPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor spEditor = preferences.edit();
            spEditor.putString("apiUrl", apiUrl);
            spEditor.putBoolean("isapiUrlCustom", isApiUrlCustom);
            spEditor.putString("deviceUuid", deviceUuid);
            spEditor.putString("token", ((Models$TokenTicket) settingsStore.payload).access_token);
            spEditor.putString("companyCode", ((Models$TokenTicket) settingsStore.payload).companyCode);
            spEditor.putString("companyName", ((Models$TokenTicket) settingsStore.payload).companyName);
            spEditor.putString("deviceName", ((Models$TokenTicket) settingsStore.payload).deviceName);
            spEditor.putString("deviceModel", deviceModel);
            // An expires_in of 0 stores no expiration. Otherwise the stored value is 1800 earlier
            // than the real expiry, in the units of expires_in: with expires_in 3600 it is the
            // current TimeSync time plus 1800.
            if (((Models$TokenTicket) settingsStore.payload).expires_in != 0L) {
                long tokenExpiration = (TimeSync.getTime() + ((Models$TokenTicket) settingsStore.payload).expires_in - 1800L);
                spEditor.putLong("tokenExpiration", tokenExpiration);
            }
            // commit() writes synchronously. It runs on the background thread, and the values are
            // on disk before CompanyEnum.refresh() runs.
            spEditor.commit();

            CompanyEnum.refresh();
        }

        return status;
    }

    @Override
    public final void onPostExecute(QueryResult risposta) {
        // Locks are released first on every path, including when the activity is gone.
        loginFragment.releaseLocks();

        if (loginFragment.getActivity() == null) {
            // Detached during recreation: the result is kept in the flags that
            // LoginActivity.onPostResume acts on.
            if (risposta == QueryResult.RISPOSTA_POSITIVA) {
                loginFragment.loginCompleted = true;
            } else {
                // In this detached state a failure shows no dialog; it only clears showLoginForm.
                loginFragment.showLoginForm = false;
            }
            return;
        }

        if (risposta == QueryResult.RISPOSTA_POSITIVA) {
            LoginActivity loginActivity = (LoginActivity) loginFragment.getActivity();
            // finish() is called only while the activity is resumed. Otherwise the flag is left on
            // its headless fragment for the activity to act on when it resumes.
            if (loginActivity.isResumed) {
                loginActivity.setResult(Activity.RESULT_OK);
                loginActivity.finish();
            } else {
                loginActivity.headlessFragment.loginCompleted = true;
            }
        } else {
            // The dialog text comes from TokenRequester.errorMessage for the failing result code.
            // The form is then shown again so the user can retry.
            InsuccessDialogFragment.showInsuccess(loginFragment.getActivity(), TokenRequester.errorMessage(loginFragment.getActivity(), risposta));

            loginFragment.showLoginForm = false;
            ((LoginActivity) loginFragment.getActivity()).loginFragment.setFormVisible(true);
        }
    }
}
