/*
 * Saved view state that adds a checked flag to SavedStateBase; the flag is written after the
 * superclass data as 1 or 0 and read back in that same order by the Parcel constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedState3 extends SavedStateBase {
    public boolean checked;

    public SavedState3(Parcel in, ClassLoader loader) {
        super(in, loader);
        checked = in.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(checked ? 1 : 0);
    }

    public SavedState3(Parcelable superState) {
        super(superState);
    }

    public static final Parcelable.Creator<SavedState3> CREATOR = new SavedStateCreator(2);
}
