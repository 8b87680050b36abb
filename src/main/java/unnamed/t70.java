/*
 * Returns the script subtag of the given locale, or an empty string when it has none.
 */
package unnamed;

import java.util.Locale;

public abstract class t70 {

  public static String a(Locale locale) {
    return locale.getScript();
  }
}
