/*
 * Streams arbitrary Java objects as JSON through an Android JsonWriter. The same instance serves
 * as the field context that encoders write named properties into and as the value context for
 * plain values. writeValue dispatches by runtime type: null, numbers, arrays (byte arrays as
 * Base64), collections and string-keyed maps come first, then a per-class object encoder, a
 * per-class value encoder, enum names and finally the reflective encoder. writeField writes a
 * property name and recurses into writeValue. Encoders call back into add and value on this
 * instance, so the nesting of the output follows the recursion.
 */
package unnamed;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class JsonObjectWriter
        implements FieldEncoderContext, ValueEncoderContext {

    public final JsonWriter jsonWriter;
    /**
     * When true, writeField leaves out null-valued properties entirely; when false, they are
     * written as JSON null.
     */
    public final boolean serializeNulls;
    /**
     * Used last, for objects that match no other branch in writeValue, and always wrapped in a
     * JSON object.
     */
    public final TypedEncoder reflectiveSerializer;
    /**
     * Looked up by exact class. Encoders here write a bare value with no surrounding braces.
     */
    public final Map fallbackSerializers;
    /**
     * Looked up by exact class. Encoders here write fields into an object that writeValue opens
     * and closes around them.
     */
    public final Map serializers;
    /**
     * The constructor sets this to true and it is final, so checkActive never warns for this
     * instance.
     */
    public final boolean isActive;

    public JsonObjectWriter(
            BufferedWriter bufferedWriter,
            HashMap serializers,
            HashMap fallbackSerializers,
            Encoder encoder,
            boolean serializeNulls) {
        this.isActive = true;
        this.jsonWriter = new JsonWriter(bufferedWriter);
        this.serializers = serializers;
        this.fallbackSerializers = fallbackSerializers;
        this.reflectiveSerializer = encoder;
        this.serializeNulls = serializeNulls;
    }

    @Override
    public final FieldEncoderContext add(FieldDescriptor fieldDescriptor, Object obj) throws IOException {
        String str = fieldDescriptor.name;
        Object obj2 = obj;
        writeField(obj2, str);
        return this;
    }

    @Override
    public final ValueEncoderContext value(String obj) throws IOException {
        checkActive();
        this.jsonWriter.value(obj);
        return this;
    }

    @Override
    public final ValueEncoderContext value(boolean obj) throws IOException {
        checkActive();
        this.jsonWriter.value(obj);
        return this;
    }

    @Override
    public final FieldEncoderContext add(FieldDescriptor fieldDescriptor, int value) throws IOException {
        String str = fieldDescriptor.name;
        checkActive();
        JsonWriter writer = this.jsonWriter;
        writer.name(str);
        checkActive();
        writer.value(value);
        return this;
    }

    @Override
    public final FieldEncoderContext add(FieldDescriptor fieldDescriptor, long value) throws IOException {
        String str = fieldDescriptor.name;
        Object boxed = Long.valueOf(value);
        checkActive();
        JsonWriter writer = this.jsonWriter;
        writer.name(str);
        checkActive();
        writer.value(((Long) boxed).longValue());
        return this;
    }

    /**
     * Returns this so calls can chain. Nested values recurse back into this method, so deeply
     * nested input grows the call stack in step.
     */
    public final JsonObjectWriter writeValue(Object obj) throws IOException {
        int i = 0;
        JsonWriter writer = this.jsonWriter;
        if (obj == null) {
            writer.nullValue();
            return this;
        } else if (obj instanceof Number) {
            writer.value((Number) obj);
            return this;
        } else if (obj.getClass().isArray()) {
            if (obj instanceof byte[]) {
                byte[] bytes = (byte[]) obj;
                checkActive();
                // Flag 2 is Base64.NO_WRAP, so the whole array becomes one string with no line
                // breaks; for example, bytes {1, 2, 3} become "AQID".
                writer.value(Base64.encodeToString(bytes, 2));
                return this;
            }
            writer.beginArray();
            int index = 0;
            if (obj instanceof int[]) {
                int[] ints = (int[]) obj;
                int length = ints.length;
                while (index < length) {
                    writer.value(ints[index]);
                    index++;
                }
            } else if (obj instanceof long[]) {
                long[] longs = (long[]) obj;
                int length = longs.length;
                while (index < length) {
                    long value = longs[index];
                    checkActive();
                    writer.value(value);
                    index++;
                }
            } else if (obj instanceof double[]) {
                double[] doubles = (double[]) obj;
                int length = doubles.length;
                while (index < length) {
                    writer.value(doubles[index]);
                    index++;
                }
            } else if (obj instanceof boolean[]) {
                boolean[] booleans = (boolean[]) obj;
                int length = booleans.length;
                while (index < length) {
                    writer.value(booleans[index]);
                    index++;
                }
            } else if (obj instanceof Number[]) {
                // Boxed number arrays recurse element by element, so null elements become JSON
                // null.
                Number[] numbers = (Number[]) obj;
                int length = numbers.length;
                while (index < length) {
                    writeValue(numbers[index]);
                    index++;
                }
            } else {
                // Any array type not matched above is cast to Object[]. A primitive array such as
                // float[] or char[] therefore throws ClassCastException here.
                Object[] objects = (Object[]) obj;
                int length = objects.length;
                while (i < length) {
                    writeValue(objects[i]);
                    i++;
                }
            }
            writer.endArray();
            return this;
        } else if (obj instanceof Collection) {
            Collection collection = (Collection) obj;
            writer.beginArray();
            Iterator it = collection.iterator();
            while (it.hasNext()) {
                writeValue(it.next());
            }
            writer.endArray();
            return this;
        } else if (obj instanceof Map) {
            // Map keys must be Strings; any other key type raises EncoderException naming the key
            // and its class. Entry values follow the same null rule as fields.
            Map map = (Map) obj;
            writer.beginObject();
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                Object key = entry.getKey();
                try {
                    String str = (String) key;
                    writeField(entry.getValue(), str);
                } catch (ClassCastException e) {
                    throw new EncoderException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", new Object[]{key, key.getClass()}), e);
                }
            }
            writer.endObject();
            return this;
        } else {
            // The lookup uses the exact runtime class, so a subclass of a registered class falls
            // through to the later branches.
            TypedEncoder objectEncoder = (TypedEncoder) this.serializers.get(obj.getClass());
            if (objectEncoder != null) {
                writer.beginObject();
                objectEncoder.encode(obj, this);
                writer.endObject();
                return this;
            }
            ValueSerializer valueSerializer = (ValueSerializer) this.fallbackSerializers.get(obj.getClass());
            if (valueSerializer != null) {
                valueSerializer.encode(obj, this);
                return this;
            } else if (obj instanceof Enum) {
                String name = ((Enum) obj).name();
                checkActive();
                writer.value(name);
                return this;
            } else {
                writer.beginObject();
                this.reflectiveSerializer.encode(obj, this);
                writer.endObject();
                return this;
            }
        }
    }

    /**
     * Takes the value first and the property name second.
     */
    public final JsonObjectWriter writeField(Object obj, String str) throws IOException {
        boolean skipNulls = this.serializeNulls;
        JsonWriter writer = this.jsonWriter;
        if (skipNulls) {
            if (obj == null) {
                return this;
            }
            checkActive();
            writer.name(str);
            writeValue(obj);
            return this;
        }
        checkActive();
        writer.name(str);
        if (obj == null) {
            writer.nullValue();
            return this;
        }
        writeValue(obj);
        return this;
    }

    /**
     * Only logs a warning through Diagnostics and lets the write continue.
     */
    public final void checkActive() {
        if (!this.isActive) {
            Diagnostics.warn("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
