/*
 * Maps each ViewMode ordinal to a case number; only NORMAL gets 1 and the others stay 0.
 */
package unnamed;

public abstract class ViewModeSwitchMap {

  public static final int[] ORDINALS = new int[ViewMode.values().length];

  static {
    try {
      ORDINALS[ViewMode.NORMAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
  }

}
