/*
 * Deferred factory whose kind picks what get() builds; primary and secondary hold different types
 * for each kind.
 */
package unnamed;

import android.content.Context;

public final class ValueProvider3 implements ValueProvider2
{
	public final int kind;
	public final Object primary;
	public final Object secondary;

	public ValueProvider3(Object primary, int kind, Object secondary)
	{
		this.kind = kind;
		this.primary = primary;
		this.secondary = secondary;
	}

	public Object get()
	{
		switch (kind)
		{
			case 0:
			{
				// Kind 0: secondary is the ComponentSpec and primary the registry; the spec's own
				// factory builds from that selection.
				return ((ComponentSpec)secondary).factory.create(new ChildrenSelection((ComponentSpec)secondary, (ComponentRegistry)primary));
			}
			case 1:
			{
				return new KeyedStorage((Context)primary, (String)secondary);
			}
			default:
			{
				// Default: primary is the app and secondary the Context.
				AppInstance app = (AppInstance)primary;
				String key = app.getPersistenceKey();
				DependencyComponent component = (DependencyComponent)app.components.get(DependencyComponent.class);
				return new PersistedStore((Context)secondary, key);
			}
		}
	}
}
