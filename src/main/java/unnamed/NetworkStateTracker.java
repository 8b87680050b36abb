package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/** {@link NetworkStateTracker} checks whether current device is connected to the internet. */
public final class NetworkStateTracker extends ReceiverRegistration {
  /**
   * Looked up once from the application context held by the base class. Both state reads below
   * share this manager.
   */
  public final ConnectivityManager connectivityManager;

  /**
   * Creates a network state tracker.
   *
   * @param context the context in which the tracker will be tracking the network state.
   */
  public NetworkStateTracker(
      Context context, ChildrenSelection networkStateListener) {
    super(context, networkStateListener);
    connectivityManager =
        (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  @Override
  public final Object readNetworkState() {
    return NetworkStates.getActiveNetworkState(connectivityManager);
  }

  @Override
  public final IntentFilter createIntentFilter() {
    return new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
  }

  @Override
  public final void onReceive(Intent intent) {
    // Only connectivity-change broadcasts update the state, and any other action is ignored. The
    // state is re-read from the manager rather than taken from the intent.
    if (FontCallback.areEqual(intent.getAction(), "android.net.conn.CONNECTIVITY_CHANGE")) {
      LogTagFactory.get().debug(NetworkStates.TAG, "Network broadcast received");
      onNetworkStateChanged(NetworkStates.getActiveNetworkState(connectivityManager));
    }
  }
}
