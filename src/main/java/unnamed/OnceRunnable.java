/*
 * Runnable that delivers one lifecycle event to a LifecycleRegistry the first time it runs. Any
 * later run does nothing.
 */
package unnamed;

import java.util.Objects;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

public final class OnceRunnable implements Runnable {
	public final LifecycleRegistry dispatcher;
	public final Lifecycle.Event task;
	public boolean executed;
	
	public OnceRunnable(LifecycleRegistry dispatcher, Lifecycle.Event task) {
		Objects.requireNonNull(task);
		this.dispatcher = dispatcher;
		this.task = task;
	}
	
	@Override
	public final void run() {
		if (!this.executed) {
			this.dispatcher.handleLifecycleEvent(this.task);
			// The flag is set after dispatch, so if handleLifecycleEvent throws, a later run will
			// try again.
			this.executed = true;
		}
	}
}
