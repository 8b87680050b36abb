/*
 * Time slot with start, end, duration, an enabled flag and a label, written to a Parcel as a
 * tagged object.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ScheduleSlot extends ParcelableBase {
	public int startHour;
	public int startMinute;
	public int endHour;
	public int endMinute;
	public int durationHours;
	public int durationMinutes;
	public boolean enabled;
	public String label;
	public static final Parcelable.Creator<ScheduleSlot> CREATOR = new ParcelableCreator((byte) 23);
	
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// beginObject returns the start position, and finishObject takes it back at the end to
		// close the object.
		int startWrite = ParcelWriterUtil.beginObject(dest, 20293);
		int startHour = this.startHour;
		// Each int field is written as a header carrying its field id (2 to 8) and size 4,
		// followed by its value. The ids must match what the CREATOR reads back.
		ParcelWriterUtil.writeFieldHeader(dest, 2, 4);
		dest.writeInt(startHour);
		int startMinute = this.startMinute;
		ParcelWriterUtil.writeFieldHeader(dest, 3, 4);
		dest.writeInt(startMinute);
		int endHour = this.endHour;
		ParcelWriterUtil.writeFieldHeader(dest, 4, 4);
		dest.writeInt(endHour);
		int endMinute = this.endMinute;
		ParcelWriterUtil.writeFieldHeader(dest, 5, 4);
		dest.writeInt(endMinute);
		int durationHours = this.durationHours;
		ParcelWriterUtil.writeFieldHeader(dest, 6, 4);
		dest.writeInt(durationHours);
		int durationMinutes = this.durationMinutes;
		ParcelWriterUtil.writeFieldHeader(dest, 7, 4);
		dest.writeInt(durationMinutes);
		// The boolean goes into the parcel as an int, 1 or 0, under field id 8.
		int enabled = this.enabled ? 1 : 0;
		ParcelWriterUtil.writeFieldHeader(dest, 8, 4);
		dest.writeInt(enabled);
		ParcelWriterUtil.writeString(dest, 9, this.label);
		ParcelWriterUtil.finishObject(dest, startWrite);
	}
}
