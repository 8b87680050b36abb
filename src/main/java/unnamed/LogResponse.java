/*
 * Holds the wait before the next request, read from a JSON response object. parse walks the
 * object's top-level names and skips every other value until it meets nextRequestWaitMillis, then
 * builds the result from it. equals, hashCode and toString depend only on that one long.
 */
package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;

public final class LogResponse {
    public final long nextRequestWaitMillis;

    public LogResponse(long nextRequestWaitMillis) {
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

    public static LogResponse parse(BufferedReader reader) throws IOException {
        JsonReader jsonReader = new JsonReader(reader);

        try {
            jsonReader.beginObject();

            // The method returns on the first nextRequestWaitMillis entry without reading the rest
            // of the object. An object that lacks the entry ends the loop and falls through to the
            // IOException.
            while (jsonReader.hasNext()) {
                String nextName = jsonReader.nextName();
                if (nextName.equals("nextRequestWaitMillis")) {
                    // The value may arrive as a JSON string or as a number: "1500" and 1500 both
                    // yield 1500. A non-numeric string makes Long.parseLong throw
                    // NumberFormatException.
                    if (jsonReader.peek() == JsonToken.STRING) {
                        long nextRequestWaitMillis = Long.parseLong(jsonReader.nextString());
                        LogResponse result = new LogResponse(nextRequestWaitMillis);
                        return result;
                    }

                    long nextRequestWaitMillis = jsonReader.nextLong();
                    LogResponse result = new LogResponse(nextRequestWaitMillis);
                    return result;
                }

                jsonReader.skipValue();
            }

            throw new IOException("Response is missing nextRequestWaitMillis field.");
        } finally {
            // Closing the JsonReader also closes the BufferedReader passed in, both on success and
            // when an exception is thrown.
            jsonReader.close();
        }
    }

    @Override
    public boolean equals(Object another) {
        if (another == this) {
            return true;
        }

        if (!(another instanceof LogResponse)) {
            return false;
        }

        LogResponse that = (LogResponse) another;
        return this.nextRequestWaitMillis == that.nextRequestWaitMillis;
    }

    @Override
    public int hashCode() {
        long hash = this.nextRequestWaitMillis;
        // Folds the high 32 bits into the low ones before the int cast. For 1L << 32 the folded
        // hash is 1, and 1 ^ 1000003 gives 1000002.
        hash = hash >>> 32 ^ hash;

        return (int) hash ^ 1000003;
    }

    @Override
    public String toString() {
        return "LogResponse{nextRequestWaitMillis=" + this.nextRequestWaitMillis + "}";
    }
}
