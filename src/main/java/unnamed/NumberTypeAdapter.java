/*
 * Gson type adapter that reads and writes numbers as JSON longs, passing JSON null through as Java
 * null in both directions.
 */
package unnamed;

import java.io.IOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public class NumberTypeAdapter extends TypeAdapter {
    @Override // unnamed.TypeAdapter
    public final Object read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        try {
            // A value that cannot be read as a long, such as 1.5, raises NumberFormatException,
            // which is rethrown as JsonSyntaxException.
            return jsonReader.nextLong();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override // unnamed.TypeAdapter
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        Number number = (Number) obj;
        if (number == null) {
            jsonWriter.nullValue();
        } else {
            // Any Number is narrowed by longValue, so 2.9 is written as 2.
            jsonWriter.value(number.longValue());
        }
    }
}
