/*
 * Parcelable result carrying a string list and a message; its Status depends only on whether the
 * message is null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class StringListResult extends AbstractSafeParcelable implements HasStatus {
    public static final Parcelable.Creator<StringListResult> CREATOR = new SafeParcelCreator(9);
    public final List values;
    public final String message;

    public StringListResult(String message, ArrayList values) {
        this.values = values;
        this.message = message;
    }

    @Override
    public final Status getStatus() {
        return this.message != null ? Status.f : Status.h;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Fields are written as numbered entries inside an outer header, which finishHeader closes
        // at the end.
        int beginHeader = CommonUtils.beginHeader(parcel, 20293);
        List list = this.values;
        // A null list is left out of the parcel entirely, while the message is always passed to
        // writeString as field 2.
        if (list != null) {
            int beginHeader2 = CommonUtils.beginHeader(parcel, 1);
            parcel.writeStringList(list);
            CommonUtils.finishHeader(parcel, beginHeader2);
        }
        CommonUtils.writeString(parcel, 2, this.message);
        CommonUtils.finishHeader(parcel, beginHeader);
    }
}
