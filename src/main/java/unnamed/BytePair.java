/*
 * Holds two values narrowed to bytes; ints outside -128 to 127 wrap on the cast.
 */
package unnamed;

public final class BytePair {

    public final byte first;
    public final byte second;

    public BytePair(int first, int second) {
        this.first = (byte) first;
        this.second = (byte) second;
    }

}
