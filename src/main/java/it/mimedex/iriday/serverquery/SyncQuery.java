/*
 * Posts a JSON sync payload with a bearer token to the sync endpoint through the shared HTTP
 * helper and, on HTTP 200, parses the response stream with Gson into the app input model. Timeout,
 * URL, JSON, I/O and algorithm failures become local status codes on the returned result instead
 * of exceptions. Any other throwable is rethrown after cleanup. Each path closes the stream and
 * disconnects the connection when they were opened.
 */
package it.mimedex.iriday.serverquery;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import it.mimedex.iriday.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.security.NoSuchAlgorithmException;

import unnamed.ApiEndpoint;
import unnamed.AuthStatics;
import unnamed.DebugLog;
import unnamed.HttpClient;
import unnamed.HttpResult;

public final class SyncQuery {
    /**
     * Created once in the constructor and reused for every request this instance sends.
     */
    public final HttpClient syncHelper;

    static {
        DebugLog.makeLogTag("SyncQuery");
    }

    public SyncQuery() {
        this.syncHelper = new HttpClient();
    }

    /**
     * The bearer header is built before the try block, so a failure while building it is not
     * turned into a status code.
     */
    public final HttpResult sendSyncRequest(String token, String json, boolean useGZip) {
        HttpURLConnection conn = null;
        InputStream is = null;
        // The status code and content are set below; content keeps its constructed value unless
        // the server answers 200 and parsing succeeds.
        HttpResult res = new HttpResult(10, false);
        String authHeader = AuthStatics.bearerHeader(token);
        try {
            // The request body and the accepted response are both declared as UTF-8 JSON; the
            // literal true and useGZip are passed straight to the helper.
            HttpResult response = this.syncHelper.sendRequest(ApiEndpoint.SYNC_API.getUrl(), authHeader, true, "application/json;charset=utf-8", json, "application/json;charset=utf-8", useGZip);
            // The code is copied before the 200 check, so a non-200 answer still reaches the
            // caller with the server's code and no parsed content.
            res.statusCode = response.statusCode;
            if (response.statusCode == 200) {
                // On 200 the helper's content is the open connection rather than a body; its
                // stream is read here and must be closed below.
                conn = (HttpURLConnection) response.content;
                is = conn.getInputStream();
                // Decodes as UTF-8 to match the declared charset rather than the platform default.
                JsonReader in = new JsonReader(new InputStreamReader(is, "UTF-8"));
                // The TypeToken gives Gson the target type; malformed JSON, and I/O errors while
                // Gson reads, surface as JsonParseException subclasses and end up as 1201, not
                // 1004.
                Type type = new TypeToken<Models$AppInputData>() {
                }.getType();
                res.content = (Models$AppInputData) new Gson().fromJson(in, type);
            }
            // This is the normal-path cleanup. With no finally block, each catch below repeats it,
            // and a failed close is only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ErrorLogger.saveException(e, true);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        } catch (SocketTimeoutException e2) {
            // A timeout is only given code 1002; it is not logged.
            res.statusCode = 1002;
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ErrorLogger.saveException(e, true);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        } catch (MalformedURLException e3) {
            // A bad endpoint URL is given code 1001 and logged.
            res.statusCode = 1001;
            ErrorLogger.saveException(e3, true);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ErrorLogger.saveException(e, true);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        } catch (JsonParseException e4) {
            // 1201 marks an answer that is not the expected JSON.
            res.statusCode = 1201;
            ErrorLogger.saveException(e4, true);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ErrorLogger.saveException(e, true);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        } catch (IOException e5) {
            // Catches the remaining IOExceptions, given code 1004 without logging.
            // SocketTimeoutException and MalformedURLException are subclasses, so their catches
            // must stay above this one.
            res.statusCode = 1004;
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ErrorLogger.saveException(e, true);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        } catch (NoSuchAlgorithmException e6) {
            // Coded 1100 and logged; conn and is are still null if the request call threw it.
            res.statusCode = 1100;
            ErrorLogger.saveException(e6, true);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ErrorLogger.saveException(e, true);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        } catch (Throwable th) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ErrorLogger.saveException(e, true);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            // Runtime exceptions and errors are rethrown after cleanup, so the caller gets no
            // result object for them.
            throw th;
        }
        // A 200 status here also means the body was parsed, because a parse error overwrites the
        // code with 1201.
        return res;
    }
}
