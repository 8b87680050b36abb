/*
 * Gives each AnchorType ordinal a fixed case number, from LEFT 1 through BOTTOM 5, so the numbers
 * do not depend on declaration order; ordinals not listed keep 0.
 */
package unnamed;

// Ordinal lookup table for switches over AnchorType
public abstract class AlignmentSwitchMap {
   public static final int[] $SwitchMap$unnamed$AnchorType = new int[AnchorType.values().length];

   static {
      // Each assignment has its own try, so a constant missing at runtime leaves only its own slot
      // at 0.
      try {
         $SwitchMap$unnamed$AnchorType[AnchorType.LEFT.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$unnamed$AnchorType[AnchorType.RIGHT.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$unnamed$AnchorType[AnchorType.TOP.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$unnamed$AnchorType[AnchorType.BASELINE.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$unnamed$AnchorType[AnchorType.BOTTOM.ordinal()] = 5;
      } catch (NoSuchFieldError e) {}
   }
}
