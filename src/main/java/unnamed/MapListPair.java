/*
 * Holds final references to a Map and a List, stored exactly as given. EMPTY pairs
 * Collections.emptyMap with emptyList.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MapListPair {
    public static final MapListPair EMPTY;

    public MapListPair(Map map, List list) {
        this.attributes = map;
        this.items = list;
    }

    public final Map attributes;

    public final List items;

    static {
        Map map = Collections.emptyMap();
        List list = Collections.emptyList();
        EMPTY = new MapListPair(map, list);
    }

}
