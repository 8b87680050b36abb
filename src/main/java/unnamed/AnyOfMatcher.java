/*
 * Finds the earliest place, at or after a start index, where any string from a fixed list occurs
 * inside a CharSequence. It returns a Pair2 of that index and the matched string's length, or null
 * when nothing matches. With exactly one string it delegates to TextUtilsKt.indexOfDefault.
 * Otherwise it walks the positions of an IntRange and, at each one, tries the strings in list
 * order.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class AnyOfMatcher extends ArityLambda implements BiFunction {
    public final List strings;

    public AnyOfMatcher(List list) {
        // Declares an arity of two, matching the receiver and start arguments of invoke.
        super(2);
        this.strings = list;
    }

    @Override
    public final Object invoke(Object receiver, Object start) {
        Pair2 pair;
        CharSequence charSequence = (CharSequence) receiver;
        int intValue = ((Number) start).intValue();
        if (this.strings.size() == 1) {
            Iterable iterable = (Iterable) this.strings;
            Object element;
            if (iterable instanceof List) {
                List list = (List) iterable;
                int size = list.size();
                if (size == 0) {
                    throw new NoSuchElementException("List is empty.");
                }
                if (size != 1) {
                    ErrorUtils.throwIllegalArgument("List has more than one element.");
                    return null;
                }
                element = list.get(0);
            } else {
                Iterator iterator = iterable.iterator();
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException("Collection is empty.");
                }
                element = iterator.next();
                if (iterator.hasNext()) {
                    ErrorUtils.throwIllegalArgument("Collection has more than one element.");
                    return null;
                }
            }
            String singleOrNull = (String) element;
            // One string: the search is delegated, passing the start unchanged and the fixed flag
            // 4; a negative index means no match.
            int index = TextUtilsKt.indexOfDefault(charSequence, singleOrNull, intValue, 4);
            pair = index >= 0 ? new Pair2(index, singleOrNull) : null;
        } else {
            // Several strings, or none: a negative start is clamped to 0 and positions run up to
            // the text length inclusive, so an empty string in the list matches even at the end.
            // When the range's step is positive and the start lies past the length, the loop
            // condition fails and the result is null.
            int startIndex = intValue < 0 ? 0 : intValue;
            IntRange range = new IntRange(startIndex, charSequence.length());
            if (charSequence instanceof String) {
                int step = range.step;
                int last = range.last;
                // At each position the first string in list order that matches wins, not the
                // longest. With a step of one, strings ["a", "ab"] and text "xab" from 0 fail at
                // position 0 and return (1, 1) at position 1, while the list ["ab", "a"] returns
                // (1, 2). An empty list matches nowhere and ends with null.
                if (step > 0 && startIndex <= last || step < 0 && last <= startIndex) {
                    while (true) {
                        Iterator iterator = ((Iterable) this.strings).iterator();
                        Object found;
                        while (true) {
                            if (!iterator.hasNext()) {
                                found = null;
                                break;
                            }
                            found = iterator.next();
                            String candidate = (String) found;
                            // For a String receiver the test is String.regionMatches, which is
                            // case-sensitive and returns false when the candidate would run past
                            // the end of the text.
                            if (candidate.regionMatches(0, (String) charSequence, startIndex, candidate.length())) {
                                break;
                            }
                        }
                        String match = (String) found;
                        if (match != null) {
                            pair = new Pair2(startIndex, match);
                            break;
                        } else if (startIndex != last) {
                            startIndex += step;
                        } else {
                            pair = null;
                            break;
                        }
                    }
                } else {
                    pair = null;
                }
            } else {
                int step = range.step;
                int last = range.last;
                if (step > 0 && startIndex <= last || step < 0 && last <= startIndex) {
                    while (true) {
                        Iterator iterator = ((Iterable) this.strings).iterator();
                        Object found;
                        while (true) {
                            if (!iterator.hasNext()) {
                                found = null;
                                break;
                            }
                            found = iterator.next();
                            String candidate = (String) found;
                            // Other CharSequence types go through TextUtilsKt.regionMatchesAt with
                            // the fixed flag false; the scan order is the same as in the String
                            // branch.
                            if (TextUtilsKt.regionMatchesAt(candidate, charSequence, startIndex, candidate.length(), false)) {
                                break;
                            }
                        }
                        String match = (String) found;
                        if (match != null) {
                            pair = new Pair2(startIndex, match);
                            break;
                        } else if (startIndex != last) {
                            startIndex += step;
                        } else {
                            pair = null;
                            break;
                        }
                    }
                } else {
                    pair = null;
                }
            }
        }
        if (pair != null) {
            // The matched string is replaced by its length, so callers get (index, length); "ab"
            // found at 1 yields (1, 2).
            return new Pair2(pair.first, Integer.valueOf(((String) pair.second).length()));
        }
        return null;
    }
}
