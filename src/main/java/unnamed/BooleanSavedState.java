/*
 * Saved state that adds one expanded flag after the state kept by its parent class e, stored as an
 * int. The parent's parcel data is read and written first, so the flag must stay last in both
 * directions.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class BooleanSavedState extends e
{
    public boolean expanded;

    public BooleanSavedState(Parcel source, ClassLoader loader)
    {
        super(source, loader);
        if (loader == null)
            BooleanSavedState.class.getClassLoader(); // il risultato non viene usato
        // The int 1 restores true; any other value, including 0, restores false.
        expanded = source.readInt() == 1;
    }

    public BooleanSavedState(Parcelable superState)
    {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        out.writeInt(expanded ? 1 : 0);
    }

    public static final Parcelable.Creator<BooleanSavedState> CREATOR
            = new d((byte)4);
}
