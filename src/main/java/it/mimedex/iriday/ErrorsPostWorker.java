/*
 * WorkManager job that sends locally stored error records to the server in one JSON post. It
 * deletes the rows marked for purging, then reads every error whose DbVersion lies after the last
 * acknowledged version up to the current one, ordered by TimeStamp. Only an HTTP 200 advances
 * lastSyncDbVersion in errorsPrefs, so unacknowledged errors are read again next run. Each return
 * reports success, so WorkManager does not retry it on its own.
 */
package it.mimedex.iriday;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import it.mimedex.iriday.serverquery.Models$ApplicationError;
import it.mimedex.iriday.serverquery.Models$ApplicationErrorsOutPutData;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import unnamed.AuthRejectedException;
import unnamed.AuthStatics;
import unnamed.DeviceInfo;
import unnamed.ErrorReporter2;
import unnamed.NoConnectionException;
import unnamed.TokenParseException;
import unnamed.TokenUnavailableException;
import com.google.gson.Gson;
import unnamed.DebugLog;
import unnamed.DatabaseHelper;

/**
 * Invia al server gli errori salvati nella tabella "errors".
 * Dopo un invio riuscito scrive in sharedPrefs il DbVersion fino al quale gli errori sono stati inviati.
 *
 */
public class ErrorsPostWorker extends Worker {
  static {
    DebugLog.makeLogTag("ErrorsWorker");
  }

  public ErrorsPostWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @SuppressLint("Range")
  @NonNull
  @Override
  public Result doWork() {
    ErrorReporter2 ep = new ErrorReporter2();
    // The connection is reset before any post.
    ep.connection = null;

    // Without a network the worker ends at once with success and leaves lastSyncDbVersion
    // unchanged.
    if (DeviceInfo.isNetworkConnected()) {
      //get lastSyncDbVersion and currentDbVersion
      long currentDbVersion = DatabaseHelper.getActualDbVersion();

      SharedPreferences sp = MyApplication.appContext.getSharedPreferences("errorsPrefs", Context.MODE_PRIVATE);
      long lastSyncDbVersion = sp.getLong("lastSyncDbVersion", -1);  //con -1 la prima volta si parte da DbVersion 0

      //preparo la query
      ContentResolver cr = MyApplication.appContext.getContentResolver();

      //elimina gli errori da purgare
      cr.delete(IridayProvider.UriTarget.ERRORS_PURGE.getUri(), null, null);

      // Example: lastSyncDbVersion 5 and current 9 select rows 6 to 9.
      String selection = "DbVersion BETWEEN " + (lastSyncDbVersion + 1) + " AND " + currentDbVersion;

      Cursor data = null;
      ArrayList<Models$ApplicationError> l = new ArrayList<>();
      try {
        data = cr.query(IridayProvider.UriTarget.ERRORS.getUri(), null, selection, null, "TimeStamp");

        if (data != null) {
          while(data.moveToNext()) {
            Models$ApplicationError ae = new Models$ApplicationError();
            ae.isException = data.getInt(data.getColumnIndex("isException")) == 1;

            // isCaught and throwingLine stay unset when their column is NULL rather than being
            // read as 0.
            if (!data.isNull(data.getColumnIndex("isCaught"))) ae.isCaught = data.getInt(data.getColumnIndex("isCaught")) == 1;
            ae.type = data.getString(data.getColumnIndex("Type"));
            ae.message = data.getString(data.getColumnIndex("Message"));
            ae.throwingClass = data.getString(data.getColumnIndex("ThrowingClass"));
            ae.throwingMethod = data.getString(data.getColumnIndex("ThrowingMethod"));

            if (!data.isNull(data.getColumnIndex("ThrowingLine"))) ae.throwingLine = data.getInt(data.getColumnIndex("ThrowingLine"));

            ae.stackTrace = data.getString(data.getColumnIndex("StackTrace"));
            ae.timestamp = data.getLong(data.getColumnIndex("TimeStamp"));

            l.add(ae);
          }
        }
      }
      finally {
        // The cursor is closed even if reading a row throws.
        if (data != null) data.close();
      }

      // Nothing new to send: success without a request and without touching lastSyncDbVersion.
      if (l.isEmpty()) return Result.success();

      //mando i dati al servizio
      Models$ApplicationErrorsOutPutData wrapper = new Models$ApplicationErrorsOutPutData();
      wrapper.errors = l;
      String json = new Gson().toJson(wrapper);

      //post data in json format and eventually retry one time after clearing the cached token
      try {
        String t = AuthStatics.fetchAuthToken();

        boolean retry;
        int retryCount = 0;
        // Trace: a first 401 clears the cached token, fetches a new one and retries; a second 401
        // raises retryCount to 2 and stops. Any status other than 200 or 401 ends the loop after
        // one post, so there are at most two posts.
        do {
          int httpStatus = ep.postError(t, json);

          retry = false;
          if (httpStatus == HttpURLConnection.HTTP_OK) {
            //write "lastSyncDbVersion" record
            SharedPreferences.Editor e = sp.edit();
            // Storing the version read before the query marks everything up to it as sent, so the
            // next selection starts one above it.
            e.putLong("lastSyncDbVersion", currentDbVersion);
            e.commit();
          }
          else if (httpStatus == HttpURLConnection.HTTP_UNAUTHORIZED) {
            if (retryCount == 0) {
              //scarta il token dalla cache e ne ottiene uno nuovo
              AuthStatics.clearTokenIfMatches(t);

              t = AuthStatics.fetchAuthToken();
            }

            retry = true;
            retryCount += 1;
          }
        } while (retry && retryCount < 2);
      }
      catch (AuthRejectedException | TokenParseException | NoConnectionException ex) {
      }
      catch (TokenUnavailableException e) {
        // Only an unavailable token is logged; rejected auth, parse failures and lost connection
        // end the run quietly with lastSyncDbVersion unchanged.
        ErrorLogger.saveException(e, true);
      }
    }

    return Result.success();
  }


}
