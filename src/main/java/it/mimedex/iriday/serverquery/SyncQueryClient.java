/*
 * Sends the app's JSON output to the sync endpoint with a bearer authorization header, optionally
 * compressed, and on HTTP 200 parses the reply with Gson into a Models$AppInputData. The outcome
 * is returned as an object holding a status code and a body instead of being thrown: HTTP status
 * on a response, or a distinct code in the 1000s for each caught failure. The stream and
 * connection are released in finally whatever happened.
 */
package it.mimedex.iriday.serverquery;

import com.google.gson.reflect.TypeToken;

import it.mimedex.iriday.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;

import unnamed.ApiEndpoint;
import unnamed.AlertDialogBuilder;
import unnamed.AuthUtils;
import unnamed.HttpConnectionHolder;
import unnamed.JsonInputReader;
import com.google.gson.Gson;
import unnamed.DebugLog;
import unnamed.SyncException;

public final class SyncQueryClient {
    public final HttpConnectionHolder helper = new HttpConnectionHolder();

    static {
        DebugLog.makeLogTag("SyncQuery");
    }

    public final AlertDialogBuilder syncQuery(final String token, final String appOutputData,
                                        final boolean compress) {
        AlertDialogBuilder result = new AlertDialogBuilder();
        result.statusCode = 0;
        result.body = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        String authorizationHeaderValue = AuthUtils.bearerHeader(token);
        try {
            AlertDialogBuilder response = helper.execute(ApiEndpoint.SYNC_API.getUrl(), authorizationHeaderValue,
                true, "application/json;charset=utf-8", appOutputData, true,
                "application/json;charset=utf-8", compress);
            // The HTTP status is copied for every response, but the body is read only on 200, so
            // any other status returns with a null body.
            result.statusCode = response.statusCode;
            if (result.statusCode == 200) {
                // On 200 the holder's body is the open connection, which is kept here so finally
                // can disconnect it.
                connection = (HttpURLConnection)response.body;
                inputStream = connection.getInputStream();
                final JsonInputReader jsonReader = new JsonInputReader(
                    new InputStreamReader(inputStream, "UTF-8"));
                // The anonymous TypeToken subclass keeps the generic target type at runtime for
                // Gson.
                final Type gsonType = new TypeToken<Models$AppInputData>(){}.getType();
                result.body = new Gson().fromJson(jsonReader,
                    TypeToken.get(gsonType));
            }
        } catch(java.net.SocketTimeoutException e) {
            result.statusCode = 1002; // connection timed out
        } catch(java.net.MalformedURLException e) {
            result.statusCode = 1001;
            ErrorLogger.saveException(e, true);
        } catch(SyncException e) {
            result.statusCode = 1201;
            ErrorLogger.saveException(e, true);
        } catch(java.io.IOException e) {
            result.statusCode = 1004;
        } catch(java.security.NoSuchAlgorithmException e) {
            result.statusCode = 1100;
            ErrorLogger.saveException(e, true);
        } finally {
            // The stream is closed before the connection is disconnected; a failing close is only
            // logged, so the status already set is kept.
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ErrorLogger.saveException(e, true);
                }
            }
            if(connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }
}
