/*
 * Saved state that carries one nested Parcelable after the fields of SavedStateBase. The parcel
 * constructor reads it back in the order writeToParcel writes it, superclass part first.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableState extends SavedStateBase {
    public Parcelable mSavedState;

    public static final Parcelable.Creator<ParcelableState> CREATOR = new SavedStateCreator(5);

    public ParcelableState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // Falls back to the class loader of LayoutManagerCompat when the caller passes none.
        mSavedState = source.readParcelable(loader != null ? loader : LayoutManagerCompat.class.getClassLoader());
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mSavedState, 0);
    }

    public ParcelableState(Parcelable superState) {
        super(superState);
    }

}
