/*
 * Sends a JSON error payload to the errors endpoint and returns an integer status: the HTTP
 * response code, or one of its own codes. It returns 1000 without connecting when the device has
 * no network, 1005 when the answering host differs from the requested one or the answer is a 3xx,
 * and -1 when the request could not be sent. The connection lives in a public field and is
 * disconnected in the finally block on every path after the network check.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class ErrorReporter2 {

    public static final String TAG = DebugLog.makeLogTag("ErrorsPost");
    /**
     * Overwritten on each postError call, so calls on one instance must not overlap.
     */
    public HttpURLConnection connection = null;

    public ErrorReporter2(){}


    public final int postError(String accessToken, String payload) {

        if (!DeviceInfo.isNetworkConnected()) {
            return 1000;
        }

        int responseCode = -1;
        URL url;
        try {
            try {
                url = new URL(ApiEndpoint.ERRORS_POST.getUrl());
                connection = (HttpURLConnection) url.openConnection();
                // 5 * 60000 ms is 300000 ms, five minutes, for both the read and the connect
                // timeout.
                connection.setReadTimeout(5*60000);
                connection.setConnectTimeout(5*60000);
                connection.setUseCaches(false);
                connection.setRequestProperty("Authorization", AuthStatics.bearerHeader(accessToken));
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type","application/json;charset=utf-8");
                // The declared length must equal the bytes written below; both come from the same
                // payload.getBytes() call, so they match.
                connection.setFixedLengthStreamingMode(payload.getBytes().length);
                connection.connect();
                OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                out.write(payload.getBytes());
                out.flush();
                out.close();
            } catch (MalformedURLException e) {
                Log.e(TAG, "MalformedURLException ", e);
                return responseCode;
            } catch (IOException e) {
                return responseCode;
            }

            try {
                try {
                    responseCode = connection.getResponseCode();
                } catch (IOException e) {
                    // Read the code once more; only a 401 counts as a valid answer after the failure
                    responseCode = connection.getResponseCode();
                    // If this second read also throws, that exception reaches the outer catch and
                    // -1 is returned.
                    if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                        throw e;
                    }
                }

                connection.getHeaderFields();
                int codeFromResponse = -1;
                String urlStringFromRequest = url.getHost();
                // connection.getURL() gives the URL the connection ended on, so after a followed
                // redirect its host can differ from the one requested.
                String urlStringFromResponse = connection.getURL().getHost();
                // 1005: the request ended up on another host
                if (TextUtils.isEmpty(urlStringFromRequest) || TextUtils.isEmpty(urlStringFromResponse)
                        || urlStringFromRequest.equals(urlStringFromResponse)) {
                    codeFromResponse = responseCode;
                } else {
                    codeFromResponse = 1005;
                }
                // Covers codes 300 to 399; for example, a 302 from the same host returns 1005,
                // while a 404 is returned as 404.
                if (codeFromResponse >= HttpURLConnection.HTTP_MULT_CHOICE && codeFromResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    // redirects are reported as 1005 as well
                    return 1005;
                } else {
                    responseCode = codeFromResponse;
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "MalformedURLException ", e);
            } catch (IOException e) {
                // keep the response code read so far
            }

            // Holds the response code, or 1005 for a host mismatch, or -1 when no code could be
            // read.
            return responseCode;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
