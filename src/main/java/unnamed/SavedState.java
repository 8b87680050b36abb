/*
 * Parcelable state that holds a selected index and an expanded flag on top of the parent's saved
 * state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedState extends AbstractSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator(9);
    public int selectedIndex;
    public boolean expanded;

    public SavedState(Parcelable superState) {
        super(superState);
    }

    /**
     * Reads in the order writeToParcel writes: the parent state, then the index, then the flag as
     * an int where any nonzero value means true.
     */
    public SavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        selectedIndex = in.readInt();
        expanded = in.readInt() != 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(selectedIndex);
        dest.writeInt(expanded ? 1 : 0);
    }
}
