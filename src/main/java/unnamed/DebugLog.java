/*
 * Logging helpers that build Android log tags with a fixed prefix, capped at 23 characters, and
 * format epoch milliseconds as a date-time string in the default locale.
 */
package unnamed;

import android.util.Log;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class DebugLog {
   public static final int DEFAULT_FLAG;

   static {
      DEFAULT_FLAG = 0;
      makeLogTag("DebugStatics");
   }

   public static String makeLogTag(String name) {
      String tag = "MES - ".concat(name);
      // A 20-character name gives a 26-character tag, which logs a warning and is cut to its first
      // 23 characters.
      if (tag.length() > 23) {
         Log.w("MES", "Log TAG \"" + tag + "\" troncato a 23 caratteri.");
         tag = tag.substring(0, 23);
      }

      return tag;
   }

   /**
    * Styles are DateFormat constants; a null millis throws NullPointerException on unboxing.
    */
   public static String formatDateTime(Long millis, int dateStyle, int timeStyle) {
      DateFormat format = DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.getDefault());
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(millis);
      return format.format(calendar.getTime());
   }
}
