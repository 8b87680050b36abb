/*
 * View state that holds only an active flag. It never supplies a transition and prints as Active
 * or New.
 */
package unnamed;

public final class EmptyState implements ViewState
{
	public final boolean active;

	public EmptyState(boolean active)
	{
		this.active = active;
	}

	@Override
	public boolean isActive()
	{
		return active;
	}

	@Override
	public ViewTransition2 getTransition()
	{
		return null;
	}

	@Override
	public String toString()
	{
		return "Empty{" +
				(active ? "Active" : "New") +
				'}';
	}
}
