/*
 * Holds two static defaults, assigned once at class load.
 */
package unnamed;

public abstract class Defaults {
    public static final vq defaultMode = vq.e;
    public static final iq defaultFlags;

    static {
        int i = kn1.d;
        defaultFlags = iq.d;
    }
}
