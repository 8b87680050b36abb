/*
 * Parcelable carrier of an enabled flag, a visible flag and a nullable title, created through
 * MultiParcelableCreator.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder of two flags and an optional title.
 */
public final class ParcelableFlags implements Parcelable {

    public static final Parcelable.Creator<ParcelableFlags> CREATOR = new MultiParcelableCreator(27);

    public boolean enabled;

    public boolean visible;

    public String title;

    public ParcelableFlags(boolean flag) {
        // A new instance starts visible with no title; only enabled comes from the caller.
        enabled = flag;
        visible = true;
        title = null;
    }

    public ParcelableFlags(Parcel parcel) {
        visible = true;
        // Reads must follow writeToParcel's order: enabled byte, then visible byte, then title.
        // Any nonzero byte reads as true.
        enabled = parcel.readByte() != 0;
        visible = parcel.readByte() != 0;
        title = parcel.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Booleans are written as single bytes, 1 or 0, to match the reading constructor.
        parcel.writeByte((byte) (enabled ? 1 : 0));
        parcel.writeByte((byte) (visible ? 1 : 0));
        parcel.writeString(title);
    }
}
