/*
 * String helpers for blankness, text after a delimiter, and substring search. contains and
 * substringAfter both route through indexOf2, which defers to String.indexOf for String input and
 * otherwise scans candidate positions with regionMatchesAt.
 */
package unnamed;

import java.util.Collection;

public abstract class TextUtilsKt extends TextBase {
    /**
     * Returns true for an empty string or one made only of blank characters. It checks indexes 0
     * through length minus 1 and stops at the first non-blank character.
     */
    public static boolean isBlank(String str) {
        if (str.length() != 0) {
            IntRange intRange = new IntRange(0, str.length() - 1);
            if (!((Object) intRange instanceof Collection) || !((Collection) (Object) intRange).isEmpty()) {
                IntProgressionIterator it = (IntProgressionIterator) intRange.iterator();
                while (it.hasNext) {
                    char charAt = str.charAt(it.nextInt());
                    // Both tests are needed: a no-break space passes isSpaceChar but not
                    // isWhitespace, while a tab passes isWhitespace but not isSpaceChar.
                    if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Returns the text after the first delimiter, or the whole string when the delimiter is
     * absent. Mask 6 has bit 2 set, so the search starts at 0. For example, a=b=c with = finds
     * index 1 and returns b=c.
     */
    public static String substringAfter(String str, String delimiter) {
        int index = indexOf2(str, delimiter, 0, 6);
        if (index == -1) {
            return str;
        }
        return str.substring(delimiter.length() + index, str.length());
    }

    /**
     * Returns the part after the last dot, or the whole string if there is none. For example,
     * x.y.Z gives Z, and a trailing dot gives an empty string.
     */
    public static String substringAfterLast(String str) {
        int lastIndexOf = str.lastIndexOf('.', str.length() - 1);
        if (lastIndexOf == -1) {
            return str;
        }
        return str.substring(lastIndexOf + 1, str.length());
    }

    public static boolean contains(String str, String other) {
        return indexOf2(str, other, 0, 2) >= 0;
    }

    /**
     * Bit 2 of defaultsMask resets startIndex to 0. Other sequences are scanned through an
     * IntRange from startIndex, clamped to 0, up to length. regionMatchesAt rejects any start
     * where the pattern would run past the end, so a miss ends at -1.
     */
    public static int indexOf2(CharSequence charSequence, String str, int startIndex, int defaultsMask) {
        if ((defaultsMask & 2) != 0) {
            startIndex = 0;
        }
        if (charSequence instanceof String) {
            return ((String) charSequence).indexOf(str, startIndex);
        }
        int length = charSequence.length();
        if (length > charSequence.length()) {
            length = charSequence.length();
        }
        startIndex = startIndex < 0 ? 0 : startIndex;
        IntRange intRange = new IntRange(startIndex, length);
        boolean isString = charSequence instanceof String;
        int last = intRange.last;
        int step = intRange.step;
        if (isString) {
            if (step <= 0 || startIndex > last) {
                if (step >= 0 || last > startIndex) {
                    return -1;
                }
            }
            while (true) {
                if (str.regionMatches(0, (String) charSequence, startIndex, str.length())) {
                    return startIndex;
                }
                if (startIndex == last) {
                    return -1;
                }
                startIndex += step;
            }
        } else {
            if (step <= 0 || startIndex > last) {
                if (step >= 0 || last > startIndex) {
                    return -1;
                }
            }
            while (true) {
                if (regionMatchesAt(str, charSequence, startIndex, str.length(), false)) {
                    return startIndex;
                }
                if (startIndex == last) {
                    return -1;
                }
                startIndex += step;
            }
        }
    }

    public static final boolean regionMatchesAt(String other, CharSequence thisOffset, int offset, int length, boolean ignoreCase) {
        // An out-of-range offset, or a length longer than other, gives false rather than an
        // exception.
        if (offset < 0 || other.length() - length < 0 || offset > thisOffset.length() - length) {
            return false;
        }
        for (int index = 0; index < length; index++) {
            char charAt = other.charAt(0 + index);
            char charAt2 = thisOffset.charAt(offset + index);
            if (charAt != charAt2) {
                if (!ignoreCase) {
                    return false;
                }
                // With ignoreCase, two characters match if their upper-case forms agree or,
                // failing that, the lower-case forms of those upper-case forms agree.
                char upperCase = Character.toUpperCase(charAt);
                char upperCase2 = Character.toUpperCase(charAt2);
                if (upperCase != upperCase2 && Character.toLowerCase(upperCase) != Character.toLowerCase(upperCase2)) {
                    return false;
                }
            }
        }
        return true;
    }
}
