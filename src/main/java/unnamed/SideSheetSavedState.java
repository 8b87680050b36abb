/*
 * Saved state of a side sheet: one int written after the parent state and read back in that same
 * order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetSavedState extends ViewSavedState {
	public final int state;
	public static final Parcelable.Creator<SideSheetSavedState> CREATOR;
	
	static {
		CREATOR = new BehaviorStateCreator((byte) 6);
	}
	
	public SideSheetSavedState(Parcel source, ClassLoader loader) {
		super(source, loader);
		this.state = source.readInt();
	}
	
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.state);
	}
	
	public SideSheetSavedState(SideSheetBehavior sideSheetBehavior) {
		// Starts from EMPTY_STATE, so no parent view state is carried. The int is copied from the
		// behavior's h field.
		super(AbsSavedState.EMPTY_STATE);
		this.state = sideSheetBehavior.h;
	}
}
