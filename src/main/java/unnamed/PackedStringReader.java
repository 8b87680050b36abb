package unnamed;

public class PackedStringReader {
    public int position;
    public String source;

    public PackedStringReader() {
        this.position = 0;
        this.source = null;
    }

    // Decodes a variable-length int: chars at or above 0xD800 carry 13 low bits and continue,
    // the first char below 0xD800 ends the value.
    public final int readVarInt() {
        String string = this.source;
        // Position advances past every char read; reading past the end throws
        // StringIndexOutOfBoundsException.
        char first = string.charAt(this.position++);
        if (first < '\ud800') {
            return first;
        }
        int value = first & 0x1fff;
        int shift = 13;
        while (true) {
            char next = string.charAt(this.position++);
            if (next < '\ud800') {
                // Example: chars 0xD805 then 0x0002 give 5 | 2 << 13 = 16389.
                return value | next << shift;
            }
            value |= (next & 0x1fff) << shift;
            shift += 13;
        }
    }

    public PackedStringReader(int i) {}
}
