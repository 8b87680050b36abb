/*
 * Fixes the case numbers GONE 1, INVISIBLE 2, REMOVED 3 and VISIBLE 4 by ordinal; ordinals not
 * listed keep 0.
 */
package unnamed;

// Ordinal lookup table for switches over ViewVisibilityState
public abstract class VisibilityStateMap {
   public static final int[] $SwitchMap$unnamed$ViewVisibilityState = new int[ViewVisibilityState.values().length];

   static {
      // Each assignment has its own try, so a constant missing at runtime leaves only its own slot
      // at 0.
      try {
         $SwitchMap$unnamed$ViewVisibilityState[ViewVisibilityState.GONE.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$unnamed$ViewVisibilityState[ViewVisibilityState.INVISIBLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$unnamed$ViewVisibilityState[ViewVisibilityState.REMOVED.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$unnamed$ViewVisibilityState[ViewVisibilityState.VISIBLE.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
   }
}
