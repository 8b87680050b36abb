/*
 * Process-wide singleton that posts runnables to the main looper. It creates the main Handler only
 * on the first post.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadPoster extends FragmentBase {
	public static volatile MainThreadPoster instance;
	public static final TaskExecutorRelay EMPTY_TASK = new TaskExecutorRelay((byte) 0);
	public final MainHandlerProvider handlerHolder = new MainHandlerProvider();
	
	public static MainThreadPoster getInstance() {
		// This fast path skips the lock once instance is set. The second null check inside the
		// lock stops two racing threads from each creating an instance.
		if (instance != null)
			return instance;
		synchronized (MainThreadPoster.class) {
			if (instance == null) {
				instance = new MainThreadPoster();
			}
		}
		return instance;
	}
	
	public final void postToMainThread(Runnable r) {
		MainHandlerProvider provider = this.handlerHolder;
		// The same double check, under the provider's lock, builds the main-looper Handler only
		// once.
		if (provider.mainHandler == null) {
			Object mLock = provider.lock;
			synchronized (mLock) {
				if (provider.mainHandler == null) {
					Handler handler = MainHandlerProvider.createHandler(Looper.getMainLooper());
					provider.mainHandler = handler;
				}
			}
		}
		Handler mHandler = provider.mainHandler;
		mHandler.post(r);
	}
}
