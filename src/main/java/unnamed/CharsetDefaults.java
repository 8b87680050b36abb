/*
 * Looks up UTF-8 and ISO-8859-1 once at class load and exposes a shared lock object.
 */
package unnamed;

import java.nio.charset.Charset;

public abstract class CharsetDefaults {
    public static final Object LOCK;

    static {
        Charset.forName("UTF-8");
        Charset.forName("ISO-8859-1");
        LOCK = new Object();
    }
}
