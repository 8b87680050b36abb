/*
 * Decorates a font-loading callback. When a typeface loads, it is first applied to the stored
 * TextPaint through the TextStyleSpec, then the delegate is told; failures pass to the delegate
 * unchanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class ThemedTypefaceCallback extends AppSettings {
    public final Context context;
    public final AppSettings delegate;
    public final TextStyleSpec fontApplier;
    public final TextPaint paint;

    public ThemedTypefaceCallback(TextStyleSpec textStyleSpec, Context context, TextPaint textPaint, AppSettings appSettings) {
        this.fontApplier = textStyleSpec;
        this.context = context;
        this.paint = textPaint;
        this.delegate = appSettings;
    }

    @Override // unnamed.AppSettings
    public final void onFontFailed(int i) {
        this.delegate.onFontFailed(i);
    }

    @Override // unnamed.AppSettings
    public final void onFontLoaded(Typeface typeface, boolean z) {
        // Applying before forwarding means the delegate sees a paint that already uses the new
        // typeface.
        this.fontApplier.applyTypeface(this.context, this.paint, typeface);
        this.delegate.onFontLoaded(typeface, z);
    }
}
