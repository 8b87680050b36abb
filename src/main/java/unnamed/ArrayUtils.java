package unnamed;

import java.util.Arrays;

/** Array helpers of the queries. */
public abstract class ArrayUtils {

    /** The elements of first followed by those of second, in an array of first's type. */
    public static <T> T[] concat(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
