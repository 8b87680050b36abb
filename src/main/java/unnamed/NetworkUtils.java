/*
 * Returns the connectivity manager's active network. A null manager fails at once with a
 * NullPointerException, and the result is null when there is no default network.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import java.util.Objects;

public abstract class NetworkUtils {
    public static final Network activeNetwork(ConnectivityManager connectivityManager) {
        Objects.requireNonNull(connectivityManager);
        Network network = connectivityManager.getActiveNetwork();
        return network;
    }
}
