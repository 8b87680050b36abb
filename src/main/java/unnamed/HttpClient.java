/*
 * Performs a single HTTP GET or POST through HttpURLConnection and turns the outcome into a status
 * code and a body. sendRequest opens the connection and applies timeouts, standard headers and
 * then the requestHeaders map. It writes any body, reads the response code, and maps redirects and
 * host changes to 1005. fetchResponse wraps it: it reads the success or error stream into an
 * HttpResponse, maps exceptions to local codes, and closes the stream and disconnects on each
 * path. The connection field is replaced by every sendRequest, so calls on one instance must not
 * overlap.
 */
package unnamed;

import android.text.TextUtils;

import it.mimedex.iriday.ErrorLogger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class HttpClient {
    public HttpURLConnection connection;
    /**
     * Applied after the standard headers; setRequestProperty replaces an existing value, so an
     * entry here overrides Accept, Authorization or Content-Type.
     */
    public final HashMap requestHeaders;

    static {
        DebugLog.makeLogTag("QueryBase");
    }

    public HttpClient() {
        this.connection = null;
        this.requestHeaders = new HashMap();
    }

    public final HttpResult sendRequest(String address, String authorization, boolean post, String contentType, String body, String accept, boolean longTimeout) throws IOException, NoSuchAlgorithmException {
        // With no network nothing is opened, and code 1000 is returned with a null connection.
        if (!DeviceInfo.isNetworkConnected()) {
            return new HttpResult(1000, null);
        }
        URL url = new URL(address);
        this.connection = (HttpURLConnection) url.openConnection();
        // Both timeouts are in milliseconds: 1800000 is 30 minutes for long requests, and 300000
        // is 5 minutes otherwise.
        if (longTimeout) {
            this.connection.setReadTimeout(1800000);
            this.connection.setConnectTimeout(1800000);
        } else {
            this.connection.setReadTimeout(300000);
            this.connection.setConnectTimeout(300000);
        }
        this.connection.setUseCaches(false);
        this.connection.setDoInput(true);
        if (accept != null) {
            this.connection.setRequestProperty("Accept", accept);
        }
        if (authorization != null) {
            this.connection.setRequestProperty("Authorization", authorization);
        }
        // No method is set for POST. HttpURLConnection switches from GET to POST when the output
        // stream is requested with doOutput on.
        if (post) {
            this.connection.setDoOutput(true);
            this.connection.setRequestProperty("Content-Type", contentType);
            this.connection.setRequestProperty("Accept-Charset", "utf-8");
            // Fixed-length streaming needs the exact byte count. body.getBytes() is used again for
            // the write, so the length and the bytes come from the same encoding. A null body
            // throws NullPointerException here.
            this.connection.setFixedLengthStreamingMode(body.getBytes().length);
        } else {
            this.connection.setRequestMethod("GET");
        }
        for (Map.Entry entry : (Set<Map.Entry>) this.requestHeaders.entrySet()) {
            this.connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
        }
        this.connection.connect();
        if (post) {
            // The body is written after connect and before the response code is read.
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(this.connection.getOutputStream());
            bufferedOutputStream.write(body.getBytes());
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
        }
        int statusCode;
        // If reading the code fails, it is read a second time. A 401 is kept as the result, and
        // any other code rethrows the first error.
        try {
            statusCode = this.connection.getResponseCode();
        } catch (IOException e) {
            statusCode = this.connection.getResponseCode();
            if (statusCode != 401) {
                throw e;
            }
        }
        // Any 3xx, e.g. 302, is reported as 1005 instead of its own code.
        if (statusCode >= 300 && statusCode < 400) {
            statusCode = 1005;
        }
        // getURL gives the URL after any followed redirects. When both hosts are known and they
        // differ, 1005 is returned; if either host is empty, the status code is kept.
        return new HttpResult(TextUtils.isEmpty(url.getHost()) || TextUtils.isEmpty(this.connection.getURL().getHost()) || url.getHost().equals(this.connection.getURL().getHost()) ? statusCode : 1005, this.connection);
    }

    public final HttpResponse fetchResponse(String address, String authorization, boolean post, String contentType, String body, String accept) {
        HttpResponse httpResponse = new HttpResponse();
        InputStream inputStream = null;
        try {
            try {
                // The short timeout is used. Only the code is taken from HttpResult, and the
                // stream is then read from this.connection.
                httpResponse.statusCode = sendRequest(address, authorization, post, contentType, body, accept, false).statusCode;
                HttpURLConnection httpURLConnection = this.connection;
                if (httpURLConnection != null) {
                    httpURLConnection.getHeaderFields();
                    int i = httpResponse.statusCode;
                    HttpURLConnection httpURLConnection2 = this.connection;
                    // Any 2xx code reads the normal stream; any other code reads the error
                    // stream, which may be null.
                    if (i >= 200 && i < 300) {
                        inputStream = httpURLConnection2.getInputStream();
                        httpResponse.body = StreamUtils.readFully(inputStream);
                    } else {
                        inputStream = httpURLConnection2.getErrorStream();
                        httpResponse.body = StreamUtils.readFully(inputStream);
                    }
                }
                // The same close-and-disconnect steps repeat in each handler and in the outer
                // Throwable handler, so the stream and connection are released whichever path ends
                // the call.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        ErrorLogger.saveException(e, true);
                    }
                }
                if (this.connection != null) {
                    this.connection.disconnect();
                }
            } catch (SocketTimeoutException timeout) {
                // This handler comes before the IOException one because SocketTimeoutException is
                // a subclass; swapped, timeouts would map to 1004.
                httpResponse.statusCode = 1002;
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        ErrorLogger.saveException(e, true);
                    }
                }
                if (this.connection != null) {
                    this.connection.disconnect();
                }
            } catch (MalformedURLException malformedUrl) {
                // MalformedURLException is also an IOException, so it must come before the 1004
                // handler to get 1001.
                httpResponse.statusCode = 1001;
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e2) {
                        ErrorLogger.saveException(e2, true);
                    }
                }
                if (this.connection != null) {
                    this.connection.disconnect();
                }
            } catch (IOException ioError) {
                // Any other I/O failure, including the one rethrown by the 401 check, yields 1004.
                httpResponse.statusCode = 1004;
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e3) {
                        ErrorLogger.saveException(e3, true);
                    }
                }
                if (this.connection != null) {
                    this.connection.disconnect();
                }
            } catch (NoSuchAlgorithmException e4) {
                // Of the mapped codes, 1100 is the only one whose exception is also saved to the
                // error log.
                httpResponse.statusCode = 1100;
                ErrorLogger.saveException(e4, true);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e5) {
                        ErrorLogger.saveException(e5, true);
                    }
                }
                if (this.connection != null) {
                    this.connection.disconnect();
                }
            }
            return httpResponse;
        } catch (Throwable th) {
            // Exceptions not caught above, such as runtime errors, still close the stream and
            // disconnect before propagating.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e6) {
                    ErrorLogger.saveException(e6, true);
                }
            }
            if (this.connection != null) {
                this.connection.disconnect();
            }
            throw th;
        }
    }
}
