package unnamed;

import com.google.gson.reflect.TypeToken;

/**
 * Placeholder factory that must never be asked to create an adapter.
 */
public class ta0 implements rl1 {
    private ta0() {
    }

    /**
     * Always throws AssertionError, so this factory must never take part in a lookup.
     */
    @Override
    public final ql1 a(ev gson, TypeToken typeToken) {
        throw new AssertionError("Factory should not be used");
    }

    /**
     * The int argument is ignored; this constructor only delegates to the private one.
     */
    public ta0(int ignored) {
        this();
    }
}
