/*
 * Mutable holder fixed to one owner; name, handler and session are assigned afterwards.
 */
package unnamed;

public final class ItemHolder
{
	public final ListItemType owner;

	public String name;

	public NamedChoice handler;

	public TeamMember session;

	public ItemHolder(ListItemType owner)
	{
		this.owner = owner;
	}
}
