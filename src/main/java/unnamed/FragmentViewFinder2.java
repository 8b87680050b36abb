package unnamed;

import android.view.View;

/**
 * Looks up views inside the view of its fragment.
 */
public final class FragmentViewFinder2 extends o90
{
	// The fragment whose view is searched.
	public final k30 fragment;

	public FragmentViewFinder2(k30 fragment)
	{
		super();
		this.fragment = fragment;
	}

	/**
	 * True only while fragment.F is non-null.
	 */
	@Override
	public final boolean K()
	{
		return fragment.F != null;
	}

	@Override
	public final View H(int id)
	{
		View view = fragment.F;
		if (view != null)
		{
			return view.findViewById(id);
		}
		// Without a view an error is reported and null is returned instead of throwing.
		ErrorReporter.report(
				fragment, " does not have a view", "Fragment ");
		return null;
	}
}
