/*
 * Saved view state that adds one int position to the superclass state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedState2 extends SavedViewState {
   public static final Parcelable.Creator<SavedState2> CREATOR = new StateCreator(26);
   public final int position;

   public SavedState2(Parcel parcel) {
      super(parcel);
      // The read order must mirror writeToParcel: superclass data first, then the position.
      this.position = parcel.readInt();
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      parcel.writeInt(this.position);
   }

   public SavedState2(int position) {
      this.position = position;
   }
}
