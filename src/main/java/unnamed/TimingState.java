/*
 * Plain mutable record of a timestamp, phase, start and end values, and repeat count.
 */
package unnamed;

public final class TimingState
{
	public long timestamp;

	public int phase;

	public int startValue, endValue;

	public int repeatCount;
}
