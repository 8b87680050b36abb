/*
 * Wraps a removed item; its string form is Removed[item].
 */
package unnamed;

public final class RemovedItem
{
	public final ReflectionOwner item;

	public RemovedItem(ReflectionOwner item)
	{
		this.item = item;
	}

	@Override
	public String toString()
	{
		return "Removed[" + item + ']';
	}
}
