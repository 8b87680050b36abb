/*
 * Font-load callback that clears a FontRequest's loading flag once loading ends for the typeface
 * that request is waiting on, whether the load failed or succeeded.
 */
package unnamed;

import android.graphics.Typeface;

public final class FontApplyCallback2 extends AppSettings {
    /**
     * While true, both callbacks return without touching the holder.
     */
    public boolean suppressed;
    public final Typeface typeface;
    public final HolderContext owner;

    public FontApplyCallback2(HolderContext owner, Typeface typeface) {
        this.typeface = typeface;
        this.owner = owner;
    }

    @Override
    public final void onFontFailed(final int reason) {
        // On failure the typeface given at construction is matched, on success the delivered one;
        // owner.holder must be a FontRequest or the cast throws ClassCastException.
        if (!this.suppressed) {
            final FontRequest holder = (FontRequest) this.owner.holder;
            if (holder.matches(this.typeface)) {
                holder.setLoading(false);
            }
        }
    }

    @Override
    public final void onFontLoaded(final Typeface typeface, final boolean b) {
        if (!this.suppressed) {
            final FontRequest holder = (FontRequest) this.owner.holder;
            if (holder.matches(typeface)) {
                holder.setLoading(false);
            }
        }
    }
}
