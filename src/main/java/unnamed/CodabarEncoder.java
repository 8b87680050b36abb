package unnamed;

import java.util.Collections;
import java.util.Set;

/**
 * CodabarEncoder.<br/>
 * Method to encode a Codabar barcode.<br/>
 * The encode method can be invoked with simple strings of numbers or
 * with strings beginning and ending with characters like A, B, C or D
 */
public final class CodabarEncoder extends BarcodeWriter {
    public static final char[] STARTSTOP_ABCD = {'A', 'B', 'C', 'D'};
    public static final char[] STARTSTOP_TNE = {'T', 'N', '*', 'E'};
    public static final char[] EXTENDED_CHARS = {'/', ':', '+', '.'};
    public static final char START_GUARD = STARTSTOP_ABCD[0];

    @Override
    public boolean[] encode(String contents) {
        contents = checkFormat(contents);
        if (contents == null)
            return null;

        // Start plus stop guard: each guard character has three wide elements, so 10 modules
        // apiece.
        int codeLength = 20; // wide bar and intercharacter narrow space
        // Only inner characters are counted here, because checkFormat has already checked the
        // guards. Digits, '-' and '$' take 9 modules, ':/+.' take 10, anything else throws.
        // Example: "A1A" gives 20 + 9 = 29 modules.
        for (int i = 1; i < contents.length() - 1; ++i) {
            if (Character.isDigit(contents.charAt(i)) || contents.charAt(i) == '-' || contents.charAt(i) == '$')
                codeLength += 9;
            else if (CodeUtils.contains(EXTENDED_CHARS, contents.charAt(i)))
                codeLength += 10;
            else
                throw new IllegalArgumentException("Cannot encode : '" + contents.charAt(i) + "'");
        }

        // Adds one narrow gap between each pair of characters, so "A1A" needs 29 + 2 = 31 entries.
        boolean[] c = new boolean[codeLength + (contents.length() - 1)]; // and with the wide interchar narrow spaces

        int pos = 0;
        for (int i = 0; i < contents.length(); ++i) {
            // Lowercase guards are accepted because every character is upper-cased first.
            char ch = Character.toUpperCase(contents.charAt(i));
            // start/stop is a special case because it has {A...D}
            if (i == 0 || i == contents.length() - 1) {
                // T, N, * and E are alternate names for the guards A to D and share their
                // patterns.
                switch (ch) {
                    case 'T':
                        ch = 'A';
                        break;
                    case 'N':
                        ch = 'B';
                        break;
                    case '*':
                        ch = 'C';
                        break;
                    case 'E':
                        ch = 'D';
                        break;
                }
            }
            int code = 0;
            for (int j = 0; j < CodeUtils.CODE_CHARS.length; j++) {
                if (ch == CodeUtils.CODE_CHARS[j]) {
                    code = CodeUtils.CODE_BITS[j];
                    break;
                }
            }
            // Every character starts with a bar (true), and the colors then alternate.
            boolean color = true;
            int counter = 0;
            int bit = 0;
            while (bit < 7) { // A character consists of 7 digit.
                c[pos] = color;
                pos++;
                // A 0 bit writes one narrow module. A 1 bit writes two modules of one color:
                // counter holds the color for one extra pass before the bit advances.
                if (((code >> (6 - bit)) & 1) == 0 || counter == 1) {
                    color = !color; // Flip the color.
                    bit++;
                    counter = 0;
                } else {
                    counter++;
                }
            }
            // No gap follows the last character, which matches the contents.length() - 1 gaps
            // counted above.
            if (i < contents.length() - 1) {
                c[pos] = false;
                pos++;
            }
        }
        return c;
    }

    /**
     * Check format of the contents, verifying if beginning/end have CodebarMode guard chars.
     * If correct, return it, if not and is a plain string, add them.
     *
     * @param contents contents to check
     * @return contents having the correct guard characters, or null if errors.
     */
    private static String checkFormat(String contents) {
        // Input shorter than 2 characters is wrapped in A guards without any check, so a lone
        // guard letter becomes data.
        if (contents.length() < 2) {
            return START_GUARD + contents + START_GUARD;
        }
        // Verify if data have start/end guards and for separately {A..D} and {T*N}
        // Codabar valid input:  {[A..D] [0..9] [+-] $ / : .} or {[T,N,*,E] [0..9] [+-] $ / : .}
        final char firstChar = Character.toUpperCase(contents.charAt(0));
        final char lastChar = Character.toUpperCase(contents.charAt(contents.length() - 1));
        boolean starts = CodeUtils.contains(STARTSTOP_ABCD, firstChar);
        boolean ends = CodeUtils.contains(STARTSTOP_ABCD, lastChar);
        boolean starts2 = CodeUtils.contains(STARTSTOP_TNE, firstChar);
        boolean ends2 = CodeUtils.contains(STARTSTOP_TNE, lastChar);
        if (starts) {
            if (!ends) { // <-- START and NO END
                // The error is reported and null returned, and encode then returns null instead of
                // throwing.
                CompletionCallback.reportError("Invalid start/end guards: " + contents);
                return null;
            }
            // else START and END guards are both on {A..D} and OK... nothing to do
        } else if (starts2) {
            if (!ends2) { // <-- START and NO END
                CompletionCallback.reportError("Invalid start/end guards: " + contents);
                return null;
            }
            // else START and END guards are both on {T*N} and OK... nothing to do
        } else { // does not start correctly
            if (ends || ends2) { // ERROR: <-- NO START and END
                CompletionCallback.reportError("Invalid start/end guards: " + contents);
                return null;
            }
            // else does not start and does not end: it's just data
            // so add default guards.
            contents = START_GUARD + contents + START_GUARD;
        }
        return contents;
    }

    @Override
    public Set getSupportedFormats() {
        return Collections.singleton(BarcodeFormat2.CODABAR);
    }
}
