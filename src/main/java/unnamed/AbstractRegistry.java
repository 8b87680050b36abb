/*
 * Base holder for a map of entries and an insertion-ordered key set; reset does nothing here.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedHashSet;

public abstract class AbstractRegistry {
    public final HashMap entries = new HashMap();
    public final LinkedHashSet keys = new LinkedHashSet();

    public void reset() {
    }
}
