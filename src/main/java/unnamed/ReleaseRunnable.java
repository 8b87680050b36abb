/*
 * Runs submitted tasks one at a time on an underlying executor. execute wraps each runnable and
 * queues it under lock. scheduleNext moves the next wrapper into active and hands it on, and it is
 * started only when nothing is active. Mode 0 wraps tasks in TaskRunnable for an
 * ImmediateExecutor; mode 1 wraps them in QueuedRunnable for an ExecutorService.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ReleaseRunnable implements Executor {
	public final int mode;
	public final Executor executor;
	public final ArrayDeque tasks;
	public final Object lock;
	/**
	 * Null means nothing is running, which is the condition that lets execute start the queue;
	 * only scheduleNext sets it.
	 */
	public Runnable active;

	@Override
	public final void execute(Runnable runnable) {
		switch (mode) {
			case 0:
				enqueue(runnable);
				return;
			default:
				synchronized (lock) {
					tasks.add(new QueuedRunnable(this, runnable, 12, false));
					if (active == null) {
						scheduleNext();
					}
				}
				return;
		}
	}

	private final void enqueue(Runnable runnable) {
		synchronized (lock) {
			tasks.add(new TaskRunnable(this, 0, runnable));
			if (active == null) {
				scheduleNext();
			}
		}
	}

	/**
	 * Reports whether queued tasks wait, read under the same lock the writers use.
	 */
	public boolean hasPending() {
		boolean z;
		synchronized (lock) {
			z = !tasks.isEmpty();
		}
		return z;
	}

	public final void scheduleNext() {
		switch (mode) {
			case 0:
				synchronized (lock) {
					Runnable runnable = (Runnable) tasks.poll();
					active = runnable;
					if (runnable != null) {
						((ImmediateExecutor) executor).execute(runnable);
					}
				}
				return;
			// This branch takes no lock itself, so callers must already hold lock, as execute
			// does.
			default:
				Runnable runnable = (Runnable) tasks.poll();
				active = runnable;
				if (runnable != null) {
					((ExecutorService) executor).execute(runnable);
				}
				return;
		}
	}

	public ReleaseRunnable(ImmediateExecutor immediateExecutor) {
		this.mode = 0;
		this.lock = new Object();
		this.tasks = new ArrayDeque();
		this.executor = immediateExecutor;
	}

	public ReleaseRunnable(ExecutorService executorService) {
		this.mode = 1;
		this.executor = executorService;
		this.tasks = new ArrayDeque();
		this.lock = new Object();
	}
}
