/*
 * Reads text styling attributes from a style resource once, in the constructor, then turns them
 * into a Typeface and applies font, style, size, color and shadow to a TextPaint. applyToPaint
 * calls applyFontToPaint, which either loads the font resource synchronously through loadTypeface
 * or applies an interim typeface from resolveTypeface and starts loadTypefaceAsync. The typeface
 * and fontLoaded fields are shared by these paths: whichever step first resolves a typeface caches
 * it, and fontLoaded makes loadTypeface return that cached value. Results of an asynchronous load
 * reach an AppSettings callback rather than a return value.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

public final class TextAppearance {
    public float textSize;
    public ColorStateList textColor;

    public final int textStyle;
    public final int typefaceIndex;
    public final int fontResId;
    public final String fontFamily;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;

    public final boolean hasLetterSpacing;
    public final float letterSpacing;

    /**
     * Stays null until resolveTypeface or loadTypeface fills it; once it is set, resolveTypeface
     * keeps it as it is.
     */
    public Typeface typeface;

    /**
     * Set after a synchronous load, when there is no font resource, or when an asynchronous start
     * fails; after that, loadTypeface returns the cached typeface.
     */
    public boolean fontLoaded = false;

    /**
     * Loads the text appearance from a style resource.
     *
     * @param context Context
     * @param id Style resource id
     */
    public TextAppearance(Context context, int id) {
        TypedArray typedArray = context.obtainStyledAttributes(id, StyleableAttrs.TEXT_APPEARANCE);
        // Missing attributes fall back to the defaults given in these reads: size 0, style 0, and
        // typeface index 1, which resolveTypeface maps to sans serif.
        textSize = typedArray.getDimension(0, 0);
        textColor = AppSettings.getColorStateList(context, typedArray, 3);
        AppSettings.getColorStateList(context, typedArray, 4);
        AppSettings.getColorStateList(context, typedArray, 5);
        textStyle = typedArray.getInt(2, 0);
        typefaceIndex = typedArray.getInt(1, 1);
        // Index 12 is preferred; index 10 is used when it has no value.
        int fontFamilyId = 12;
        if (!typedArray.hasValue(12)) {
            fontFamilyId = 10;
        }
        // The resource id and the family string both come from the chosen index; an id of 0 later
        // turns off font resource loading in hasFontResource and loadTypefaceAsync.
        fontResId = typedArray.getResourceId(fontFamilyId, 0);
        fontFamily = typedArray.getString(fontFamilyId);
        typedArray.getBoolean(14, false);
        shadowColor = AppSettings.getColorStateList(context, typedArray, 6);
        shadowDx = typedArray.getFloat(7, 0);
        shadowDy = typedArray.getFloat(8, 0);
        shadowRadius = typedArray.getFloat(9, 0);
        // The array is recycled before the second one is obtained, so no reads from typedArray are
        // valid after this point.
        typedArray.recycle();
        // Letter spacing is read only on API 21 and later, matching the check in
        // applyTypefaceToPaint; older versions report no spacing.
        if (Build.VERSION.SDK_INT >= 21) {
            TypedArray typedArray_L = context.obtainStyledAttributes(id, StyleableAttrs.LETTER_SPACING_APPEARANCE);
            hasLetterSpacing = typedArray_L.hasValue(0);
            letterSpacing = typedArray_L.getFloat(0, 0);
            typedArray_L.recycle();
        }
        else {
            hasLetterSpacing = false;
            letterSpacing = 0;
        }
    }

    public void resolveTypeface() {
        Typeface myTypeface = typeface;
        // A typeface that is already set is kept; otherwise the family name is tried first, with
        // textStyle applied.
        if (myTypeface == null && fontFamily != null) {
            myTypeface = Typeface.create(fontFamily, textStyle);
            typeface = myTypeface;
        }
        // This is the generic fallback, and the chosen base family is then restyled; for example,
        // index 2 with textStyle BOLD gives a bold serif.
        if (myTypeface == null) {
            switch (typefaceIndex) {
                case 1:
                    typeface = Typeface.SANS_SERIF;
                    break;

                case 2:
                    typeface = Typeface.SERIF;
                    break;

                case 3:
                    typeface = Typeface.MONOSPACE;
                    break;

                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    public Typeface loadTypeface(Context context) {
        if (fontLoaded) {
            return typeface;
        }
        // A restricted context skips the font resource and goes straight to the fallback below.
        if (!context.isRestricted()) {
            try {
                Typeface myTypeface = FontResources.getFont (context, fontResId);
                // The value is assigned even when null, so a failed lookup clears any earlier
                // typeface and resolveTypeface rebuilds it from the family name or the index.
                typeface = myTypeface;
                if (myTypeface != null) {
                    typeface = Typeface.create (typeface, textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
                // Ignored; falls back to the default typeface below.
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            }
        }
        // This fills typeface only if it is still null, so a loaded font resource wins over the
        // fallbacks.
        resolveTypeface();
        fontLoaded = true;
        return typeface;
    }


    public void loadTypefaceAsync(Context context, AppSettings myAppSettings) {

        // A synchronous result is tried first; otherwise an interim typeface comes from the family
        // name or the index, so the caller has something to use while the resource loads.
        if (hasFontResource(context)) {
            loadTypeface (context);
        } else {
            resolveTypeface();
        }

        int fontResId = this.fontResId;
        // With no font resource there is nothing to fetch, so the interim typeface is final.
        if (fontResId == 0) {
            fontLoaded = true;
        }

        if (fontLoaded) {
            // Reports success right away and skips the asynchronous load.
            myAppSettings.onFontRetrieved (typeface, true);
            return;
        }

        try {
            // The callback ties the load result back to this instance and the given settings
            // object.
            FontCallback fontCallback = new TextAppearanceFontCallback(this, myAppSettings);
            if (context.isRestricted()) {
                // A restricted context fails at once through the callback instead of calling
                // loadFont.
                fontCallback.notifyFailure (-4);
                return;
            }
            FontResources.loadFont (
                context,
                fontResId,
                new TypedValue(),
                Typeface.NORMAL,
                fontCallback,
                false,
                false);
        } catch (Resources.NotFoundException e) {
            // fontLoaded is set on both failure paths, so later loadTypeface calls return the
            // interim typeface instead of trying again.
            fontLoaded = true;
            myAppSettings.onFontRetrievalFailed (1);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            fontLoaded = true;
            myAppSettings.onFontRetrievalFailed (-3);
        }
    }

    /** @return whether the font resource resolves to a typeface right away. */
    public boolean hasFontResource(Context context) {
        Typeface fontTypeface = null;
        // loadFont is called with no callback, so only an immediately available typeface counts; a
        // zero id or a restricted context gives false without calling loadFont.
        if (fontResId != 0 && !context.isRestricted()) {
            fontTypeface = FontResources.loadFont (context, fontResId, new TypedValue(), Typeface.NORMAL, null, false, true);
        }
        return fontTypeface != null;
    }

    public void applyToPaint(Context context, TextPaint textPaint, AppSettings myAppSettings) {

        applyFontToPaint(context, textPaint, myAppSettings);

        // Each color is picked for the paint's current drawable state, falling back to the list's
        // default; with no list, the text is black and the shadow is transparent.
        int textColorL = textColor != null ? textColor.getColorForState(textPaint.drawableState, textColor.getDefaultColor()) : Color.BLACK;
        textPaint.setColor(textColorL);

        int shadowColorL = shadowColor != null ? shadowColor.getColorForState(textPaint.drawableState, shadowColor.getDefaultColor()) : Color.TRANSPARENT;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorL);
    }

    public void applyFontToPaint(Context context, TextPaint textPaint, AppSettings myAppSettings) {
        // A synchronously available font is applied once; otherwise the interim typeface is
        // applied now, and loadTypefaceAsync may deliver a replacement through
        // ThemedTypefaceCallback, which holds this paint and context.
        if (hasFontResource(context)) {
            Typeface typeface = loadTypeface(context);
            applyTypefaceToPaint(context, textPaint, typeface);
            return;
        }
        resolveTypeface();
        applyTypefaceToPaint(context, textPaint, typeface);
        ThemedTypefaceCallback callback = new ThemedTypefaceCallback(this, context, textPaint, myAppSettings);
        loadTypefaceAsync(context, callback);
    }

    /** Apply font, style (including emulation), and size to <code>textPaint</code>. */
    public void applyTypefaceToPaint(Context context, TextPaint textPaint, Typeface typeface) {
        Configuration config = context.getResources().getConfiguration();
        // A null result from the adjuster keeps the typeface that was passed in.
        Typeface updateTypeface = TypefaceAdjuster.adjustForConfiguration(config, typeface);
        if (updateTypeface != null) {
            typeface = updateTypeface;
        }
        textPaint.setTypeface(typeface);

        // Implementation detail: If the requested style is not supported by the Typeface, we set the
        // FakeBoldText and TextSkewX to emulate them.
        int requestedStyle = textStyle & ~typeface.getStyle();
        // Only style bits the typeface lacks are emulated: textStyle BOLD|ITALIC on a bold-only
        // typeface leaves ITALIC, which gives no fake bold and a skew of -0.25.
        textPaint.setFakeBoldText((requestedStyle & Typeface.BOLD) != 0);
        textPaint.setTextSkewX((requestedStyle & Typeface.ITALIC) != 0 ? -0.25f : 0);

        textPaint.setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= 21 && hasLetterSpacing) {
            textPaint.setLetterSpacing(letterSpacing);
        }
    }

}
