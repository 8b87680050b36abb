/*
 * Android service base that reports its own callbacks as lifecycle events to a dispatcher built in
 * the constructor; that dispatcher's registry is exposed through getLifecycle. onCreate sends
 * ON_CREATE before the superclass runs. Both onBind and the legacy onStart send ON_START.
 * onDestroy sends ON_STOP and then ON_DESTROY before the superclass tears down.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public abstract class LifecycleService extends Service implements LifecycleProvider {

	public final MachineDetailState lifecycleRegistry;

	public LifecycleService() {
		MachineDetailState dispatcher = new MachineDetailState(0);
		dispatcher.registry = new LifecycleTracker(this);
		dispatcher.handler = new Handler();
		lifecycleRegistry = dispatcher;
	}

	@Override
	public final LifecycleTracker getLifecycle() {
		return (LifecycleTracker) lifecycleRegistry.registry;
	}

	@Override
	public final IBinder onBind(Intent intent) {
		lifecycleRegistry.dispatch(LifecycleEvent.ON_START);
		return null;
	}

	@Override
	public void onCreate() {
		lifecycleRegistry.dispatch(LifecycleEvent.ON_CREATE);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		lifecycleRegistry.dispatch(LifecycleEvent.ON_STOP);
		lifecycleRegistry.dispatch(LifecycleEvent.ON_DESTROY);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onStart(Intent intent, int startId) {
		lifecycleRegistry.dispatch(LifecycleEvent.ON_START);
		super.onStart(intent, startId);
	}
}
