/*
 * Task that stops one piece of work in a WorkProcessor for a given generation and logs whether the
 * stop reported an interruption.
 */
package unnamed;

public final class StopWorkRunnable implements Runnable {

	public final WorkProcessor processor;
	public final WorkToken request;
	public final boolean forceStop;
	public final int generation;

	public StopWorkRunnable(final WorkProcessor processor, final WorkToken request, final boolean forceStop, final int generation) {
		this.processor = processor;
		this.request = request;
		this.forceStop = forceStop;
		this.generation = generation;
	}

	@Override
	public void run() {
		final boolean interrupted;
		if (forceStop) {
			final String workSpecId = request.workId.workSpecId;
			final WorkerTask worker;
			// A forced stop removes the worker while holding the processor lock, then interrupts
			// it after the lock is released.
			synchronized (processor.lock) {
				worker = processor.cleanUpWorker(workSpecId);
			}
			interrupted = WorkProcessor.interrupt(workSpecId, worker, generation);
		} else {
			// Otherwise the processor's own stopWork handles both the request and the generation.
			interrupted = processor.stopWork(request, generation);
		}
		LoggerFactory.getInstance().debug(
				LoggerFactory.tagWithPrefix("StopWorkRunnable"),
				"StopWorkRunnable for " + request.workId.workSpecId + "; Processor.stopWork = " + interrupted
		);
	}
}
