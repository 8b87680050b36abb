/*
 * Value object pairing a Uri with a boolean, with equality over both.
 */
package unnamed;

import android.net.Uri;

public final class UriFlag {
    public final boolean flag;
    public final Uri uri;

    public UriFlag(Uri uri, boolean flag){
        this.uri = uri;
        this.flag = flag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // uri must be non-null, because equals and hashCode call it directly.
        if (o == null || o.getClass() != UriFlag.class) return false;
        UriFlag that = (UriFlag) o;
        return this.uri.equals(that.uri) && this.flag == that.flag;
    }

    @Override
    public int hashCode() {
        int result = this.uri.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = 31 * result + (flag ? 1231 : 1237);
        return result;
    }
}
