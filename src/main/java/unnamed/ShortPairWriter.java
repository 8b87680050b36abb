/*
 * Encoding token, chained after a previous one, holding a start and a length narrowed to short,
 * both passed to appendBits when written.
 */
package unnamed;

public final class ShortPairWriter extends EncodingToken {

    public final short start;
    public final short length;

    public ShortPairWriter(final EncodingToken prev, final int start, final int length) {
        super(prev);
        this.start = (short)start;
        this.length = (short)length;
    }

    @Override
    public void write(final BitBuffer writer, final byte[] ignored) {
        writer.appendBits(start, length);
    }

    @Override
    public String toString() {
        // Shows the low length bits of start padded with zeros. For start 5 and length 4, 16|5
        // gives 10101, and dropping the leading 1 leaves <0101>.
        return '<' + Integer.toBinaryString((1 << length) | (1 << length) | (start & ((1 << length) - 1))).substring(1) + '>';
    }
}
