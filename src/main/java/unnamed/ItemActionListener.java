/*
 * Callbacks for selecting an item or toggling a flag on it, each tagged with a request type.
 */
package unnamed;

import com.google.android.datatransport.runtime.TransportContext;

public interface ItemActionListener {

    void onItemSelected(TransportContext item, int requestType);

    void onItemToggled(TransportContext item, int requestType, boolean flag);
}
