/*
 * Two shared Flag constants: ENABLED built from byte 1, DISABLED from 0.
 */
package unnamed;

public final class Flags {

    public final static Flag ENABLED = new Flag((byte) 1);
    public final static Flag DISABLED = new Flag((byte) 0);

}
