/*
 * Mutable state holder derived from BaseState with a null parent: a sparse array of actions, a
 * list of filters, a map of callbacks by type, and nullable registered and version values.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

public final class ReceiverState extends BaseState {
  public final SparseArray mActions = new SparseArray();
  public final ArrayList mFilters = new ArrayList();
  public final HashMap mTypeBroadcastCallbacks = new HashMap();
  public Boolean mRegistered;
  public Long mVersion;

  public ReceiverState() {
    super((BaseState) null);
  }
}
