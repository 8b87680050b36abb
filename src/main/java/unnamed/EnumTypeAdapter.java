/*
 * Converts enum constants to and from JSON strings. The constructor reflects over the enum's
 * constant fields once and fills three maps. The first maps the serialized name and any alternates
 * to the constant. The second maps toString() text to the constant. The third maps each constant
 * back to its serialized name. read tries the first map, then the second; write uses only the
 * third, so output always uses the primary serialized name.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;

public final class EnumTypeAdapter<T extends Enum<T>> extends TypeAdapter<T> {
    public static final EnumAdapterFactory FACTORY = new EnumAdapterFactory();
    public final HashMap<String, T> nameToConstant;
    public final HashMap<String, T> stringToConstant;
    public final HashMap<T, String> constantToName;

    public EnumTypeAdapter(Class<T> classOfT) {
        try {
            // Keep only the enum constant fields
            Field[] fields = classOfT.getDeclaredFields();
            int size = fields.length;
            int newSize = 0;
            // Compacts the enum constant fields to the front of the same array in place; copyOf
            // then trims off the leftover tail.
            for (int i = 0; i < size; i++) {
                Field field = fields[i];
                if(field.isEnumConstant()) {
                    fields[newSize++] = field;
                }
            }
            fields = Arrays.copyOf(fields, newSize);

            // Add field name with the enum value to the maps
            int capacity = (int) Math.ceil((newSize / 0.75f));
            nameToConstant = new HashMap<>(capacity);
            stringToConstant = new HashMap<>(capacity);
            constantToName = new HashMap<>(capacity);

            // Makes the reflective get below succeed even when the enum type is not accessible
            // from this class.
            AccessibleObject.setAccessible(fields, true);
            for (Field field : fields) {
                @SuppressWarnings("unchecked")
                T constant = (T) field.get(null);
                String name = constant.name();
                String toString = constant.toString();
                SerializedName annotation = field.getAnnotation(SerializedName.class);
                if (annotation != null) {
                    // A SerializedName value replaces name(). The name is used both for reading
                    // and for writing. Alternates are added to the read map only, so they are
                    // accepted on input but never written.
                    name = annotation.value();
                    String[] alternates = annotation.alternate();
                    for (String alternate : alternates) {
                        nameToConstant.put(alternate, constant);
                    }
                }
                // If two constants share a serialized name, alternate or toString text, the
                // constant processed later overwrites the earlier one in that map.
                nameToConstant.put(name, constant);
                stringToConstant.put(toString, constant);
                constantToName.put(constant, name);
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e); // Impossible
        }
    }

    @Override
    public T read(JsonReader in) {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String name = in.nextString();
        // Fall back to the toString() form when no serialized name matches.
        T constant = nameToConstant.get(name);
        // A string matching neither the serialized names nor any toString() form returns null
        // instead of throwing.
        return (constant == null) ? stringToConstant.get(name) : constant;
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        // A null constant is written as a JSON null value.
        out.value(value == null ? null : constantToName.get(value));
    }
}
