/*
 * Value key pairing a class with a qualifier class; forType uses Unqualified.class when there is
 * no qualifier. Two keys are equal when both classes match.
 */
package unnamed;

public final class TypeKey {
    public final Class qualifier;
    public final Class type;

    public TypeKey(Class qualifier, Class type) {
        this.qualifier = qualifier;
        this.type = type;
    }

    public static TypeKey forType(Class cls) {
        return new TypeKey(Unqualified.class, cls);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals a TypeKey.
        if (obj == null || TypeKey.class != obj.getClass()) {
            return false;
        }
        TypeKey typeKey = (TypeKey) obj;
        return this.type.equals(typeKey.type) && this.qualifier.equals(typeKey.qualifier);
    }

    @Override
    public final int hashCode() {
        // The type's hash is weighted by 31 so that swapping qualifier and type usually changes
        // the result.
        return this.qualifier.hashCode() + (this.type.hashCode() * 31);
    }

    @Override
    public final String toString() {
        Class cls = this.type;
        Class cls2 = this.qualifier;
        // Unqualified keys print only the type name; others print as "@" plus the qualifier name,
        // a space, then the type name.
        if (cls2 == Unqualified.class) {
            return cls.getName();
        }
        return "@" + cls2.getName() + " " + cls.getName();
    }
}
