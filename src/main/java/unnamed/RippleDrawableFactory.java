/*
 * Builds a ripple drawable whose ripple is limited to an oval. A white oval, inset by radius on
 * every side, serves as the mask. The ripple color comes from the theme's colorControlHighlight,
 * and the ripple has no content layer.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;

import it.mimedex.iriday.mes.R;

/**
 * Builds circular ripple drawables.
 */
public abstract class RippleDrawableFactory {

    public static Drawable createRippleDrawable(Context context, int radius) {
        return buildRippleBackground(context, radius);
    }

    private static Drawable buildRippleBackground(Context context, int radius) {
        // Build background
        GradientDrawable maskDrawable = new GradientDrawable();
        // Only the mask's alpha matters, so opaque white makes the whole oval count.
        maskDrawable.setColor(0xFFFFFFFF); // White color will be used as mask

        maskDrawable.setShape(GradientDrawable.OVAL); // Now it's a rounded GradientDrawable with white color

        // radius is used as the inset on all four sides. For example, a 48px view with radius 8
        // gets an oval 32px across.
        InsetDrawable backgroundDrawable = new InsetDrawable(maskDrawable, radius, radius, radius, radius);

        // Fully transparent, used as the fallback ripple color.
        ColorStateList normalColor = ColorStateList.valueOf(0x00000000);

        ColorStateList pressedColor = null;

        TypedValue pressedAttr = com.google.android.material.resources.MaterialAttributes.resolve(context, R.attr.colorControlHighlight);

        if (pressedAttr != null) {
            // A nonzero resourceId means the attribute points to a color resource or selector;
            // otherwise data holds the color value inline.
            if (pressedAttr.resourceId != 0) {
                pressedColor = androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, pressedAttr.resourceId);
            } else {
                pressedColor = ColorStateList.valueOf(pressedAttr.data);
            }
        }

        // If the attribute cannot be resolved, the ripple falls back to transparent and shows
        // nothing.
        if (pressedColor == null) {
            pressedColor = normalColor;
        }

        // Arguments are color, content and mask. With null content, the inset oval only limits
        // where the ripple draws.
        Drawable rippleDrawable = new RippleDrawable(pressedColor, null, backgroundDrawable);

        return rippleDrawable;
    }
}
