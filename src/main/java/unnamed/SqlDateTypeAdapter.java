/*
 * Gson adapter that reads and writes java.sql.Date as text in the pattern MMM d, yyyy, using the
 * default locale and time zone of its SimpleDateFormat. The factory hands out a new adapter only
 * for the exact java.sql.Date type. JSON null maps to Java null both ways, and all formatter use
 * is synchronized on the adapter.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class SqlDateTypeAdapter extends TypeAdapter {

    public static final TypeAdapterFactory FACTORY = new SqlDateTypeAdapterFactory();

    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

    private SqlDateTypeAdapter() {
    }

    private static final class SqlDateTypeAdapterFactory implements TypeAdapterFactory {
        @Override
        public final TypeAdapter create(Gson gson, TypeToken valueType) {
            // Returning null tells Gson this factory does not handle the type, so subclasses and
            // other types go to other factories.
            if (valueType.getRawType() == Date.class) {
                return new SqlDateTypeAdapter();
            }
            return null;
        }
    }

    @Override
    public final Object read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        String s = reader.nextString();
        // SimpleDateFormat is not thread-safe, hence the lock; parsing can change its time zone,
        // so the finally block restores the zone saved before parsing.
        synchronized (this) {
            TimeZone timeZone = dateFormat.getTimeZone();
            try {
                java.util.Date date = dateFormat.parse(s);
                return new Date(date.getTime());
            } catch (ParseException e) {
                // Text that does not match the pattern becomes a JsonSyntaxException naming the
                // text and its JSON path.
                throw new JsonSyntaxException(
                        "Failed parsing '" + s + "' as SQL Date; at path " + reader.getPreviousPath(), e);
            } finally {
                dateFormat.setTimeZone(timeZone);
            }
        }
    }

    @Override
    public final void write(JsonWriter out, Object object) throws IOException {
        Date value = (Date) object;
        if (value == null) {
            out.nullValue();
            return;
        }
        String dateFormatAsString;
        synchronized (this) {
            dateFormatAsString = dateFormat.format(value);
        }
        out.value(dateFormatAsString);
    }
}
