package unnamed;

import android.graphics.Color;

public abstract class ColorUtils {

  /** Alpha value of a fully opaque color. */
  public static final int OPAQUE = 255;

  public static final ThreadLocal<double[]> threadLocalCache = new ThreadLocal<>();

  /**
   * Converts XYZ color to ARGB.
   *
   * @param x X component value [0...95.047)
   * @param y Y component value [0...100)
   * @param z Z component value [0...108.883)
   * @return int containing the  color
   */
  public static int xyzToColor(double x, double y, double z) {
    // Linear XYZ to sRGB matrix; inputs are on a 0 to 100 scale, hence the division.
    double r = (3.2406 * x - 1.5372 * y - 0.4986 * z) / 100;
    double g = (-0.9689 * x + 1.8758 * y + 0.0415 * z) / 100;
    double b = (0.0557 * x - 0.2040 * y + 1.0570 * z) / 100;

    // sRGB gamma: linear below 0.0031308, power curve above.
    r = r > 0.0031308 ? 1.055 * Math.pow(r, 1 / 2.4) - 0.055 : 12.92 * r;
    g = g > 0.0031308 ? 1.055 * Math.pow(g, 1 / 2.4) - 0.055 : 12.92 * g;
    b = b > 0.0031308 ? 1.055 * Math.pow(b, 1 / 2.4) - 0.055 : 12.92 * b;

    int red = (int)Math.round(r * 255);
    // Out-of-gamut values are clamped to 0..255; example, -3 becomes 0 and 270 becomes 255.
    red = red < 0 ? 0 : Math.min(red, 255);
    int green = (int)Math.round(g * 255);
    green = green < 0 ? 0 : Math.min(green, 255);
    int blue = (int)Math.round(b * 255);
    blue = blue < 0 ? 0 : Math.min(blue, 255);

    return Color.rgb(red, green, blue);
  }
  /**
   * Composites two potentially translucent colors over each other and returns the result.
   *
   * <p>If the source color (the overlay color) is fully opaque, the output color is that of the
   * source color.
   */
  public static int compositeColors(int foreground, int background) {
    int bgAlpha = Color.alpha(background);
    int fgAlpha = Color.alpha(foreground);
    // Combined alpha in integers: fg 128 over bg 255 gives 255 - 127 * 0 / 255 = 255.
    int a = OPAQUE - (OPAQUE - fgAlpha) * (OPAQUE - bgAlpha) / OPAQUE;

    int r = compositeComponent(Color.red(foreground), fgAlpha, Color.red(background), bgAlpha, a);
    int g =
        compositeComponent(Color.green(foreground), fgAlpha, Color.green(background), bgAlpha, a);
    int b = compositeComponent(Color.blue(foreground), fgAlpha, Color.blue(background), bgAlpha, a);

    return Color.argb(a, r, g, b);
  }

  public static int compositeComponent(int fgC, int fgA, int bgC, int bgA, int a) {
    if (a == 0) {
      // Return early, prevent divide by zero error
      return 0;
    }
    // Alpha-weighted mix of both channels, normalized by the result alpha.
    return (OPAQUE * fgC * fgA + bgC * bgA * (OPAQUE - fgA)) / (a * OPAQUE);
  }

  /**
   * Returns a constructed color based on color with the specified alpha value.
   *
   * @param alpha alpha must be in [0...255] range
   * @param color color to set alpha to
   * @return a color with the specified alpha value, or 0 if alpha is out of range
   */
  public static int withAlpha(int color, int alpha) {
    // Out-of-range alpha is reported and returns 0 (transparent black) instead of throwing.
    if (alpha < 0 || alpha > 255) {
      CompletionCallback.reportError("alpha must be between 0 and 255.");
      return 0;
    }
    // Keeps RGB and replaces the top byte; example, alpha 0x80 on 0xFF112233 gives 0x80112233.
    return (color & 0x00ffffff) | (alpha << 24);
  }
}
