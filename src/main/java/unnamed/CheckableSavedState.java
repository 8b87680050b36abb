/*
 * Saves a checked flag next to a view's superclass state so the flag survives save and restore;
 * the parcel constructor reads back what writeToParcel writes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class CheckableSavedState extends View.BaseSavedState {
	public static final Parcelable.Creator<CheckableSavedState> CREATOR = new SavedStateCreator(1);
	public boolean checked;

	public CheckableSavedState(Parcel parcel) {
		super(parcel);
		this.checked = parcel.readByte() != 0;
	}

	@Override
	public final void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
		// The flag is written after the super state as one byte, 1 or 0, which matches the read
		// order in the parcel constructor; writing it elsewhere would misread the stream.
		parcel.writeByte((byte) (this.checked ? 1 : 0));
	}

	public CheckableSavedState(Parcelable superState) {
		super(superState);
	}
}
