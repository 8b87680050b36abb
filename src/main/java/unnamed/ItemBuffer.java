/*
 * Holds a text string and an item list, starting empty with the no-arg constructor.
 */
package unnamed;

import java.util.ArrayList;

public final class ItemBuffer {
    public String text;
    public ArrayList items;

    public ItemBuffer() {
        text = "";
        items = new ArrayList<>();
    }

    // Leaves the fields uninitialized.
    public ItemBuffer(int i) {}
}
