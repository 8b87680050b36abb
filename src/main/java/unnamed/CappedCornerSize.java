/*
 * Corner size for Material shapes that uses a fixed radius but clamps it to fit the bounds being
 * drawn.
 */
package unnamed;

import android.graphics.RectF;
import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class CappedCornerSize implements CornerSize {

  public final float radius;

  public CappedCornerSize(float radius) {
    this.radius = radius;
  }

  @Override
  public float getCornerSize(RectF bounds) {
    // The largest radius that fits is half the shorter side. For 40 by 100 bounds that is 20, so a
    // radius of 30 yields 20 and a negative radius yields 0.
    float maxCornerRadius = Math.min(bounds.width() / 2, bounds.height() / 2);
    return radius < 0
        ? 0
        : (radius > maxCornerRadius ? maxCornerRadius : radius);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof CappedCornerSize)) {
      return false;
    }

    CappedCornerSize that = (CappedCornerSize) o;
    return radius == that.radius;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {radius});
  }
}
