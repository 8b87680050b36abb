/*
 * Inclusive, ascending integer range with step 1, iterated by Kotlin's IntProgressionIterator.
 * first greater than last means empty, and every empty range equals every other one.
 */
package unnamed;

import java.util.Iterator;
import kotlin.ranges.IntProgressionIterator;

public final class IntRange implements Iterable {
    public final int first;
    public final int last;
    public final int step;

    public IntRange(int from, int until) {
        this.first = from;
        // With a step of 1 every remainder here is zero, so last always equals until; new
        // IntRange(2, 5) covers 2, 3, 4 and 5.
        if (from < until) {
            int diff = until % 1;
            diff = diff < 0 ? diff + 1 : diff;
            int tmp = from % 1;
            tmp = tmp < 0 ? tmp + 1 : tmp;
            tmp = (diff - tmp) % 1;
            until -= (tmp < 0) ? tmp + 1 : tmp;
        }
        this.last = until;
        this.step = 1;
    }

    public final boolean isEmpty() {
        return this.first > this.last;
    }

    @Override
    public final Iterator iterator() {
        return new IntProgressionIterator(this.first, this.last, this.step);
    }

    public final boolean contains(int value) {
        return this.first <= value && value <= this.last;
    }

    @Override
    public final String toString() {
        return this.first + ".." + this.last;
    }

    @Override
    public final boolean equals(Object other) {
        if ((other instanceof IntRange)) {
            if ((isEmpty()) && (((IntRange) other).isEmpty())) {
                return true;
            }
            return (this.first == ((IntRange) other).first) && (this.last == ((IntRange) other).last);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // All empty ranges share hash -1 to agree with equals; otherwise 2..5 hashes to 31*2+5 =
        // 67.
        if (isEmpty()) {
            return -1;
        }
        return 31 * this.first + this.last;
    }

    /**
     * 1..0 is empty because first exceeds last.
     */
    public static final IntRange EMPTY = new IntRange(1, 0);
}
