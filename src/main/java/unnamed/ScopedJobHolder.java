/*
 * Builds a coroutine from the block in an unstarted state, using this holder as both receiver and
 * completion. launch starts it later through the interceptor.
 */
package unnamed;

public final class ScopedJobHolder extends BaseCoroutine {

    public final ResumeHandle job;

    public ScopedJobHolder(final ExecutionContext scope, final SuspendBlock block) {
        super(scope, false);
        this.job = ContinuationHelpers.createUnstarted(block, this, this);
    }

    @Override
    public final void launch() {
        try {
            DispatchHelpers.resumeCancellable(ContinuationHelpers.intercept(this.job), UnitValue.instance);
        } catch (Throwable failure) {
            // A failure while starting is passed to complete as a FailureResult before being
            // rethrown.
            complete(new FailureResult(failure));
            throw failure;
        }
    }

}
