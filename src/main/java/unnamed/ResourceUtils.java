/*
 * Static pass-through that fills outValue with the resource id's value for the given density.
 */
package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

public abstract class ResourceUtils
{
	public static void loadDensityValue(Resources resources, int id, int density, TypedValue outValue, boolean resolveRefs)
	{
		resources.getValueForDensity(id, density, outValue, resolveRefs);
	}
}
