/*
 * Carries the request code, result code and Intent of an activity result as a Parcelable that also
 * reports a Status, and writes itself with the ColorResolver header helpers.
 */
package unnamed;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class IntentResult extends SafeParcelableBase implements StatusResult {

    public static final Parcelable.Creator<IntentResult> CREATOR = new ActivityResultCreator(6);

    public final int requestCode;

    public final int resultCode;

    public final Intent data;

    public IntentResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final Status getStatus() {
        // Picks one of two Status constants, based only on whether resultCode is 0.
        return this.resultCode == 0 ? Status.f : Status.h;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned value marks where the object starts and must be passed to
        // finishObjectHeader once every field has been written.
        int header = ColorResolver.beginObjectHeader(parcel, 20293);
        // Fields 1 and 2 are ints, each written after a header that gives its field number and a
        // 4-byte size.
        ColorResolver.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.requestCode);
        ColorResolver.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.resultCode);
        ColorResolver.writeParcelable(parcel, 3, this.data, flags);
        ColorResolver.finishObjectHeader(parcel, header);
    }
}
