/*
 * Holds one shared static WeakHashMap whose entries drop once their keys are no longer strongly
 * reachable.
 */
package unnamed;

import java.util.WeakHashMap;

public final class WeakCache
{
    
    public static final WeakCache INSTANCE = new WeakCache();
    
    public static final WeakHashMap cache = new WeakHashMap<>();
}
