/*
 * Sends a form-encoded POST to the given URL and sorts the reply into a QueryResult with a
 * payload: the parsed token ticket on 200, the parsed error body on 400 or 401, and nothing
 * otherwise. The open connection is stored in task while the call runs, so another thread can
 * reach it, and the finally block disconnects it. A refusal also writes the static lastError,
 * which errorMessage reads later, so its refusal text depends on an earlier query call.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import it.mimedex.iriday.mes.R;
import it.mimedex.iriday.serverquery.Models$TokenError;
import it.mimedex.iriday.serverquery.Models$TokenTicket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * Form POST to the server's token endpoint. The answer's status is a {@link QueryResult}; its payload
 * is the token ticket on success, the server's error body on a refusal.
 */
public final class TokenRequester {

    /** The request under way, so that an owner being destroyed can abort it. */
    public static final class Request {
        /**
         * Volatile so that a connection set on the thread running query is seen by another thread
         * reading it.
         */
        public volatile HttpURLConnection connection;
    }

    public final Request task = new Request();

    /** The error description of the last refusal, shown to the user. */
    public static volatile String lastError;

    public SettingsStore query(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Stored before any network I/O, so the connection is reachable during the blocking
            // write and response calls that follow.
            task.connection = connection;
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                String text = read(connection.getInputStream());
                try {
                    Models$TokenTicket ticket = new Gson().fromJson(text, Models$TokenTicket.class);
                    // A body of JSON null, or an object without access_token, counts as a parse
                    // error rather than a success.
                    if (ticket == null || ticket.access_token == null) {
                        return new SettingsStore(QueryResult.JSON_PARSE_ERROR, null);
                    }
                    return new SettingsStore(QueryResult.RISPOSTA_POSITIVA, ticket);
                } catch (JsonParseException e) {
                    return new SettingsStore(QueryResult.JSON_PARSE_ERROR, null);
                }
            }
            // Only these two codes count as a refusal; a 403, for example, falls through to the
            // soft-error result below.
            if (code == HttpURLConnection.HTTP_BAD_REQUEST || code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Models$TokenError error = null;
                try {
                    error = new Gson().fromJson(read(connection.getErrorStream()), Models$TokenError.class);
                } catch (JsonParseException | IOException e) {
                    // the refusal stands without a readable body
                }
                // Overwritten on every refusal, and set to null when the error body is missing or
                // unreadable, so errorMessage then falls back to its string resource. Other
                // outcomes leave it unchanged.
                lastError = error != null ? error.error_description : null;
                return new SettingsStore(QueryResult.RISPOSTA_NEGATIVA, error);
            }
            // For example, 503 gives ERRORE_HARD, while 404 or a redirect code gives ERRORE_SOFT.
            return new SettingsStore(code >= 500 ? QueryResult.ERRORE_HARD : QueryResult.ERRORE_SOFT, null);
        } catch (UnknownHostException | ConnectException e) {
            return new SettingsStore(QueryResult.CONNESSIONE_ASSENTE, null);
        } catch (IOException e) {
            // Any other transfer failure, such as a read or connect timeout, ends up here as a
            // soft error.
            return new SettingsStore(QueryResult.ERRORE_SOFT, null);
        } finally {
            // Runs on every return and exception path, disconnecting whatever connection task
            // holds at that moment.
            HttpURLConnection connection = task.connection;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        // The error stream can be null when the server sent no body; an empty string then parses
        // to a null error.
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops at end of stream, where read returns -1.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    /** The message shown for a token request's outcome. */
    public static String errorMessage(Context context, QueryResult result) {
        switch (result) {
            case RISPOSTA_POSITIVA:
                return "";
            case RISPOSTA_NEGATIVA:
                return lastError != null ? lastError : context.getString(R.string.token_risposta_negativa);
            case CONNESSIONE_ASSENTE:
                return context.getString(R.string.token_connessione_assente);
            case JSON_PARSE_ERROR:
                return context.getString(R.string.token_json_parse_error);
            case ERRORE_HARD:
                return context.getString(R.string.token_errore_hard);
            default:
                return context.getString(R.string.token_errore_soft);
        }
    }
}
