/*
 * Static pass-throughs for the scaled hover slop in pixels and for whether menu shortcuts show
 * while a keyboard is present.
 */
package unnamed;

import android.view.ViewConfiguration;

public abstract class ViewConfigurationHelper {
   public static int getHoverSlop(ViewConfiguration configuration) {
      return configuration.getScaledHoverSlop();
   }

   public static boolean shouldShowMenuShortcuts(ViewConfiguration configuration) {
      return configuration.shouldShowMenuShortcutsWhenKeyboardPresent();
   }
}
