/*
 * Parcelable holder of two strings. writeToParcel writes b and c as fields 2 and 3 between a
 * header start and end recorded through jp.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class tb extends b0 {
    public static final Parcelable.Creator<tb> CREATOR = new k22(3);
    public final String b;
    public final String c;

    public tb(String b, String c) {
        this.b = b;
        this.c = c;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerPosition = jp.n0(dest, 20293);
        jp.g0(dest, 2, this.b);
        jp.g0(dest, 3, this.c);
        // Must come after the field writes, since it closes the header opened at headerPosition.
        jp.q0(dest, headerPosition);
    }
}
