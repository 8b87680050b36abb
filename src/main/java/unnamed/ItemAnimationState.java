/*
 * Holds timing for an item's fade-in and fade-out and turns a timestamp into an alpha value.
 */
package unnamed;

import androidx.core.math.MathUtils;

public final class ItemAnimationState {

    public long  startTime = Long.MIN_VALUE; // inizio effetto animazione.
    public long  endTime   = -1L;            // fine effetto animazione.
    public long  lastTime  = 0L;
    public float rate;
    public int   duration;
    public float offset;
    public float finalAlpha;
    public int   fadeOutDuration;            // durata fade out
    public int   fadeInDuration;             // durata fade in

    /**
     * With the default startTime no time is ever before the start, and with endTime at -1 only the
     * fade-in branch applies until an end is set. Fade-in rises from 0 to 0.5. Fade-out runs from
     * 1 - finalAlpha up to 1; for example, finalAlpha 0.4 at the halfway point gives 0.5*0.4 + 0.6
     * = 0.8.
     */
    public final float alphaAt(long time) {

        // prima dell'inizio
        if (time < this.startTime) {
            return 0.0F;
        } else if (this.endTime >= 0L && time >= this.endTime) {
            // fade-out progress 0=inizio 1=fine
            float x = MathUtils.clamp((float) (time - this.endTime) / this.fadeOutDuration, 0.0F, 1.0F);
            return x * finalAlpha + (1.0f - finalAlpha);
        } else {
            // fade-in
            float x = MathUtils.clamp((float) (time - this.startTime) / this.fadeInDuration, 0.0f, 1.0f);
            return x * 0.5F;
        }
    }
}
