/*
 * Holds an item's name, label and response payload, with its children kept both in a list and in
 * an int-keyed SparseArray.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;

public final class ItemState {
    public final ArrayList children = new ArrayList();
    public final SparseArray childrenById = new SparseArray();
    public String label;
    public String name;
    public HttpResponse payload;
}
