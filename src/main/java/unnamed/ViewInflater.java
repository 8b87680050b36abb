package unnamed;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small shared helpers: row inflation, building texts and SQL fragments piece by piece, and
 * uris with one more query parameter.
 */
public abstract class ViewInflater {
    // Read by callers only to load this class.
    public static int mode;

    public static View inflate(ViewGroup viewGroup, int layoutId, ViewGroup parent, boolean attachToRoot) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, parent, attachToRoot);
    }

    /**
     * Joins the parts in order. A StringBuilder given first is appended to (and so changed).
     */
    public static String concat(Object first, Object... rest) {
        StringBuilder sb = first instanceof StringBuilder ? (StringBuilder) first : new StringBuilder(String.valueOf(first));
        for (Object part : rest) {
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Note the order: gives text + first + text2 + second.
     */
    public static String concatWithTwoInts(String text, int first, int second, String text2) {
        return new StringBuilder(text).append(first).append(text2).append(second).toString();
    }

    public static StringBuilder startBuilder(String text, String text2) {
        return new StringBuilder(text).append(text2);
    }

    public static Uri appendQueryParameter(Uri uri, String key, String value) {
        return uri.buildUpon().appendQueryParameter(key, value).build();
    }
}
