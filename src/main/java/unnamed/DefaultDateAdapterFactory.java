/*
 * Factory that hands out a DateTypeAdapter in DEFAULT style when the requested type is Date and
 * returns null for every other type.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.Date;

public class DefaultDateAdapterFactory implements TypeAdapterFactory {
    @Override
    public final TypeAdapter create(Gson gson, TypeToken typeToken) {
        // Raw types are compared by identity, so a subclass such as java.sql.Timestamp gets null
        // here, not an adapter.
        return (typeToken.getRawType() == Date.class)
                ? new DateTypeAdapter(DateStyle.DEFAULT)
                : null;
    }

    @Override
    public final String toString() {
        return "DefaultDateTypeAdapter#DEFAULT_STYLE_FACTORY";
    }
}
