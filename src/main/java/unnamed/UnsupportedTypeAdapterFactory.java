/*
 * A Gson factory that refuses every use: create always throws AssertionError, whatever the type.
 * The int constructor ignores its argument and delegates to the private one.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

public final class UnsupportedTypeAdapterFactory implements TypeAdapterFactory {
    private UnsupportedTypeAdapterFactory() {
    }

    @Override
    public final TypeAdapter create(Gson gson, TypeToken type) {
        throw new AssertionError("Factory should not be used");
    }

    public UnsupportedTypeAdapterFactory(int i) {
        this();
    }
}
