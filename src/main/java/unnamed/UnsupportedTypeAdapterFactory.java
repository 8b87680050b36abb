package unnamed;

import com.google.gson.reflect.TypeToken;

/**
 * create always throws AssertionError, so any lookup that reaches this factory fails.
 */
public final class UnsupportedTypeAdapterFactory implements JsonAdapterFactory {
    private UnsupportedTypeAdapterFactory() {
    }

    @Override
    public final JsonAdapter create(JsonMapper gson, TypeToken type) {
        throw new AssertionError("Factory should not be used");
    }

    /**
     * The int parameter is ignored.
     */
    public UnsupportedTypeAdapterFactory(int i) {
        this();
    }
}
