/*
 * A singleton option set whose equality and hash ignore any state: every FlagSet equals every
 * other, and all of them hash the same fixed array of false and null values.
 */
package unnamed;

import java.util.Arrays;

public final class FlagSet implements ClientOptions {
    public static final FlagSet INSTANCE = new FlagSet();

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof FlagSet)) {
            return false;
        } else {
            // Each comparison is between two nulls, so this branch is true for any FlagSet.
            return ObjectUtils.areEqual(null, null) && ObjectUtils.areEqual(null, null) && ObjectUtils.areEqual(null, null) && ObjectUtils.areEqual(null, null) && ObjectUtils.areEqual(null, null);
        }
    }

    @Override
    public int hashCode() {
        final Object[] values = {false, false, null, false, false, null, null, null, null};
        return Arrays.hashCode(values);
    }
}
