/*
 * Saved view state that adds a single checked flag to the parent state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class CheckedSavedState extends View.BaseSavedState {
	public boolean checked;
	public static final Parcelable.Creator<CheckedSavedState> CREATOR = new ViewStateCreator((byte) 1);
	
	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		// Written after the parent data, as one byte of 1 or 0, because the parcel constructor
		// reads it back in that same order.
		parcel.writeByte((byte) (checked ? 1 : 0));
	}
	
	public CheckedSavedState(Parcel source) {
		super(source);
		checked = source.readByte() != 0;
	}
	
	public CheckedSavedState(Parcelable superState) {
		super(superState);
	}
}
