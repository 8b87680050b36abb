/*
 * Describes one reflected field for JSON writing: its JSON name, the field, an optional accessor
 * method and type adapters. writeField reads the value through the accessor when one is set, and
 * otherwise straight from the field. It then writes the name and the value through typeAdapter.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class BoundField {
    public final String jsonName;
    public final boolean checkAccess;
    public final Field field;
    public final String fieldName;
    public final Method accessor;
    public final TypeAdapter typeAdapter;
    public final TypeAdapter alternateTypeAdapter;
    public final boolean deserialize;
    public final boolean primitive;

    public BoundField(String str, Field field, boolean z, Method method, TypeAdapter typeAdapter, TypeAdapter typeAdapter2, boolean z2, boolean z3) {
        this.checkAccess = z;
        this.accessor = method;
        this.typeAdapter = typeAdapter;
        this.alternateTypeAdapter = typeAdapter2;
        this.deserialize = z2;
        this.primitive = z3;
        this.jsonName = str;
        this.field = field;
        this.fieldName = field.getName();
    }

    public final void writeField(JsonWriter jsonWriter, Object obj) throws IOException, IllegalAccessException {
        Object obj2;
        // When checkAccess is set, y01.b is given the accessor if there is one, and otherwise the
        // field, before any read.
        if (this.checkAccess) {
            if (this.accessor == null) {
                y01.b(obj, this.field);
            } else {
                y01.b(obj, this.accessor);
            }
        }
        Method method2 = this.accessor;
        if (method2 != null) {
            try {
                // An exception thrown inside the accessor is wrapped in db0 with the message
                // "Accessor <description> threw exception", keeping the original cause.
                obj2 = method2.invoke(obj, null);
            } catch (InvocationTargetException e) {
                throw new db0(StringUtils2.concat3("Accessor ", ReflectionHelper.d(this.accessor, false), " threw exception"), e.getCause());
            }
        } else {
            obj2 = this.field.get(obj);
        }
        // Skip a field that refers back to the object being written.
        if (obj2 != obj) {
            jsonWriter.m(this.jsonName);
            this.typeAdapter.c(jsonWriter, obj2);
        }
    }
}
