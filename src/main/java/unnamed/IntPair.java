/*
 * Immutable value that holds two ints and is compared and hashed by both fields, so it can serve
 * as a map or set key.
 */
package unnamed;

import java.util.Objects;

/**
 * A pair of integers
 */
public final class IntPair {
    public final int first;
    public final int second;

    public IntPair(int f, int s) {
        first = f;
        second = s;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IntPair pair = (IntPair) o;
        return first == pair.first && second == pair.second;
    }

    @Override
    public final int hashCode() {
        // Hashes both fields, so equal pairs always hash alike.
        return Objects.hash(first, second);
    }
}
