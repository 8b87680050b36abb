package unnamed;

/**
 * Associa un {@link FrameContinuation} a un {@link ExecutionContext} e gli inoltra gli eventi.
 */
public final class DelegatingPair implements Resumable, StackFrame 
{
	public final FrameContinuation first;
	public final ExecutionContext second;
	
	/**
	 * @param bindEvent destinatario degli eventi, restituito da {@link #getFirst()}.
	 * @param viewAssigner contesto restituito da {@link #getSecond()}.
	 */
	public DelegatingPair(FrameContinuation bindEvent, ExecutionContext viewAssigner)
	{
		this.first = bindEvent;
		this.second = viewAssigner;
	}

	@Override
	public final StackFrame getFirst()
	{
		// Compiles only because FrameContinuation is assignable to StackFrame.
		return first;
	}

	@Override
	public final ExecutionContext getSecond() 
	{
		return second;
	}

	@Override
	public final void accept(Object event)
	{
		// Events go only to first. second is only held for getSecond() and never receives them.
		first.accept(event);
	}
}
