/*
 * Parcelable record of six ints, a boolean and a string. writeToParcel opens an object header,
 * then writes each field after a header carrying its field id and byte size, and closes the header
 * with the start position it got back. CREATOR, built from RecordCreator, is what Android uses to
 * read instances back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableRecord
        extends AbstractSafeParcelable {

    /**
     * Android requires a public static field with exactly this name to unparcel the class.
     */
    public static final Parcelable.Creator<ParcelableRecord> CREATOR = new RecordCreator(22);
    public final int firstInt;
    public final int secondInt;
    public final int thirdInt;
    public final int fourthInt;
    public final int fifthInt;
    public final int sixthInt;
    public final boolean flag;
    public final String label;

    public ParcelableRecord(
            int firstInt,
            int secondInt,
            int thirdInt,
            int fourthInt,
            int fifthInt,
            int sixthInt,
            boolean flag,
            String label) {
        this.firstInt = firstInt;
        this.secondInt = secondInt;
        this.thirdInt = thirdInt;
        this.fourthInt = fourthInt;
        this.fifthInt = fifthInt;
        this.sixthInt = sixthInt;
        this.flag = flag;
        this.label = label;
    }

    @Override
    public final void writeToParcel(
            Parcel dest,
            int flags) {
        // The returned start position must be passed to finishObjectHeader at the end, so that
        // every write in between falls inside this object.
        int start = ColorResolver.beginObjectHeader(dest, 20293);
        // Each int is preceded by a header with its field id and size 4. Ids run from 2 to 9 in
        // field order, and a reader must use the same ids.
        ColorResolver.writeHeader(dest, 2, 4);
        int value = this.firstInt;
        dest.writeInt(value);
        ColorResolver.writeHeader(dest, 3, 4);
        int i2 = this.secondInt;
        dest.writeInt(i2);
        ColorResolver.writeHeader(dest, 4, 4);
        int i3 = this.thirdInt;
        dest.writeInt(i3);
        ColorResolver.writeHeader(dest, 5, 4);
        int i4 = this.fourthInt;
        dest.writeInt(i4);
        ColorResolver.writeHeader(dest, 6, 4);
        int i5 = this.fifthInt;
        dest.writeInt(i5);
        ColorResolver.writeHeader(dest, 7, 4);
        int i6 = this.sixthInt;
        dest.writeInt(i6);
        ColorResolver.writeHeader(dest, 8, 4);
        boolean boolValue = this.flag;
        // The boolean is stored as a 4-byte int, 1 for true and 0 for false.
        dest.writeInt(boolValue ? 1 : 0);
        ColorResolver.writeString(dest, 9, this.label);
        ColorResolver.finishObjectHeader(dest, start);
    }
}
