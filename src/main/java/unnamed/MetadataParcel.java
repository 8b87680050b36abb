/*
 * Immutable Parcelable holding a status, id, label and arrays of items, properties, tags and
 * entries. writeToParcel frames them as one header-delimited object with a numbered field per
 * value, and CREATOR is the matching Parcelable.Creator.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class MetadataParcel extends AbstractSafeParcelable {

    public static final Parcelable.Creator<MetadataParcel> CREATOR = new ParcelCreator(24);

    public final Status status;
    public final String id;
    public final String label;
    public final ItemInfo[] items;
    public final PropertyInfo[] properties;
    public final String[] tags;
    public final EntryInfo[] entries;

    public MetadataParcel(Status status, String id, String label, ItemInfo[] items, PropertyInfo[] properties, String[] tags, EntryInfo[] entries) {
        this.status = status;
        this.id = id;
        this.label = label;
        this.items = items;
        this.properties = properties;
        this.tags = tags;
        this.entries = entries;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned start position is needed by finishObjectHeader to close the object, so
        // every field write must sit between the two calls. Fields 2 to 8 identify each value to
        // the reader, so renumbering one breaks existing readers.
        int objectStart = ColorResolver.beginObjectHeader(parcel, 20293);
        ColorResolver.writeParcelable(parcel, 2, this.status, flags);
        ColorResolver.writeString(parcel, 3, this.id);
        ColorResolver.writeString(parcel, 4, this.label);
        ColorResolver.writeTypedArray(parcel, 5, this.items, flags);
        ColorResolver.writeTypedArray(parcel, 6, this.properties, flags);
        ColorResolver.writeStringArray(parcel, 7, this.tags);
        ColorResolver.writeTypedArray(parcel, 8, this.entries, flags);
        ColorResolver.finishObjectHeader(parcel, objectStart);
    }
}
