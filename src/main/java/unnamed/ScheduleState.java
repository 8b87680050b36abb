/*
 * Mutable BaseEntity built from a MaintenanceForItem, holding a date, a timestamp, a flag, two
 * ints and DateUnit settings.
 */
package unnamed;

import it.mimedex.iriday.DateUnit;

import java.time.LocalDate;

public final class ScheduleState extends BaseEntity
{
	public LocalDate date;
	public long timestamp;
	public boolean active;
	public int count;
	public int index;
	public DateUnit settings;

	public ScheduleState(MaintenanceForItem item)
	{
		super(item);
	}
}
