/*
 * Creates paints, a path and black tones at three opacities, plus static color and stop arrays
 * shared by all instances.
 */
package unnamed;

import android.graphics.Color;
import androidx.core.graphics.ColorUtils;
import android.graphics.Paint;
import android.graphics.Path;

public final class ShapeAppearance {

  /**
   * The color arrays are static, so every instance sees the same arrays; they start filled with
   * zeros.
   */
  public static final int[] threeStopColors = new int[3];

  public static final float[] threeStopPositions = new float[] {0f, .5f, 1f};

  public static final int[] fourStopColors = new int[4];

  /**
   * The first two stops both sit at 0, so the first color spans no distance before the second
   * begins.
   */
  public static final float[] fourStopPositions = new float[] {0f, 0f, 0.5f, 1f};

  public final Path path = new Path();

  public final Paint transparentPaint;

  public final Paint shadowPaint;

  public final int ambientAlpha;

  public final int keyAlpha;

  public final int spotAlpha;

  public final Paint blurPaint;

  public final Paint blurPaintCopy;

  public ShapeAppearance() {
    transparentPaint = new Paint();

    shadowPaint = new Paint();

    // Despite their names, these three fields hold full ARGB colors: black with alpha 68, 20 and
    // 0.
    ambientAlpha = ColorUtils.setAlphaComponent(Color.BLACK, 68);
    keyAlpha = ColorUtils.setAlphaComponent(Color.BLACK, 20);
    spotAlpha = ColorUtils.setAlphaComponent(Color.BLACK, 0);

    shadowPaint.setColor(ambientAlpha);
    transparentPaint.setColor(Color.TRANSPARENT);

    blurPaint = new Paint(Paint.DITHER_FLAG);
    blurPaint.setStyle(Paint.Style.FILL);
    // The copy takes blurPaint's dither flag and fill style as they are set at this point.
    blurPaintCopy = new Paint(blurPaint);
  }

}
