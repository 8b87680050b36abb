/*
 * Mutable holder of a code, a value object and a timestamp; parsing helpers also reuse it as an
 * out-parameter, leaving varints in code and values in url.
 */
package unnamed;

import java.net.URL;

public final class UrlRecord {
    public int code;
    public Object url;
    public long timestamp;

    public UrlRecord(int i, URL url, long j) {
        this.code = i;
        this.url = url;
        this.timestamp = j;
    }

    public UrlRecord(UrlSource urlSource) {
        urlSource.getClass();
    }

    public UrlRecord() {
    }
}
