/*
 * Finds the script subtag of a locale, filling in likely subtags first, by a different route for
 * each range of Android API levels. The static block looks up ICU methods by reflection only for
 * levels below 24. getLocaleScript picks the branch that matches the same level thresholds.
 */
package unnamed;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public abstract class IcuLocaleCompat {
    public static Method getScriptMethod;
    public static Method addLikelySubtagsMethod;

    static {
        // Below 21 both methods take locale strings; a failed lookup leaves both null, which
        // getLocaleScript treats as unavailable.
        if (Build.VERSION.SDK_INT < 21) {
            try {
                Class<?> icuClass = Class.forName("libcore.icu.ICU");
                getScriptMethod = icuClass.getMethod("getScript", String.class);
                addLikelySubtagsMethod = icuClass.getMethod("addLikelySubtags", String.class);
            } catch (Exception e) {
                getScriptMethod = null;
                addLikelySubtagsMethod = null;
                Log.w("ICUCompat", e);
            }
        } else if (Build.VERSION.SDK_INT < 24) {
            try {
                Class<?> icuClass = Class.forName("libcore.icu.ICU");
                // From 21 to 23 only the Locale-based addLikelySubtags is needed, and a failed
                // lookup aborts class initialisation.
                addLikelySubtagsMethod = icuClass.getMethod("addLikelySubtags", Locale.class);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static String getLocaleScript(final Locale locale) {
        if (Build.VERSION.SDK_INT >= 24) {
            return LocaleApi24Helper.getScript(
                    LocaleApi24Helper.addLikelySubtags(
                            LocaleApi24Helper.forLocale(locale)));
        } else if (Build.VERSION.SDK_INT >= 21) {
            try {
                // The reflective call passes no receiver because the ICU method is static.
                return LocaleApi21Helper.getScript((Locale) addLikelySubtagsMethod.invoke(null, locale));
            } catch (InvocationTargetException e) {
                Log.w("ICUCompat", e);
            } catch (IllegalAccessException e) {
                Log.w("ICUCompat", e);
            }
            // If expansion fails, the script of the unexpanded locale is returned instead.
            return LocaleApi21Helper.getScript(locale);
        } else {
            // Below 21 the locale string, such as en_US, is expanded when possible and kept
            // unexpanded otherwise.
            String localeWithSubtags = locale.toString();
            if (addLikelySubtagsMethod != null) {
                try {
                    localeWithSubtags = (String) addLikelySubtagsMethod.invoke(null, localeWithSubtags);
                } catch (IllegalAccessException e) {
                    Log.w("ICUCompat", e);
                } catch (InvocationTargetException e) {
                    Log.w("ICUCompat", e);
                }
            }
            if (localeWithSubtags != null) {
                try {
                    if (getScriptMethod != null) {
                        return (String) getScriptMethod.invoke(null, localeWithSubtags);
                    }
                } catch (IllegalAccessException e) {
                    Log.w("ICUCompat", e);
                } catch (InvocationTargetException e) {
                    Log.w("ICUCompat", e);
                }
            }
            // Null is returned when getScript was not found or its call failed.
            return null;
        }
    }
}
