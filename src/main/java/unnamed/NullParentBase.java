package unnamed;

/**
 * Subclasses cannot choose the superclass constructor argument; it is always null.
 */
public abstract class NullParentBase extends HierarchyBase
{
	public static final int DEFAULT_MODE = 0;

	/**
	 * Passa null al costruttore della superclasse.
	 */
	protected NullParentBase()
	{
		super(null);
	}
}
