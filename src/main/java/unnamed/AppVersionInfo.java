/*
 * Parcelable value holding a package name, a signature and a version code, written to a parcel as
 * three numbered fields inside one object header.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class AppVersionInfo extends AbstractSafeParcelable {

    public static final Parcelable.Creator<AppVersionInfo> CREATOR = new SafeParcelCreator(7);

    public final String packageName;
    public final String signature;
    public final int versionCode;

    public AppVersionInfo(String packageName, int versionCode, String signature) {
        this.packageName = packageName;
        this.signature = signature;
        this.versionCode = versionCode;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The start position is kept so that finishObjectHeader can close the object once every
        // field has been written.
        int headerStart = ColorResolver.beginObjectHeader(out, 20293);
        ColorResolver.writeString(out, 2, this.packageName);
        ColorResolver.writeString(out, 3, this.signature);
        // The int field gets its header written separately, with field number 4, and then the raw
        // value follows it.
        ColorResolver.writeHeader(out, 4, 4);
        out.writeInt(versionCode);
        ColorResolver.finishObjectHeader(out, headerStart);
    }
}
