/*
 * Locale helpers that parse a BCP 47 tag and decide whether two locales count as equivalent.
 * Equivalence requires the same language and rejects the pseudo-locales. It then compares the
 * likely script, falling back to the country when no script is known.
 */
package unnamed;

import java.util.Locale;

public abstract class LocaleUtils {
    public static final Locale[] PSEUDO_LOCALES = {new Locale("en", "XA"), new Locale("ar", "XB")};

    public static Locale localeFromTag(String str) {
        return Locale.forLanguageTag(str);
    }

    public static boolean isEquivalentLocale(Locale locale, Locale locale2) {
        if (locale.equals(locale2)) {
            return true;
        }
        if (!locale.getLanguage().equals(locale2.getLanguage())) {
            return false;
        }
        // A pseudo-locale is equivalent only to itself, through the equals check above, and this
        // is checked on either side.
        Locale[] localeArr = PSEUDO_LOCALES;
        for (Locale locale3 : localeArr) {
            if (locale3.equals(locale)) {
                return false;
            }
        }
        for (Locale locale4 : localeArr) {
            if (locale4.equals(locale2)) {
                return false;
            }
        }
        String localeScript = androidx.core.text.ICUCompat.maximizeAndGetScript(locale);
        // When there is no script and the first locale has no country, it matches any country of
        // the second. Otherwise the two countries must be equal.
        if (localeScript.isEmpty()) {
            String country = locale.getCountry();
            return country.isEmpty() || country.equals(locale2.getCountry());
        }
        // When both locales resolve to the same script, country differences are ignored.
        return localeScript.equals(androidx.core.text.ICUCompat.maximizeAndGetScript(locale2));
    }
}
