/*
 * Parcelable key, value and type triple, written into numbered fields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShipmentKeyValue extends BaseParcelable {

    public String key;
    public String value;
    public int type;

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        final int header = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 2, key);
        ParcelWriter.writeString(parcel, 3, value);
        // The type gets its own header from writeHeader before its raw int is written.
        // finishObject then closes the header returned by beginObject.
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(type);
        ParcelWriter.finishObject(parcel, header);
    }

    public static final Parcelable.Creator<ShipmentKeyValue> CREATOR = new ParcelCreator((byte) 10);
}
