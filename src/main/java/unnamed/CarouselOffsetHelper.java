/*
 * Reports a carousel scroll offset: type 0 always gives 0, and any other type asks the wrapped
 * layout manager.
 */
package unnamed;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselOffsetHelper {
  public final boolean staticPeek;
  public byte type;
  public CarouselLayoutManager mainLayoutManager;

  public CarouselOffsetHelper(final CarouselLayoutManager caroulini, byte type) {
    // Type 1 makes staticPeek false; any other type makes it true.
    this(type == 1 ? 0 : 1);
    this.type = type;
    this.mainLayoutManager = caroulini;
  }

  public final int getScrollOffset() {
    byte type = this.type;

    switch (type) {
      case 0:
        return 0;

      default:
        CarouselLayoutManager lm = this.mainLayoutManager;
        return lm.G0() ? lm.n : 0;
    }
  }

  /**
   * Leaves type at 0 and mainLayoutManager null, so getScrollOffset returns 0 and never touches
   * the manager.
   */
  public CarouselOffsetHelper(int staticPeek) {
    this.staticPeek = staticPeek != 0;
  }
}
