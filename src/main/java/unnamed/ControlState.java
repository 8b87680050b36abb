package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the operator entered for a quality control group or control: executed (enabled), passed and
 * the note. Parcelable so the dialog keeps the entries across recreation.
 */
public final class ControlState implements Parcelable {
    public boolean enabled;
    public boolean passed = true;
    public String note;

    public ControlState(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(passed ? 1 : 0);
        dest.writeString(note);
    }

    public static final Creator<ControlState> CREATOR = new Creator<ControlState>() {
        @Override
        public ControlState createFromParcel(Parcel in) {
            ControlState state = new ControlState(in.readInt() == 1);
            state.passed = in.readInt() == 1;
            state.note = in.readString();
            return state;
        }

        @Override
        public ControlState[] newArray(int size) {
            return new ControlState[size];
        }
    };
}
