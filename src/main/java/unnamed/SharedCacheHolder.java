/*
 * Class loading creates the singleton and a static WeakHashMap whose entries drop once their keys
 * are no longer strongly referenced.
 */
package unnamed;

import java.util.WeakHashMap;

/**
 * Shared singleton holding a weak-keyed cache.
 */
public final class SharedCacheHolder {
    public static final SharedCacheHolder INSTANCE;
    public static final WeakHashMap weakCache;

    static {
        INSTANCE = new SharedCacheHolder();
        weakCache = new WeakHashMap();
    }
}
