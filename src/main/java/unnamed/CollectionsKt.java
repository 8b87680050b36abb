/*
 * Builds strings and lists from collections. joinToString resolves its defaults from a bit mask
 * and hands the work to joinTo, which writes the prefix, the elements with separators between them
 * and the postfix into one StringBuilder. toList copies any Iterable into a List, returning the
 * shared EmptyItemList for no elements and a singleton list for one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class CollectionsKt extends CollectionHelpers {
    // Bit 1 of the mask selects the default separator, bit 32 drops the element converter.
    public static String joinToString(ArrayList arrayList, String str, int i) {
        // When bit 1 is set the passed separator is ignored, so mask 1 with "; " still joins with
        // ", ".
        String str2 = (i & 1) != 0 ? ", " : str;
        // Mask 33 combines both bits, giving ", " as the separator and a null converter.
        TypeFilterFunction typeFilterFunction = (i & 32) == 0 ? TypeFilterFunction.SIMPLE_NAME_FUNCTION : null;
        StringBuilder sb = new StringBuilder();
        // The prefix and postfix are both empty, so the result holds only the elements and
        // separators.
        joinTo(arrayList, sb, str2, "", "", "...", typeFilterFunction);
        return sb.toString();
    }

    public static List toList(Iterable iterable) {
        if (iterable instanceof Collection) {
            Collection collection = (Collection) iterable;
            int size = collection.size();
            if (size == 0) {
                return EmptyItemList.INSTANCE;
            }
            if (size != 1) {
                return new ArrayList(collection);
            }
            // A List is read with get(0) rather than through an iterator, and the singleton list
            // cannot be modified.
            List singletonList = Collections.singletonList(iterable instanceof List ? ((List) iterable).get(0) : iterable.iterator().next());
            singletonList.getClass();
            return singletonList;
        }
        Iterator it = iterable.iterator();
        if (!it.hasNext()) {
            return EmptyItemList.INSTANCE;
        }
        Object next = it.next();
        // A plain Iterable has no size, so the code checks hasNext after the first element to tell
        // one element from many.
        if (!it.hasNext()) {
            List singletonList2 = Collections.singletonList(next);
            singletonList2.getClass();
            return singletonList2;
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        // do-while is safe because hasNext was just confirmed true.
        do {
            arrayList.add(it.next());
        } while (it.hasNext());
        return arrayList;
    }

    public static final void joinTo(ArrayList arrayList, StringBuilder sb, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, CharSequence charSequence4, Converter converter) {
        sb.append(charSequence2);
        Iterator it = arrayList.iterator();
        int i = 0;
        while (it.hasNext()) {
            Object next = it.next();
            // The counter puts the separator before every element except the first, so [a, b, c]
            // with ", " gives "a, b, c".
            i++;
            if (i > 1) {
                sb.append(charSequence);
            }
            ElementAppender.appendElement(sb, next, converter);
        }
        sb.append(charSequence3);
    }
}
