package unnamed;

import java.util.Objects;

public final class OnceRunnable implements Runnable {
	public final LifecycleDispatcher dispatcher;
	public final LifecycleEvent task;
	public boolean executed;
	
	public OnceRunnable(LifecycleDispatcher dispatcher, LifecycleEvent task) {
		Objects.requireNonNull(task);
		this.dispatcher = dispatcher;
		this.task = task;
	}
	
	@Override
	public final void run() {
		// executed is set only after handleEvent returns, so if the handler throws, a later run
		// tries the task again.
		if (!this.executed) {
			this.dispatcher.handleEvent(this.task);
			this.executed = true;
		}
	}
}
