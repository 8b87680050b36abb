/*
 * Abstract base that joins ServiceBinder with Android's ServiceConnection callbacks and adds no
 * members of its own.
 */
package unnamed;

import android.content.ServiceConnection;

public abstract class AbstractServiceConnection implements ServiceBinder, ServiceConnection {
}
