/*
 * Resolves colours from the theme of a Context. Each lookup puts the attribute into the shared
 * one-element tempStateArray, reads index 0 of the resulting TypedArray, and recycles it in a
 * finally block. The disabled colour is taken from a stateful ColorStateList when there is one;
 * otherwise it is computed from the plain colour and the theme's disabledAlpha.
 * checkAppCompatTheme logs an error when the AppCompat styleables lack a value at index 117.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

public abstract class ThemeUtils {

    public static final int[] tempStateArray = new int[1];
    /**
     * One reusable TypedValue per thread, created on first use, for reading disabledAlpha.
     */
    public static final ThreadLocal typedValueCache = new ThreadLocal();
    public static final int[] disabledStateSet = {-android.R.attr.state_enabled};
    public static final int[] focusedStateSet = {android.R.attr.state_focused};
    public static final int[] pressedStateSet = {android.R.attr.state_pressed};
    public static final int[] checkedStateSet = {android.R.attr.state_checked};
    public static final int[] emptyStateSet = new int[0];

    public static int getDisabledThemeColor(Context context, int unAlphaedThemeAttr) {
        int alpha;
        ColorStateList androidColor = getThemeColorStateList(context, unAlphaedThemeAttr);
        // A stateful list already has a disabled colour; its default colour is used if no state
        // matches.
        if (androidColor != null && androidColor.isStateful()) {
            return androidColor.getColorForState(disabledStateSet, androidColor.getDefaultColor());
        }
        ThreadLocal threadLocal = typedValueCache;
        TypedValue tv = (TypedValue) threadLocal.get();
        if (tv == null) {
            tv = new TypedValue();
            threadLocal.set(tv);
        }
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, tv, true);
        float disabledAlpha = tv.getFloat();
        int baseColor = getThemeColor(context, unAlphaedThemeAttr);
        // Example: a base alpha of 255 and a disabledAlpha of 0.5 give round(127.5) = 128 as the
        // new alpha.
        alpha = Math.round(((((float) Color.alpha(baseColor)) * 100.0f) / 100.0f) * disabledAlpha);
        return ColorHelper.withAlpha(baseColor, alpha);
    }

    public static int getThemeColor(Context context, int unAlphaedThemeAttr) {
        int[] iArr = tempStateArray;
        iArr[0] = unAlphaedThemeAttr;
        TypedArray a = context.obtainStyledAttributes(null, iArr);
        try {
            // An attribute without a colour value yields 0.
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    public static ColorStateList getThemeColorStateList(Context context, int unAlphaedThemeAttr) {
        ColorStateList m;
        int[] iArr = tempStateArray;
        iArr[0] = unAlphaedThemeAttr;
        TypedArray a = context.obtainStyledAttributes(null, iArr);
        try {
            if (a.hasValue(0)) {
                int resourceId = a.getResourceId(0, 0);
                // A resource reference is loaded through ContextCompat first. If that yields
                // nothing, the TypedArray's own list is returned, which is null when the attribute
                // is unset.
                if (resourceId != 0 && (m = ContextCompat.getColorStateList(context, resourceId)) != null) {
                    return m;
                }
            }
            return a.getColorStateList(0);
        } finally {
            a.recycle();
        }
    }

    public static void checkAppCompatTheme(View view, Context context) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(ThemeStyleables.appCompatStyleables);
        try {
            // A missing value only logs an error; nothing is thrown.
            if (!obtainStyledAttributes.hasValue(117)) {
                StringBuilder sb = new StringBuilder();
                sb.append("View ");
                sb.append(view.getClass());
                sb.append(" is an AppCompat widget that can only be used with a Theme.AppCompat theme (or descendant).");
                Log.e("ThemeUtils", sb.toString());
            }
        } finally {
            obtainStyledAttributes.recycle();
        }
    }
}
