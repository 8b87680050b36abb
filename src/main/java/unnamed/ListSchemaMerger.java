/*
 * Handles list fields that are read and written by offset through a02. It makes a stored list
 * immutable, and it merges one message's list into another's.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListSchemaMerger extends ly1 {
    public static final Class unmodifiableListClass = Collections.unmodifiableList(Collections.EMPTY_LIST).getClass();

    @Override
    public final void makeImmutable(long j, Object obj) {
        List list = (List) a02.j(j, obj);
        // ky1 lists supply their own immutable form, lists already of the unmodifiable class stay
        // as they are, and any other list is wrapped.
        if (list instanceof ky1) {
            list = ((ky1) list).i();
        } else if (unmodifiableListClass.isAssignableFrom(list.getClass())) {
            return;
        } else {
            list = Collections.unmodifiableList(list);
        }
        a02.c(j, obj, list);
    }

    @Override
    public final void mergeList(dy1 message, Object obj, long j) {
        List list = (List) a02.j(j, obj);
        int size = list.size();
        List list2 = (List) a02.j(j, message);
        // When the target is empty, the final store places the source list itself in the target.
        // For example, target [] with source [b] ends up holding the source list.
        if (list2.isEmpty()) {
            if (list2 instanceof ky1) {
                list2 = new jy1(size);
            } else {
                list2 = new ArrayList(size);
            }
            a02.c(j, message, list2);
        } else {
            // An unmodifiable or uz1 target is copied into a writable list sized for both lists,
            // because it cannot be appended to.
            if (unmodifiableListClass.isAssignableFrom(list2.getClass())) {
                ArrayList arrayList = new ArrayList(list2.size() + size);
                arrayList.addAll(list2);
                a02.c(j, message, arrayList);
                list2 = arrayList;
            } else if (list2 instanceof uz1) {
                uz1 unmodifiableList = (uz1) list2;
                jy1 lazyStringArrayList = new jy1(unmodifiableList.b.size() + size);
                lazyStringArrayList.addAll(unmodifiableList);
                a02.c(j, message, lazyStringArrayList);
                list2 = lazyStringArrayList;
            }
        }
        int size2 = list2.size();
        int size3 = list.size();
        // With target [a] and source [b, c], the target becomes [a, b, c]; an empty source leaves
        // the target unchanged.
        if (size2 > 0 && size3 > 0) {
            list2.addAll(list);
        }
        if (size2 > 0) {
            list = list2;
        }
        a02.c(j, message, list);
    }
}
