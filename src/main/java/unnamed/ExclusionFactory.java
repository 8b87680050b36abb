/*
 * Type adapter factory that decides, for each type, whether Gson should skip it. It returns an
 * ExcludedTypeAdapter only when a type is excluded in at least one direction, and null otherwise
 * so that Gson tries other factories. Both exclusion lists are empty, so exclusion comes only from
 * the class-kind check in excludeClass.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ExclusionFactory implements TypeAdapterFactory, Cloneable {
    public static final ExclusionFactory INSTANCE = new ExclusionFactory();
    public final List excludedTypes = Collections.EMPTY_LIST;
    public final List serializedExcludedTypes = this.excludedTypes;

    @Override // unnamed.TypeAdapterFactory
    public final TypeAdapter create(Gson gson, TypeToken typeToken) {
        Class rawType = typeToken.getRawType();
        boolean excludeSerialize = excludeClass(rawType, true);
        boolean excludeDeserialize = excludeClass(rawType, false);
        if (excludeSerialize || excludeDeserialize) {
            return new ExcludedTypeAdapter(this, excludeDeserialize, excludeSerialize, gson, typeToken);
        }
        return null;
    }

    public final boolean excludeClass(Class cls, boolean z) {
        // On the deserialize side (z false), a class that is not an enum, not static, and
        // anonymous or local is excluded; for example, an anonymous class returns true here.
        if (!z && !Enum.class.isAssignableFrom(cls)) {
            ClassHolder classHolder = ReflectionHelper.a;
            if (!Modifier.isStatic(cls.getModifiers()) && (cls.isAnonymousClass() || cls.isLocalClass())) {
                return true;
            }
        }
        // With both lists empty, the iterator has no element and the method returns false.
        Iterator it = (z ? this.excludedTypes : this.serializedExcludedTypes).iterator();
        if (it.hasNext()) {
            throw StringUtils2.throwClassCast(it);
        }
        return false;
    }

    /**
     * Object.clone copies the fields, so the copy refers to the same list objects as the original.
     */
    @Override // java.lang.Object
    public final Object clone() {
        try {
            return (ExclusionFactory) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
