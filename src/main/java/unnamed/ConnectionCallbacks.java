/*
 * Callback pair for a connection becoming available or being suspended.
 */
package unnamed;

import android.os.Bundle;

public interface ConnectionCallbacks {
	void onConnected(Bundle bundle);

	void onConnectionSuspended(int i);
}
