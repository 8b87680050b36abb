/*
 * Computes a corner size by adding a fixed offset to another CornerSize's result, clamped at zero.
 */
package unnamed;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class OffsetCornerSize implements CornerSize {
    public final CornerSize cornerSize;
    public final float offset;

    /**
     * Nested offsets are folded into one, so an offset of 2 wrapped around an offset of 3 around a
     * base stores that base with offset 5. Equals and hashCode therefore compare the flattened
     * form.
     */
    public OffsetCornerSize(float offset, CornerSize other) {
        // Flatten nested offsets into a single one
        while (other instanceof OffsetCornerSize) {
            offset += ((OffsetCornerSize) other).offset;
            other = ((OffsetCornerSize) other).cornerSize;
        }
        this.cornerSize = other;
        this.offset = offset;
    }

    @Override
    public final float getCornerSize(final RectF rectF) {
        // Negative sums clamp to zero: base 4 with offset -6 gives 0.
        return Math.max(0.0f, this.cornerSize.getCornerSize(rectF) + this.offset);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o)
            return true;
        if (!(o instanceof OffsetCornerSize))
            return false;
        final OffsetCornerSize that = (OffsetCornerSize)o;
        return this.cornerSize.equals(that.cornerSize) && this.offset == that.offset;
    }

    @Override
    public final int hashCode() {
        final Float value = this.offset;
        return Arrays.hashCode(new Object[] { this.cornerSize, value });
    }
}
