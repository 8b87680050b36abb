/*
 * A single Parcelable creator serving several saved-state classes, selected by the kind given at
 * construction. Each kind maps to one class in both createFromParcel forms and in newArray, so a
 * kind must name the same class in all three switches. Kinds outside 0 to 9 fall through to
 * FallbackSavedState. The two-argument form passes the given class loader on, and the one-argument
 * form passes null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    /**
     * Chooses the target class; fixed for the life of this creator.
     */
    public final int kind;

    public SavedStateCreator(int i) {
        this.kind = i;
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        switch (this.kind) {
            case 0:
                // Kind 0 is the empty base state. A null super state in the parcel yields the
                // shared EMPTY_STATE, while a non-null one is reported and gives null.
                Parcelable readParcelable = parcel.readParcelable(classLoader);
                if (readParcelable == null) {
                    return SavedStateBase.EMPTY_STATE;
                } else {
                    Diagnostics.reportViolation("superState must be null");
                    return null;
                }
            case 1:
                return new ExpandableSavedState(parcel, classLoader);
            case 2:
                return new SavedState3(parcel, classLoader);
            case 3:
                return new ScrollSavedState(parcel, classLoader);
            case 4:
                return new TabSavedState(parcel, classLoader);
            case 5:
                return new ParcelableState(parcel, classLoader);
            case 6:
                return new MenuSavedState(parcel, classLoader);
            case 7:
                return new SideSheetSavedState(parcel, classLoader);
            case 8:
                return new PagerSavedState(parcel, classLoader);
            case 9:
                return new SavedState(parcel, classLoader);
            default:
                return new FallbackSavedState(parcel, classLoader);
        }
    }

    /**
     * The array element type follows the same kind table; for example, kind 4 gives a
     * TabSavedState array of length i.
     */
    @Override
    public final Object[] newArray(int i) {
        switch (this.kind) {
            case 0:
                return new SavedStateBase[i];
            case 1:
                return new ExpandableSavedState[i];
            case 2:
                return new SavedState3[i];
            case 3:
                return new ScrollSavedState[i];
            case 4:
                return new TabSavedState[i];
            case 5:
                return new ParcelableState[i];
            case 6:
                return new MenuSavedState[i];
            case 7:
                return new SideSheetSavedState[i];
            case 8:
                return new PagerSavedState[i];
            case 9:
                return new SavedState[i];
            default:
                return new FallbackSavedState[i];
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 0:
                // Same as the class-loader form, but reads with a null class loader.
                Parcelable readParcelable = parcel.readParcelable(null);
                if (readParcelable == null) {
                    return SavedStateBase.EMPTY_STATE;
                } else {
                    Diagnostics.reportViolation("superState must be null");
                    return null;
                }
            case 1:
                return new ExpandableSavedState(parcel, null);
            case 2:
                return new SavedState3(parcel, null);
            case 3:
                return new ScrollSavedState(parcel, null);
            case 4:
                return new TabSavedState(parcel, null);
            case 5:
                return new ParcelableState(parcel, null);
            case 6:
                return new MenuSavedState(parcel, null);
            case 7:
                return new SideSheetSavedState(parcel, null);
            case 8:
                return new PagerSavedState(parcel, null);
            case 9:
                return new SavedState(parcel, null);
            default:
                return new FallbackSavedState(parcel, null);
        }
    }
}
