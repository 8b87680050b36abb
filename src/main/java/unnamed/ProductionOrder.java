/*
 * Mutable holder for a title, a count, a list of items and a set of keys.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

public final class ProductionOrder {
    public String title;

    public int count;

    public final ArrayList items = new ArrayList<>();

    public final HashSet keys = new HashSet<>();
}
