/*
 * Assembles, from this instance's settings, a fixed and ordered list of type adapter factories.
 * createTypeAdapterFactories places user-registered factories among built-in ones and optionally
 * inserts date factories. It ends with an n11 given the context, the naming, the excluder and a
 * snapshot of pendingReferences. Static fields depend on their declaration order: DEFAULT_INSTANCE
 * is built after the constants its fields copy, and DEFAULT_FACTORIES is computed from it last.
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
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

public final class a80 {
    public static final e40 DEFAULT_FIELD_NAMING = e40.d;
    public static final a20 IDENTITY_FIELD_NAMING = a20.IDENTITY;
    public static final em1 DEFAULT_DOUBLE_STRATEGY = em1.DOUBLE;
    public static final em1 LAZY_NUMBER_STRATEGY = em1.LAZILY_PARSED_NUMBER;

    public static final fx1 EMPTY_CONTEXT =
            new fx1(Collections.EMPTY_MAP, Collections.EMPTY_LIST, (byte) 4);
    public static final tb0 EMPTY_FACTORY = new tb0(EMPTY_CONTEXT);

    /**
     * This must stay below the four strategy constants above, because its field initialisers read
     * them; moving it up would leave those fields null.
     */
    public static final a80 DEFAULT_INSTANCE = new a80();
    public static final List DEFAULT_FACTORIES =
            DEFAULT_INSTANCE.createTypeAdapterFactories(EMPTY_CONTEXT, EMPTY_FACTORY);

    public final z00 excluder = z00.d;
    public final wj0 formatting = wj0.DEFAULT;
    public final a20 fieldNaming = IDENTITY_FIELD_NAMING;
    public final HashMap instanceCreators = new HashMap();
    public final ArrayList typeAdapterFactories = new ArrayList();
    public final ArrayList hierarchyFactories = new ArrayList();
    public String dateFormatPattern = null;

    public final e40 longSerialization = DEFAULT_FIELD_NAMING;
    public final em1 doubleSerialization = DEFAULT_DOUBLE_STRATEGY;
    public final em1 numberSerialization = LAZY_NUMBER_STRATEGY;
    public final ArrayDeque pendingReferences = new ArrayDeque();

    public final List createTypeAdapterFactories(fx1 context, tb0 tokenized) {
        ArrayList factories = new ArrayList();

        factories.add(mp1.C);

        lr0 doubleFactory = tr0.c;
        em1 doubleSerialization = DEFAULT_DOUBLE_STRATEGY;
        // doubleSerialization is final and set to DEFAULT_DOUBLE_STRATEGY, so this comparison is
        // always true and tr0.c is added. Any other strategy would get a new lr0.
        factories.add(doubleSerialization == this.doubleSerialization ? tr0.c : new lr0(this.doubleSerialization, (byte)1));

        factories.add(excluder);
        // Registered factories are copied before reversing, so the field lists keep their order
        // while the most recently added entry comes first here.
        if (!this.typeAdapterFactories.isEmpty()) {
            ArrayList newFactories = new ArrayList(this.typeAdapterFactories);
            Collections.reverse(newFactories);
            factories.addAll(newFactories);
        }

        if (!this.hierarchyFactories.isEmpty()) {
            ArrayList newFactories = new ArrayList(this.hierarchyFactories);
            Collections.reverse(newFactories);
            factories.addAll(newFactories);
        }

        boolean sqlTypeSupport = kd1.a;

        // Date factories are added only for a non-blank pattern, so null, "" and "  " all skip
        // this block. When kd1.a is set, the factories built from kd1.c and kd1.b follow the Date
        // factory, in that order.
        if (dateFormatPattern != null && !dateFormatPattern.trim().isEmpty()) {
            iq dateAdapter =
                    new iq(hq.b, this.dateFormatPattern);

            bp1 dateFactory = new bp1(Date.class, dateAdapter, (byte)0);
            bp1 sqlDateFactory;
            bp1 sqlTimestampFactory;

            if (sqlTypeSupport) {
                iq sqlDateAdapter =
                        new iq(kd1.c, this.dateFormatPattern);

                sqlDateFactory = new bp1(kd1.c.a, sqlDateAdapter, (byte)0);

                iq sqlTimestampAdapter =
                        new iq(kd1.b, this.dateFormatPattern);

                sqlTimestampFactory = new bp1(kd1.b.a, sqlTimestampAdapter, (byte)0);
            } else {
                sqlDateFactory = null;
                sqlTimestampFactory = null;
            }

            factories.add(dateFactory);

            if (sqlTypeSupport) {
                factories.add(sqlDateFactory);
                factories.add(sqlTimestampFactory);
            }
        }

        factories.add(mp1.s);
        factories.add(mp1.g);
        factories.add(mp1.d);
        factories.add(mp1.e);
        factories.add(mp1.f);

        // One long adapter from formatting is shared by the Long factory and by both atomic
        // wrappers below.
        fo1 longAdapter = formatting.typeAdapter();
        factories.add(new cp1(Long.TYPE, Long.class, longAdapter));

        kp1 doubleAdapter = mp1.n;
        factories.add(new cp1(Double.TYPE, Double.class, doubleAdapter));

        kp1 floatAdapter = mp1.m;
        factories.add(new cp1(Float.TYPE, Float.class, floatAdapter));

        lr0 numberFactory;
        // As initialised, numberSerialization is LAZILY_PARSED_NUMBER, so nr0.b is used. Another
        // strategy would be wrapped in a new nr0 and lr0.
        if (em1.LAZILY_PARSED_NUMBER == numberSerialization) {
            numberFactory = nr0.b;
        } else {
            nr0 numberAdapter = new nr0(numberSerialization);
            numberFactory = new lr0(numberAdapter, (byte)0);
        }

        factories.add(numberFactory);

        factories.add(mp1.h);
        factories.add(mp1.i);

        // A null adapter fails here with NullPointerException before either atomic wrapper is
        // built.
        Objects.requireNonNull(longAdapter);
        eo1 atomicLongAdapter = new jo1(longAdapter, (byte)1).a();
        factories.add(new bp1(AtomicLong.class, atomicLongAdapter, (byte)0));

        eo1 atomicLongArrayAdapter = new jo1(longAdapter, (byte)0).a();
        factories.add(new bp1(AtomicLongArray.class, atomicLongArrayAdapter, (byte)0));

        factories.add(mp1.j);
        factories.add(mp1.o);
        factories.add(mp1.t);
        factories.add(mp1.u);
        factories.add(mp1.p);
        factories.add(mp1.q);
        factories.add(mp1.r);
        factories.add(mp1.v);
        factories.add(mp1.w);
        factories.add(mp1.y);
        factories.add(mp1.z);
        factories.add(mp1.B);
        factories.add(mp1.x);
        factories.add(mp1.b);
        factories.add(iq.c);
        factories.add(mp1.A);

        go1 timestampFactory = null;
        try {
            // the factory is only added when db0 can be loaded and instantiated
            cb0 timestampFactoryType = db0.a;
            // The db0.a read above forces db0 to load and initialise, so an absent or broken class
            // shows up as a caught LinkageError. An exception thrown by the constructor arrives
            // wrapped in an InvocationTargetException, which is also caught.
            db0.class.getDeclaredConstructor().newInstance();
            timestampFactory = db0.j;
        } catch (ReflectiveOperationException | LinkageError ignored) {

        }
        if (timestampFactory != null) {
            factories.add(timestampFactory);
        }

        factories.addAll(kd1.d);
        factories.add(k7.c);
        factories.add(mp1.a);
        factories.add(new ki(context, (byte)0));
        factories.add(new ki(context, (byte)1));
        factories.add(tokenized);
        factories.add(mp1.D);

        // Takes a snapshot, so entries added to pendingReferences later do not reach the factory
        // built here.
        List pendingList = unmodifiableListOf(this.pendingReferences);
        a20 naming = this.fieldNaming;
        z00 excluder =  this.excluder;

        factories.add(new n11(context, naming, excluder, tokenized, pendingList));

        // trimToSize drops spare capacity, and the unmodifiable wrapper stops callers from
        // changing the order or the contents.
        factories.trimToSize();
        return Collections.unmodifiableList(factories);
    }

    public static List unmodifiableListOf(AbstractCollection collection) {
        // Every case copies rather than wraps, so later changes to collection never show in the
        // result. Size 0 gives the shared empty list. Size 1 gives a singleton, taken by get(0)
        // for a List and by the iterator otherwise, as for an ArrayDeque. Size 3 gives
        // Arrays.asList over a fresh toArray copy.
        switch (collection.size()) {
            case 0: return Collections.EMPTY_LIST;
            case 1: {
                Object elem = collection instanceof List ? ((List) collection).get(0)
                        : collection.iterator().next();

                return Collections.singletonList(elem);
            }
            default: return Collections.unmodifiableList(Arrays.asList(collection.toArray()));
        }
    }

}
