/*
 * Holds a mode and a carousel layout manager and derives an offset from them. Mode 0 yields 0; any
 * other mode yields the manager's field n when its E0() returns true, else 0.
 */
package unnamed;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselScrollState {
    public final int inverseMode;
    public int mode;
    public CarouselLayoutManager layoutManager;

    public CarouselScrollState(CarouselLayoutManager carouselLayoutManager, int i) {
        // inverseMode is 0 when the given mode is 1, and 1 for any other mode.
        this(i == 1 ? 0 : 1);
        this.mode = i;
        this.layoutManager = carouselLayoutManager;
    }

    public final int computeOffset() {
        switch (this.mode) {
            case 0:
                return 0;
            default:
                CarouselLayoutManager carouselLayoutManager = this.layoutManager;
                return carouselLayoutManager.E0() ? carouselLayoutManager.n : 0;
        }
    }

    /**
     * Used alone, this constructor leaves mode 0 and layoutManager null, which computeOffset
     * handles by returning 0 before touching the manager.
     */
    public CarouselScrollState(int inverseMode) {
        this.inverseMode = inverseMode;
    }
}
