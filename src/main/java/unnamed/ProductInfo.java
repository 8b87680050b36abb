/*
 * Parcelable holder for a header, a title, a subtitle, string tags and arrays of items, links and
 * badges, recreated through CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ProductInfo extends z {

    public static final Parcelable.Creator<ProductInfo> CREATOR = new q11((byte) 25);

    public eb header;

    public String title;

    public String subtitle;

    public fb[] items;
    public cb[] links;

    public String[] tags;

    public xa[] badges;

    @Override
    public final void writeToParcel(Parcel parcel, int id) {
        // The value returned by q0 is handed to u0 at the end, so every field write must sit
        // between those two calls. Each field is written under its own id, from 2 to 8.
        int start = t02.q0(parcel, 20293);

        t02.a0(parcel, 2, this.header, id);
        t02.b0(parcel, 3, this.title);
        t02.b0(parcel, 4, this.subtitle);

        t02.d0(parcel, 5, this.items, id);
        t02.d0(parcel, 6, this.links, id);

        t02.c0(parcel, 7, this.tags);
        t02.d0(parcel, 8, this.badges, id);

        t02.u0(parcel, start);
    }
}
