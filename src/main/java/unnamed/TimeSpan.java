/*
 * Stores a start and an end time as public mutable longs; nothing checks their order.
 */
package unnamed;

public final class TimeSpan {
	
	public long startTime;
	
	public long endTime;

}
