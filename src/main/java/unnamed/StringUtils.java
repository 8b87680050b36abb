/*
 * Static text helpers for blank checks, trimming, duration display, URL encoding and binary-digit
 * checks.
 */
package unnamed;

import android.text.TextUtils;

import it.mimedex.iriday.ErrorLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public abstract class StringUtils {

    public static final String TAG = DebugLog.makeLogTag("StringStatics");

    public static boolean isBlank(String string) {
        return (string == null) || (string.trim().length() == 0);
    }

    public static String trimOrNull(String str) {
        // Returns null for null or whitespace-only input, otherwise the trimmed text.
        String strTrimmed = ((str == null) || (str.trim().length() == 0)) ? null : str.trim();
        return strTrimmed;
    }

    /**
     * Formats milliseconds as hours, minutes and seconds, skipping zero parts: 3723000 gives 1h
     * 02m 03s, 3605000 gives 1h 00m 05s, 61000 gives 01m 01s, zero gives -, and a nonzero value
     * under one second gives an empty string.
     */
    public static String formatDuration(long duration) {

        if (duration == 0) return "-";

        StringBuilder s = new StringBuilder();
        if (duration < 0) {
            s.append("-");
            duration = -duration;
        }

        long h = duration / (1000 * 60 * 60);
        // The remainder within the hour fits an int, so casting before the division loses nothing.
        int m = (int) (duration % (1000 * 60 * 60)) / (1000 * 60);
        int secs = (int) (duration % (1000 * 60 * 60)) % (1000 * 60) / (1000);
        if (h != 0) {
            s.append(h);
            s.append("h");
        }
        if (m != 0 || (h != 0 && secs != 0)) {
            if (h != 0) s.append(" ");
            s.append(String.format(Locale.getDefault(), "%02dm", m));
        }
        if (secs != 0) {
            if (h != 0 || m != 0) s.append(" ");
            s.append(String.format(Locale.getDefault(), "%02ds", secs));
        }

        return s.toString();
    }

    public static String urlEncode(String text) {
        String encodedText;
        try {
            // Form-encodes with UTF-8, so a space becomes +; if the encoding is refused the
            // exception is logged and an empty string is returned.
            encodedText = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ErrorLogger.saveException(e, true);
            encodedText = "";
        }
        return encodedText;
    }

    public static boolean isBinaryString(String s) {
        // Null and empty input give false; otherwise every character must be 0 or 1.
        return !TextUtils.isEmpty(s) && s.matches("[01]+");
    }
}
