/*
 * Static helpers that build strings by appending ints and strings in argument order.
 */
package unnamed;

public abstract class Strings {

    public static String concatInt(String text, int value) {
        // For example concatInt("Row ", 3) yields "Row 3"; a null text throws NullPointerException
        // from the StringBuilder constructor.
        return new StringBuilder(text).append(value).toString();
    }

    public static String concatIntAndString(String text, int value, String value2) {
        return new StringBuilder(text).append(value).append(value2).toString();
    }

    /**
     * Returns the builder itself, so callers can keep appending.
     */
    public static StringBuilder newBuilderWith(String value, String value2) {
        return new StringBuilder(value).append(value2);
    }

    public static StringBuilder newBuilderWith3(String value, String value2, String value3) {
        return new StringBuilder(value).append(value2).append(value3);
    }
}
