/*
 * Tints surface-coloured backgrounds by elevation. The constructor reads the overlay switch, the
 * overlay, accent and surface colours from theme attributes, and the screen density;
 * compositeOverlay then uses them to blend an overlay whose strength grows with elevation.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import it.mimedex.iriday.mes.R;

public final class ElevationOverlayHelper {

    public static final int ELEVATION_ALPHA_BASE = (int) Math.round(5.1d);

    public final boolean overlayEnabled;
    public final int overlayColor;
    public final int accentColor;
    public final int surfaceColor;
    public final float density;

    public ElevationOverlayHelper(Context context) {
        this.overlayEnabled = ClassHolder.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor = FontCallback.resolveColor(context, R.attr.elevationOverlayColor, 0);
        this.accentColor = FontCallback.resolveColor(context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor = FontCallback.resolveColor(context, R.attr.colorSurface, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public int compositeOverlay(int backgroundColor, float elevation) {
        float overlayAlpha;
        // Only an opaque copy of the colour is compared, so a translucent surface colour still
        // qualifies; any other colour, or a disabled overlay, is returned unchanged.
        if (this.overlayEnabled && ColorHelper.withAlpha(backgroundColor, 255) == this.surfaceColor) {
            if (this.density <= 0.0f || elevation <= 0.0f) {
                overlayAlpha = 0;
            } else {
                float elevationLevel = elevation / this.density;
                // For elevation 8 at density 2 the level is 4, and log1p(4) is about 1.61, so the
                // alpha is (1.61*4.5+2)/100, about 0.092.
                overlayAlpha = ((((float) Math.log1p(elevationLevel)) * 4.5f) + 2.0f) / 100.0f;
            }
            float clampedAlpha = Math.min(overlayAlpha, 1.0f);
            int alpha = Color.alpha(backgroundColor);
            backgroundColor = ColorHelper.withAlpha(backgroundColor, 255);
            int compositeSurface = FontCallback.layerColor(clampedAlpha, backgroundColor, this.overlayColor);
            if (clampedAlpha > 0.0f && this.accentColor != 0) {
                compositeSurface = ColorHelper.compositeColors(ColorHelper.withAlpha(this.accentColor, ELEVATION_ALPHA_BASE), compositeSurface);
            }

            // Blending is done on the opaque colour, and the caller's original alpha is put back
            // afterwards.
            return ColorHelper.withAlpha(compositeSurface, alpha);
        }

        return backgroundColor;
    }
}
