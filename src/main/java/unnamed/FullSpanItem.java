/*
 * Parcelable record of one full-span position's gap state: the position, a gap direction, an
 * unwanted-gap flag and an optional gap value per span. The Parcel constructor reads the fields in
 * the same order writeToParcel writes them, and toString lists them all.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class FullSpanItem implements Parcelable {
    public static final Creator<FullSpanItem> CREATOR = new IndexedCreator(2);

    public int[] gapPerSpan;
    public final int gapDirection;
    public final boolean hasUnwantedGapAfter;
    public int position;

    public FullSpanItem(Parcel parcel) {
        // Read order must stay position, gapDirection, flag, count, array, mirroring
        // writeToParcel.
        this.position = parcel.readInt();
        this.gapDirection = parcel.readInt();
        this.hasUnwantedGapAfter = parcel.readInt() == 1;
        // A count of 0 leaves gapPerSpan null, so an empty array written out comes back as null.
        int readInt = parcel.readInt();
        if (readInt > 0) {
            int[] gaps = new int[readInt];
            this.gapPerSpan = gaps;
            parcel.readIntArray(gaps);
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FullSpanItem{");
        sb.append("mPosition=");
        sb.append(this.position);
        sb.append(", mGapDir=");
        sb.append(this.gapDirection);
        sb.append(", mHasUnwantedGapAfter=");
        sb.append(this.hasUnwantedGapAfter);
        sb.append(", mGapPerSpan=");
        sb.append(Arrays.toString(this.gapPerSpan));
        sb.append('}');
        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.position);
        parcel.writeInt(this.gapDirection);
        parcel.writeInt(this.hasUnwantedGapAfter ? 1 : 0);
        int[] gaps = this.gapPerSpan;
        // Null and empty arrays both write count 0 and no array. For example, {4, 7} writes count
        // 2 followed by the array.
        if (gaps == null || gaps.length <= 0) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(gaps.length);
        parcel.writeIntArray(this.gapPerSpan);
    }
}
