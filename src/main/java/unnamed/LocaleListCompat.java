/*
 * Wraps a locale list in the bi0 field impl and picks the wrapper by platform level: from SDK 24 a
 * LocaleList built by yh0.a goes into ci0, and below that the raw Locale array goes into ai0.
 * forLanguageTags splits a comma list and converts each part, with xh0.a from SDK 21 or with
 * parseLanguageTag below that. It then sends the array through the same create path. Equality,
 * hashing and toString all delegate to impl, so they stay consistent with one another.
 */
package unnamed;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    /**
     * Built once at class initialization from zero locales; forLanguageTags returns this shared
     * instance for null or empty input.
     */
    public static final LocaleListCompat EMPTY = create();
    public final bi0 impl;

    public LocaleListCompat(bi0 impl) {
        this.impl = impl;
    }

    public static LocaleListCompat create(Locale... locales) {
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList list = yh0.a(locales);
            return new LocaleListCompat(new ci0(list));
        }
        return new LocaleListCompat(new ai0(locales));
    }

    // Splits the tag on '-' or '_' into language, country and variant
    public static Locale parseLanguageTag(String tag) {
        // A hyphen wins over an underscore: "en-US_x" splits only on '-', giving language "en" and
        // country "US_x". The -1 limit keeps trailing empty parts, so "en-" becomes language "en"
        // with an empty country.
        if (tag.contains("-")) {
            String[] parts = tag.split("-", -1);
            // Parts past the third are dropped, so "a-b-c-d" yields variant "c".
            if (parts.length > 2) {
                return new Locale(parts[0], parts[1], parts[2]);
            }
            if (parts.length > 1) {
                return new Locale(parts[0], parts[1]);
            }
            if (parts.length == 1) {
                return new Locale(parts[0]);
            }
        } else {
            if (!tag.contains("_")) {
                return new Locale(tag);
            }
            String[] parts = tag.split("_", -1);
            if (parts.length > 2) {
                return new Locale(parts[0], parts[1], parts[2]);
            }
            if (parts.length > 1) {
                return new Locale(parts[0], parts[1]);
            }
            if (parts.length == 1) {
                return new Locale(parts[0]);
            }
        }
        e60.n(t.i("Can not parse language tag: [", tag, "]"));
        return null;
    }

    // Builds the list from comma-separated language tags; null or empty gives the empty list
    public static LocaleListCompat forLanguageTags(String tags) {
        if (tags != null && !tags.isEmpty()) {
            String[] parts = tags.split(",", -1);
            int length = parts.length;
            Locale[] locales = new Locale[length];
            for (int i = 0; i < length; i++) {
                locales[i] = Build.VERSION.SDK_INT >= 21 ? xh0.a(parts[i]) : parseLanguageTag(parts[i]);
            }
            return create(locales);
        }
        return EMPTY;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof LocaleListCompat) {
            bi0 otherImpl = ((LocaleListCompat) o).impl;
            if (this.impl.equals(otherImpl)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return impl.hashCode();
    }

    @Override
    public final String toString() {
        return impl.toString();
    }
}
