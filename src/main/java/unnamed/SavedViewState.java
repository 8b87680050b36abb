/*
 * Saved view state with no fields of its own. The no-argument constructor starts from EMPTY_STATE,
 * the Parcel constructor restores the superclass state, and CREATOR comes from
 * MultiParcelableCreator.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

/**
 * Saved state without extra data.
 */
public class SavedViewState extends AbsSavedState {

    public static final Parcelable.Creator<SavedViewState> CREATOR = new MultiParcelableCreator(25);

    public SavedViewState() {
        super(EMPTY_STATE);
    }

    public SavedViewState(Parcel source) {
        super(source);
    }
}
