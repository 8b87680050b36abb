package unnamed;

/**
 * Nodo legato a un {@link ParentJob}, da cui si rimuove al rilascio.
 */
public abstract class JobHolder extends ListNode implements Releasable, JobState, StateProvider
{
	/**
	 * Il lavoro a cui appartiene questo nodo.
	 */
	public ParentJob job;

	/**
	 * @return Sempre true.
	 */
	@Override
	public final boolean isActive()
	{
		return true;
	}

	/**
	 * @return Null.
	 */
	@Override
	public final NodeSnapshot getSnapshot()
	{
		return null;
	}

	/**
	 * Rimuove questo nodo dal suo lavoro.
	 */
	@Override
	public final void release()
	{
		// Fails through getJob() when job was never assigned.
		getJob().removeNode(this);
	}

	/**
	 * Returns the owning job and throws through Checks.throwUninitialized while it is still null.
	 */
	public final ParentJob getJob()
	{
		ParentJob job = this.job;
		if (job == null)
		{
			Checks.throwUninitialized("job");
			// Lets the compiler treat this branch as ending, so job is non-null below.
			throw null;
		}
		return job;
	}

	/**
	 * Una semplice {@code toString()} utile per il debug.
	 */
	@Override
	public final String toString()
	{
		// Calls getJob(), so this also fails on an unassigned job.
		return new StringBuilder(getClass().getSimpleName()).append('@').append(ContinuationSupport.hexAddress(this))
				.append("[job@").append(ContinuationSupport.hexAddress(getJob())).append(']').toString();
	}
}
