/*
 * Builds the ordered, unmodifiable list of adapter factories from the policies held in this
 * object's fields. One default instance r is created when the class loads, and its list is stored
 * in s. Method a adds fixed entries first, then the factories in e and f in reverse order. Date
 * adapters follow only when pattern g is not blank, then adapters for long, double and float, and
 * atomic adapters built from the long adapter. An optional factory comes next if it can be
 * created, and the entries built from the constructor map come last.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

public final class t60 {

    public static final f30 l = f30.d;
    public static final i10 m = i10.IDENTITY;
    public static final sj1 n = sj1.DOUBLE;
    public static final sj1 o = sj1.LAZILY_PARSED_NUMBER;
    public static final ku1 p = new ku1(Collections.EMPTY_MAP, 4, Collections.EMPTY_LIST);
    public static final ua0 q = new ua0(p);

    // Default instance; the shared factory list below is built from it
    public static final t60 r = new t60();
    /**
     * Static fields initialize in textual order, so r and s must stay below p and q; moving them
     * up would pass null into a.
     */
    public static final List s = r.a(p, q);

    public final i00 a = i00.d;
    public final ri0 b = ri0.DEFAULT;
    public final j10 c = m;
    public final HashMap d = new HashMap<>();
    /**
     * Factories registered one at a time; a adds them reversed, so the last one registered comes
     * first in the list.
     */
    public final ArrayList e = new ArrayList<>();
    /**
     * Kept apart from e and added after all of e, also in reverse order.
     */
    public final ArrayList f = new ArrayList<>();
    /**
     * Date pattern; if it is null or only whitespace, no date adapters are added.
     */
    public String g = null;
    public final f30 h = l;
    public final tj1 i = n;
    public final tj1 j = o;
    /**
     * Copied by b when a runs, and that copy is handed to the last factory.
     */
    public final ArrayDeque k = new ArrayDeque<>();

    /**
     * Copies a collection into an unmodifiable list: an empty one gives the shared empty list, one
     * element gives a singleton, and more give a copy made with toArray, so later changes to the
     * source do not show.
     */
    public static List b(AbstractCollection collection) {
        switch (collection.size()) {
            case 0:
                return Collections.EMPTY_LIST;
            case 1:
                // A List gives its single element by index; other collections give it through the
                // iterator.
                return Collections.singletonList(collection instanceof List ? ((List) collection).get(0) : collection.iterator().next());
            default:
                return Collections.unmodifiableList(Arrays.asList(collection.toArray()));
        }
    }

    /**
     * Builds the ordered, unmodifiable list of factories.
     */
    public final List a(ku1 constructors, ua0 adapterFactory) {
        ArrayList factories = new ArrayList<>();

        factories.add(xm1.C);
        uq0 defaultObjectFactory = cr0.c;

        uq0 objectFactory;
        // DOUBLE, the default, reuses the shared factory; any other strategy gets a new uq0 that
        // wraps it.
        if (this.i == sj1.DOUBLE) {
            objectFactory = cr0.c;
        } else {
            objectFactory = new uq0(this.i, 1);
        }

        factories.add(objectFactory);
        factories.add(this.a);
        // Registered factories are added in reverse order of registration
        if (!this.e.isEmpty()) {
            // Reverses a copy so e itself keeps registration order for later calls.
            ArrayList reversedFactories = new ArrayList<>(this.e);
            Collections.reverse(reversedFactories);
            factories.addAll(reversedFactories);
        }

        if (!this.f.isEmpty()) {
            ArrayList reversedHierarchyFactories = new ArrayList<>(this.f);
            Collections.reverse(reversedHierarchyFactories);
            factories.addAll(reversedHierarchyFactories);
        }

        boolean sqlTypesSupported = sa1.a;

        // A pattern such as three spaces counts as unset and adds nothing.
        if (this.g != null && !this.g.trim().isEmpty()) {
            mm1 dateAdapter = new mm1(Date.class, new dq(cq.b, this.g), 0);
            mm1 sqlTimestampAdapter = null;
            mm1 sqlTimeAdapter = null;
            // The SQL timestamp and time adapters are created and added only when sa1.a is true;
            // otherwise only the Date adapter is added.
            if (sqlTypesSupported) {
                sqlTimestampAdapter = new mm1(sa1.c.a, new dq(sa1.c, this.g), 0);
                sqlTimeAdapter = new mm1(sa1.b.a, new dq(sa1.b, this.g), 0);
            }

            factories.add(dateAdapter);
            if (sqlTypesSupported) {
                factories.add(sqlTimestampAdapter);
                factories.add(sqlTimeAdapter);
            }
        }

        factories.add(xm1.s);
        factories.add(xm1.g);
        factories.add(xm1.d);
        factories.add(xm1.e);
        factories.add(xm1.f);
        // Taken from policy b and reused below for long, AtomicLong and AtomicLongArray, so all
        // three follow the same policy.
        ql1 longAdapter = this.b.typeAdapter();
        factories.add(new nm1(Long.TYPE, Long.class, longAdapter));
        vm1 numberAdapter = xm1.n;
        factories.add(new nm1(Double.TYPE, Double.class, numberAdapter));
        numberAdapter = xm1.m;
        factories.add(new nm1(Float.TYPE, Float.class, numberAdapter));
        uq0 defaultNumberFactory = wq0.b;

        uq0 numberFactory;
        // The default LAZILY_PARSED_NUMBER reuses wq0.b; any other strategy gets a new adapter and
        // factory.
        if (this.j == sj1.LAZILY_PARSED_NUMBER) {
            numberFactory = wq0.b;
        } else {
            wq0 strategyAdapter = new wq0(this.j);
            numberFactory = new uq0(strategyAdapter, 0);
        }

        factories.add(numberFactory);

        factories.add(xm1.h);
        factories.add(xm1.i);
        // The ul1 wrapper with kind 1 goes to AtomicLong and the one with kind 0 to
        // AtomicLongArray, both built on the same long adapter.
        pl1 atomicLongAdapter = new ul1(longAdapter, 1).a();
        factories.add(new mm1(AtomicLong.class, atomicLongAdapter, 0));
        pl1 atomicLongArrayAdapter = new ul1(longAdapter, 0).a();
        factories.add(new mm1(AtomicLongArray.class, atomicLongArrayAdapter, 0));
        factories.add(xm1.j);
        factories.add(xm1.o);
        factories.add(xm1.t_2);
        factories.add(xm1.u);
        factories.add(xm1.p);
        factories.add(xm1.q);
        factories.add(xm1.r);
        factories.add(xm1.v);
        factories.add(xm1.w);
        factories.add(xm1.y);
        factories.add(xm1.z);
        factories.add(xm1.B);
        factories.add(xm1.x);
        factories.add(xm1.b);
        factories.add(dq.c);
        factories.add(xm1.A);

        rl1 optionalFactory = null;
        // Creating da0 by reflection checks that it can be loaded; any reflection or linkage error
        // leaves the optional factory out instead of failing the build.
        try {
            ca0 ignored = da0.a;
            da0.class.getDeclaredConstructor().newInstance();
            optionalFactory = da0.j;
        } catch (ReflectiveOperationException | LinkageError e) {
            // the optional factory is not available
        }
        if (optionalFactory != null) {
            factories.add(optionalFactory);
        }

        factories.addAll(sa1.d);
        factories.add(y7.c);
        factories.add(xm1.a);
        // Two factories share the constructor map and differ only by kind, 0 and then 1.
        factories.add(new ki(constructors, 0));
        factories.add(new ki(constructors, 1));
        factories.add(adapterFactory);
        factories.add(xm1.D);
        // Snapshot of k taken now, so later changes to k do not reach the final factory.
        List pending = b(this.k);

        // Added last, after every more specific factory, and given the constructor map, policy c,
        // a and the same adapter factory passed in.
        factories.add(new y01(constructors, this.c, this.a, adapterFactory, pending));
        // Trimmed and then wrapped, so callers get a fixed list that cannot be modified.
        factories.trimToSize();
        return Collections.unmodifiableList(factories);

    }

}
