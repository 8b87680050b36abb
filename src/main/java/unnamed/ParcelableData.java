/*
 * Parcelable holding a version number, a ConnectionStatus and an AccountResolveResult, written as
 * numbered fields inside an object header. CREATOR builds instances back from a parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableData> CREATOR = new ParcelableCreator(10);
    public final int version;
    public final ConnectionStatus status;
    public final AccountResolveResult details;

    public ParcelableData(int version, ConnectionStatus status, AccountResolveResult details) {
        this.version = version;
        this.status = status;
        this.details = details;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // The returned start position must be passed to finishObjectHeader after the last field is
        // written.
        int headerStart = ColorResolver.beginObjectHeader(parcel, 20293);
        // Field 1 is the version int, written here through an explicit header followed by the raw
        // int.
        ColorResolver.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.version);
        // Fields 2 and 3 are the nested parcelables; the write flags are passed through to them.
        ColorResolver.writeParcelable(parcel, 2, this.status, i);
        ColorResolver.writeParcelable(parcel, 3, this.details, i);
        ColorResolver.finishObjectHeader(parcel, headerStart);
    }
}
