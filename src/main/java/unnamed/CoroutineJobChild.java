/*
 * Base for children tied to a Job: cancellation detaches the child from its job, it always reports
 * itself active with no dispatcher, and subclasses supply onFailure.
 */
package unnamed;

public abstract class CoroutineJobChild extends ReflectionOwner implements JobHandle, DispatcherSource, Converter {
    public Job job;

    @Override
    public final void onCancelled() {
        Job job = this.getJob();
        job.removeChild(this);
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final CoroutineDispatcher getDispatcher() {
        return null;
    }

    /**
     * An unset job is reported through FontCallback.throwUninitialized, and the following throw
     * null means this never returns null, so onCancelled and toString need the job set first.
     */
    public final Job getJob() {
        Job job = this.job;
        if (job == null) {
            FontCallback.throwUninitialized("job");
            throw null;
        }
        return job;
    }

    @Override
    public final String toString() {
        return new StringBuilder(this.getClass().getSimpleName()).append('@').append(ClassHolder.identityHash(this))
                .append("[job@").append(ClassHolder.identityHash(this.getJob())).append(']').toString();
    }

    public abstract void onFailure(Throwable p0);
}
