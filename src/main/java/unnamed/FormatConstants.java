/*
 * Shared half-down rounding (2.5 becomes 2, 2.6 becomes 3) and the platform line separator.
 */
package unnamed;

import java.math.RoundingMode;

public abstract class FormatConstants
{
	public static final RoundingMode DEFAULT_ROUNDING = RoundingMode.HALF_DOWN;
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
