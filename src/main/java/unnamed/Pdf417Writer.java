/*
 * Turns text into PDF417 barcode bitmaps and also fills several small adapter roles, with the
 * variant field choosing behavior in provide and onChanged. createRequest runs the barcode path:
 * mode-switching encoding into codewords, choice of columns and rows, length descriptor, padding
 * and eight error-correction codewords, row layout through ServerClock patterns, then rotation and
 * a 30-module quiet zone in toBitMatrix. onChanged advances a shared EncoderContext: variant 4
 * emits one codeword or mode latch per call, other variants pack characters three values into two
 * codewords via encodeChar, writeCodewords and flushCodewords. The other methods cast or delegate
 * for item, preference, resource and module-version lookups.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import it.mimedex.iriday.mes.R;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Objects;
import java.util.concurrent.Executor;

public class Pdf417Writer implements ValueProvider, Listener, SizeProvider, RequestFactory, SelectionChecker, SummaryProvider, ResourceLookup {
    public static Pdf417Writer instance;
    /**
     * Shared instances: provide gives variant 1 an ExecutorProvider over the MarkerAnnotation
     * executor, while variants 2 and 3 both get the BackgroundAnnotation executor.
     */
    public static final Pdf417Writer MARKER_EXECUTOR_PROVIDER = new Pdf417Writer(1);
    public static final Pdf417Writer BACKGROUND_EXECUTOR_PROVIDER = new Pdf417Writer(2);
    public static final Pdf417Writer ALTERNATE_BACKGROUND_EXECUTOR_PROVIDER = new Pdf417Writer(3);
    /**
     * Fixed at construction; provide treats 1 specially and onChanged treats 4 specially, every
     * other value taking the default branches.
     */
    public final int variant;

    /**
     * Sets variant 14, so both switch methods use their default branches, and builds a view helper
     * picked by API level: 30 and up, 20 to 29, or below 20.
     */
    public Pdf417Writer(View view) {
        this.variant = 14;
        if (Build.VERSION.SDK_INT >= 30) {
            new ViewHelperApi30(view);
        } else {
            if (Build.VERSION.SDK_INT >= 20) {
                new ItemViewHolder4(view);
            } else {
                new DefaultViewHelper(14);
            }
        }
    }

    /**
     * Copies a row-major 0/1 matrix into a BitMatrix padded by quietZone on every side, so width
     * is columns + 2*quietZone and height is rows + 2*quietZone. Rows are written bottom-up:
     * matrix row 0 lands at y = height - quietZone - 1, e.g. with 3 rows and quietZone 30 the
     * height is 63 and rows 0, 1, 2 go to y 32, 31, 30. Only cells equal to 1 are set, and every
     * row is read with the length of row 0.
     */
    public static BitMatrix toBitMatrix(byte[][] arr2d, int quietZone) {
        int qz2 = quietZone * 2;
        int bmWidth = arr2d[0].length + qz2;
        int bmHeight = arr2d.length + qz2;
        BitMatrix result = new BitMatrix(bmWidth, bmHeight);
        int[] arr = result.bits;
        // Later steps only set bits, so the whole array is zeroed first.
        for (int i = 0, len = arr.length; i < len; i++) {
            arr[i] = 0;
        }
        int outputY = bmHeight - quietZone - 1;
        for (int matrixY = 0; matrixY < arr2d.length; outputY--, matrixY++) {
            byte[] matrixYs = arr2d[matrixY];
            for (int matrixX = 0; matrixX < arr2d[0].length; matrixX++) {
                if (matrixYs[matrixX] == 1) {
                    result.set(matrixX + quietZone, outputY);
                }
            }
        }
        return result;
    }

    /**
     * Rotates a rectangular matrix a quarter turn clockwise: an r-by-c input becomes c-by-r, with
     * input[i][j] moving to [j][r-1-i]; for a 2-by-3 input, input[0][2] ends at [2][1].
     */
    public static byte[][] rotateMatrix(byte[][] input) {
        byte[][] newArr = new byte[input[0].length][input.length];
        for (int i = 0; i < input.length; i++) {
            int newX = input.length - i - 1;
            for (int j = 0; j < input[0].length; j++) {
                newArr[j][newX] = input[i][j];
            }
        }
        return newArr;
    }

    /**
     * Packs the first three buffered values into one number, 1600*v1 + 40*v2 + v3 + 1, appends it
     * as a high and a low part, then drops those three values. Example: 4, 14, 3 gives 6964,
     * written as 27 and 52. Values below 40 keep the sum at most 64000, so each part stays below
     * 256. The buffer must hold at least three values or charAt throws.
     */
    public static void writeCodewords(EncoderContext context, StringBuilder codewordsBuffer) {
        int chars = codewordsBuffer.charAt(0);
        int chars2 = codewordsBuffer.charAt(1);
        int chars3 = codewordsBuffer.charAt(2);
        int combined = (chars * 1600) + (chars2 * 40) + chars3 + 1;
        char high = (char) (combined / 256);
        char low = (char) (combined % 256);
        String str = new String(new char[]{high, low});
        context.codewords.append(str);
        codewordsBuffer.delete(0, 3);
    }

    /**
     * Any object that is not a SizedItem fails the cast with ClassCastException; otherwise its
     * size field is returned as is.
     */
    @Override
    public int getSize(Object obj) {
        SizedItem item = (SizedItem) obj;
        return item.size;
    }

    /**
     * Encodes contents as a PDF417 symbol; any other format is passed to CompletionCallback.reject
     * and the method then returns null. Compaction is AUTO, so the autodetection branch of the
     * switch builds the codewords.
     */
    @Override
    public BitMatrix createRequest(String contents, BarcodeFormat2 iTextBarcode) throws EncodeException {
        // check barcode type
        if (iTextBarcode == BarcodeFormat2.PDF_417) {
            // set compaction mode
            InputMode compactionMode = InputMode.AUTO;
            // number of error correction codewords for level 2
            int ecc = 1 << 2 + 1;
            Charset charset = HighLevelEncoder.charset;
            String msg = contents;
            // An empty string has no data codewords to lay out, so it is rejected before any
            // encoding.
            if (msg.isEmpty()) {
                throw new EncodeException("Empty message not allowed", 2);
            }
            if (InputMode.TEXT == compactionMode) {
                HighLevelEncoder.checkCharacterRange(msg, 127,
                        "Consider specifying Compaction.AUTO instead of Compaction.TEXT");
            }
            // Every message goes through checkCharacterRange with 255 as the limit; the check with
            // 127 applies only to TEXT compaction.
            HighLevelEncoder.checkCharacterRange(msg, 255,
                    "Consider specifying EncodeHintType.PDF417_AUTO_ECI and/or EncodeTypeHint.CHARACTER_SET");
            StringBuilder sb = new StringBuilder(msg.length());
            MessageCursor cursor = new MessageCursor(msg, 1);
            int lengthLimit = cursor.length();
            switch (compactionMode) {
                case NUMERIC:
                    sb.append((char) 902);
                    HighLevelEncoder.encodeNumeric(cursor, 0, lengthLimit, sb);
                    break;
                case TEXT:
                    HighLevelEncoder.encodeText(cursor, 0, lengthLimit, sb, 0);
                    break;
                case BYTE:
                    byte[] msgBytes = cursor.toString().getBytes(charset);
                    HighLevelEncoder.encodeBinary(msgBytes, msgBytes.length, 1, sb);
                    break;
                default:
                    // Default algorithm and mode autodetection
                    int position = 0;
                    int textSubMode = 0;
                    int encodingMode = 0; // text mode
                    // Each pass encodes one segment starting at position and moves position past
                    // it, so the loop ends once every character and ECI marker is consumed.
                    // encodingMode tracks the latched mode (0 text, 1 byte, 2 numeric) and
                    // textSubMode the text submode carried from one text segment to the next.
                    while (position < lengthLimit) {
                        // Emit any ECI markers at the current position
                        for (; position < lengthLimit && cursor.isEci(position); position++) {
                            HighLevelEncoder.encodeEci(cursor.eciValue(position), sb);
                        }
                        if (position >= lengthLimit) {
                            break;
                        }

                        // Count consecutive digits
                        int numericLimit = cursor.length();
                        // Length of the digit run at position, stopping at the first non-digit or
                        // ECI marker; zero when position is not on a digit.
                        int numericCount = 0;
                        if (position < numericLimit) {
                            for (int c = position; c < numericLimit && !cursor.isEci(c); c++) {
                                char ch = cursor.charAt(c);
                                if (ch < '0' || ch > '9') {
                                    break;
                                }
                                numericCount++;
                            }
                        }
                        // Runs of 13 or more digits get numeric latch 902 and are encoded whole,
                        // while shorter runs stay with text or bytes; the text submode is reset
                        // because this leaves text mode.
                        if (numericCount >= 13) {
                            sb.append((char) 902);
                            HighLevelEncoder.encodeNumeric(cursor, position, numericCount, sb);
                            position += numericCount;
                            textSubMode = 0;
                            encodingMode = 2; // numeric mode
                            continue;
                        }

                        // Count text characters, stopping before a run of 13 digits
                        int textLimit = cursor.length();
                        // Scans forward for text: digit runs shorter than 13 are absorbed and
                        // scanning goes on, a 13-digit run ends the segment just before it, and
                        // tab, LF, CR and printable ASCII 32 to 126 are accepted one at a time.
                        // Example: for "AB" followed by 13 digits, textPos reaches 15 after the
                        // run, so textCount = 15 - 0 - 13 = 2.
                        int textPos = position;
                        int textCount;
                        while (true) {
                            if (textPos < textLimit) {
                                int digitCount;
                                for (digitCount = 0; digitCount < 13 && textPos < textLimit
                                        && !cursor.isEci(textPos); digitCount++, textPos++) {
                                    char ch = cursor.charAt(textPos);
                                    if (ch < '0' || ch > '9') {
                                        break;
                                    }
                                }
                                if (digitCount >= 13) {
                                    textCount = textPos - position - digitCount;
                                    break;
                                }
                                if (digitCount > 0) {
                                    // The digit loop stopped on a non-digit, so textPos already
                                    // points at it and the next pass examines that character.
                                    continue;
                                }
                                if (!cursor.isEci(textPos)) {
                                    char ch = cursor.charAt(textPos);
                                    if (ch == '\t' || ch == '\n' || ch == '\r' || ch >= ' ' && ch <= '~') {
                                        textPos++;
                                        continue;
                                    }
                                }
                            }
                            // Reached on an ECI marker, a character outside the accepted set, or
                            // the end of input.
                            textCount = textPos - position;
                            break;
                        }

                        // Too few text characters: encode as bytes
                        if (textCount < 5
                                && numericCount != lengthLimit) {
                            CharsetEncoder encoder = charset == null ? null : charset.newEncoder();
                            int byteLimit = cursor.length();
                            int bytePos;
                            // Extends the byte segment to the end of input or to the start of a
                            // 13-digit run, whichever comes first; text characters do not end it.
                            // Each included character must be encodable in charset, otherwise
                            // EncodeException names it. The inner loop measures the digit run that
                            // starts at bytePos.
                            for (bytePos = position; bytePos < byteLimit; bytePos++) {
                                int aheadPos = bytePos;
                                int digitCount = 0;
                                while (digitCount < 13 && !cursor.isEci(aheadPos)) {
                                    char ch = cursor.charAt(aheadPos);
                                    if (ch < '0' || ch > '9') {
                                        break;
                                    }
                                    digitCount++;
                                    aheadPos = bytePos + digitCount;
                                    if (aheadPos >= byteLimit) {
                                        break;
                                    }
                                }
                                if (digitCount >= 13) {
                                    break;
                                }
                                if (encoder != null && !encoder.canEncode(cursor.charAt(bytePos))) {
                                    char ch = cursor.charAt(bytePos);
                                    throw new EncodeException(
                                            "Non-encodable character detected: " + ch + " (Unicode: " + (int) ch
                                                    + ")", 2);
                                }
                            }
                            int byteCount = bytePos - position;
                            // A zero count is raised to one, so position always advances by at
                            // least one character.
                            if (byteCount == 0) {
                                byteCount = 1;
                            }

                            byte[] bmsg = cursor.subSequence(position, position + byteCount).toString()
                                    .getBytes(charset);
                            // A single byte met while in text mode is encoded with mode 0 and text
                            // mode stays latched; any other byte segment is encoded with the
                            // current mode and latches byte mode, resetting the text submode.
                            if (((bmsg == null && byteCount == 1) || (bmsg != null && bmsg.length == 1))
                                    && encodingMode == 0) {
                                HighLevelEncoder.encodeBinary(bmsg, 1, 0, sb);
                            } else {
                                HighLevelEncoder.encodeBinary(bmsg, bmsg.length, encodingMode, sb);
                                textSubMode = 0;
                                encodingMode = 1; // byte mode
                            }
                            position += byteCount;
                            continue;
                        }

                        // Switch back to text mode if needed
                        if (encodingMode != 0) {
                            sb.append((char) 900);
                            textSubMode = 0;
                            encodingMode = 0;
                        }

                        // encodeText returns the submode it ended in, and the next text segment
                        // starts from it.
                        textSubMode = HighLevelEncoder.encodeText(cursor, position, textCount, sb, textSubMode);
                        position += textCount;
                    }
                    break;
            }

            String messageCodewordsString = sb.toString();
            // Each char of sb is one codeword value, so the string length is the data codeword
            // count.
            int dataCodewordCount = messageCodewordsString.length();

            // Pick the dimensions whose aspect ratio is closest to the preferred one
            int[] dimensions = null;
            // Tries column counts 2 to 30, gives each the smallest row count that holds data,
            // descriptor and ecc codewords, and keeps the layout whose ratio is nearest 3.0, a tie
            // going to the later column count. The loop ends early once fewer than 2 rows are
            // needed. Example: 20 data codewords need 29 cells; 3 columns give 10 rows and ratio
            // 2.142, 4 give 8 rows and 3.057, 5 give 6 rows and 4.582, so 4 by 8 is kept.
            float bestRatioSoFar = 0.0F;
            int candidateColumns = 2;
            int lastColumns = 2;
            while (true) {
                // Past 30 columns the search ends, with candidateColumns set back to 30 for the
                // fallback below.
                if (candidateColumns > 30) {
                    candidateColumns = lastColumns;
                    break;
                }
                int neededCellCount = dataCodewordCount + 1 + ecc;
                // This yields rows = ceil(needed / columns), since the test reduces to columns *
                // rows < needed; 29 cells over 4 columns gives 7, then 28 < 29 raises it to 8.
                int candidateRows = neededCellCount / candidateColumns;
                if (candidateColumns * (candidateRows + 1) < neededCellCount + candidateColumns) {
                    candidateRows = candidateRows + 1;
                }
                if (candidateRows < 2) {
                    break;
                }
                if (candidateRows <= 30) {
                    // Estimated width, 17 modules per data column plus 69 for start, both
                    // indicators and stop, times 0.357, divided by twice the row count.
                    float ratio = (candidateColumns * 17 + 69) * 0.357F / (candidateRows * 2.0F);
                    if ((dimensions == null) || !(Math.abs(ratio - 3.0F) > Math.abs(bestRatioSoFar - 3.0F))) {
                        dimensions = new int[]{candidateColumns, candidateRows};
                        bestRatioSoFar = ratio;
                    }
                }
                lastColumns = candidateColumns;
                candidateColumns++;
            }

            // When no layout fit within 30 rows, rows are recomputed for the column count where
            // the loop stopped; only a need for fewer than 2 rows gives a 2 by 2 symbol, otherwise
            // the message is rejected.
            if (dimensions == null) {
                int neededCellCount = dataCodewordCount + 1 + ecc;
                int candidateRows = neededCellCount / candidateColumns;
                if (candidateColumns * (candidateRows + 1) < neededCellCount + candidateColumns) {
                    candidateRows++;
                }
                if (candidateRows < 2) {
                    dimensions = new int[]{2, 2};
                }
            }
            if (dimensions == null) {
                throw new EncodeException("Unable to fit message in columns", 2);
            }

            final int columns = dimensions[0];
            final int rows = dimensions[1];

            // Padding fills the chosen grid: with 4 by 8 and 8 ecc, pad is 24 and 20 data
            // codewords plus the descriptor take 21, leaving 3 pad codewords of value 900.
            int pad = columns * rows - ecc;
            int paddingCount = pad > dataCodewordCount + 1 ? pad - dataCodewordCount - 1 : 0;
            // Data, descriptor and ecc together may not exceed 929 codewords; padding is left out
            // of this count.
            if (dataCodewordCount + ecc + 1 > 929) {
                throw new EncodeException(
                        "Encoded message contains too many code words, message too big (" + contents.length() + " bytes)", 2);
            }

            StringBuilder messageCodewords4One = new StringBuilder(
                    dataCodewordCount + paddingCount + 1);

            // length descriptor
            messageCodewords4One.append((char) (dataCodewordCount + paddingCount + 1));

            messageCodewords4One.append(messageCodewordsString);
            for (int i = 0; i < paddingCount; i++) {
                messageCodewords4One.append((char) 900);
            }

            String messageCodewords = messageCodewords4One.toString();

            // error correction codewords
            int[][] coefs = AnimationCallback.coefficients;
            char[] wideningBytes = new char[ecc];
            int messageCodewordsLength = messageCodewords.length();
            for (int i = 0; i < messageCodewordsLength; i++) {
                char messageChar = messageCodewords.charAt(i);
                int lastIndex = ecc - 1;
                int base = (messageChar + wideningBytes[lastIndex]) % 929;
                for (int ii = lastIndex; ii >= 1; --ii) {
                    wideningBytes[ii] = (char) ((wideningBytes[ii - 1]
                            + (929 - (base * coefs[2][ii]) % 929)) % 929);
                }
                wideningBytes[0] = (char) ((929 - (base * coefs[2][0]) % 929) % 929);
            }

            StringBuilder correctionCharBuilder = new StringBuilder(
                    ecc);
            // Nonzero remainders are negated mod 929 and appended from the highest slot down,
            // giving the ecc codewords in output order.
            for (int index = ecc - 1; index >= 0; --index) {
                if (wideningBytes[index] != 0) {
                    wideningBytes[index] = (char) (929 - wideningBytes[index]);
                }
                correctionCharBuilder.append(wideningBytes[index]);
            }
            String errorCorrection = correctionCharBuilder.toString();

            MatrixBuilder digitalBitMatrix = new MatrixBuilder(rows, columns);

            // Descriptor, data, padding and ecc together come to exactly rows * columns codewords,
            // consumed left to right, row by row.
            String pixelMatrixPatterns = messageCodewords + errorCorrection;
            int[][] pp = ServerClock.codewordPatterns;
            int codewordIndex = 0;
            for (int rowHeight = 0; rowHeight < rows; rowHeight++) {
                // Rows cycle through three pattern clusters, and the row indicators rotate three
                // values, rows-1 divided by 3, the level term 3*2 plus rows-1 mod 3, and columns
                // minus 1, each raised by 30 per group of three rows. Example for 8 rows and 4
                // columns, row 4 is cluster 1: left 30 + 6 + 1 = 37, right 30 + 2 = 32.
                int cluster = rowHeight % 3;
                digitalBitMatrix.currentRow++;
                // start pattern
                ServerClock.addPattern(0x1fea8, 17,
                        digitalBitMatrix.getCurrentRow());
                int leftIndicator;
                int rightIndicator;
                switch (cluster) {
                    case 0:
                        leftIndicator = ((rowHeight / 3) * 30) + ((rows - 1) / 3);
                        rightIndicator = ((rowHeight / 3) * 30) + (columns - 1);
                        break;
                    case 1:
                        leftIndicator = ((rowHeight / 3) * 30) + (3 * 2 + (rows - 1) % 3);
                        rightIndicator = ((rowHeight / 3) * 30) + ((rows - 1) / 3);
                        break;
                    default:
                        leftIndicator = ((rowHeight / 3) * 30) + (columns - 1);
                        rightIndicator = ((rowHeight / 3) * 30) + (3 * 2 + (rows - 1) % 3);
                        break;
                }
                ServerClock.addPattern(pp[cluster][leftIndicator], 17,
                        digitalBitMatrix.getCurrentRow());

                // codewordIndex runs on across rows, so each row draws the next columns codewords
                // through its cluster's pattern table.
                for (int column = 0; column < columns; column++) {
                    ServerClock.addPattern(pp[cluster][pixelMatrixPatterns.charAt(codewordIndex)], 17,
                            digitalBitMatrix.getCurrentRow());
                    codewordIndex++;
                }

                ServerClock.addPattern(pp[cluster][rightIndicator], 17,
                        digitalBitMatrix.getCurrentRow());
                // stop pattern
                ServerClock.addPattern(0x3fa29, 18, digitalBitMatrix.getCurrentRow());
            }
            // Scales the module grid with factors 1 and 4; when the inner arrays are shorter than
            // the outer array the matrix is rotated a quarter turn, and vert records that.
            byte[][] vertMatrixVars = digitalBitMatrix.getScaledMatrix(1, 4);
            int height = vertMatrixVars[0].length;
            int width = vertMatrixVars.length;
            boolean vert = false;
            if (height < width) {
                vert = true;
                vertMatrixVars = rotateMatrix(vertMatrixVars);
            }
            int factor = Math.min(1 / vertMatrixVars[0].length, 1 / vertMatrixVars.length);
            if (factor > 1) {
                byte[][] scaledMatrix = digitalBitMatrix.getScaledMatrix(factor, factor * 4);
                return toBitMatrix(vert ? rotateMatrix(scaledMatrix) : scaledMatrix, 30);
            } else {
                return toBitMatrix(vertMatrixVars, 30);
            }
        }
        CompletionCallback.reject(iTextBarcode, "Can only encode PDF_417, but got ");
        return null;
    }

    /**
     * Reads the selected flag under the same SizedItem cast rule as getSize.
     */
    @Override
    public boolean isSelected(final Object obj) {
        final SizedItem item = (SizedItem) obj;
        return item.selected;
    }

    /**
     * Reads a dynamite module descriptor by reflection: the class
     * com.google.android.gms.dynamite.descriptors.<str>.ModuleDescriptor is loaded through the
     * application context's class loader and its static MODULE_ID and MODULE_VERSION fields are
     * read with a null receiver. Returns 0 when the class is absent (warning logged), when
     * MODULE_ID does not match str under CctLogger.areEqual (error logged), or on any other
     * exception (error with its message); otherwise MODULE_VERSION.
     */
    @Override
    public int getModuleVersion(Context context, String str) {
        int version;
        try {
            Class<?> loadClass = context.getApplicationContext().getClassLoader().loadClass("com.google.android.gms.dynamite.descriptors." + str + ".ModuleDescriptor");
            Field moduleIdField = loadClass.getDeclaredField("MODULE_ID");
            Field moduleVersionField = loadClass.getDeclaredField("MODULE_VERSION");
            if (!CctLogger.areEqual(moduleIdField.get(null), str)) {
                StringBuilder sb = new StringBuilder("Module descriptor id '");
                sb.append(moduleIdField.get(null));
                sb.append("' didn't match expected id '");
                sb.append(str);
                sb.append("'");
                Log.e("DynamiteModule", sb.toString());
                return 0;
            }
            version = moduleVersionField.getInt(null);
        } catch (ClassNotFoundException unused) {
            Log.w("DynamiteModule", "Local module descriptor class for " + str + " not found.");
            return 0;
        } catch (Exception e) {
            Log.e("DynamiteModule", "Failed to load module descriptor class: ".concat(String.valueOf(e.getMessage())));
            return 0;
        }
        return version;
    }

    /**
     * Shows field U of the EditTextPreference when it is non-empty; null or empty falls back to
     * the not_set string fetched through field b. Any other Preference type fails the cast.
     */
    @Override
    public CharSequence getSummary(Preference preference) {
        EditTextPreference editTextPreference = (EditTextPreference) preference;
        if (!TextUtils.isEmpty(editTextPreference.U)) {
            return editTextPreference.U;
        }
        return editTextPreference.b.getString(R.string.not_set);
    }

    /**
     * Passes all three arguments unchanged to ResourceResolver.resolve.
     */
    @Override
    public int getResourceId(Context context, String str, boolean z) {
        return ResourceResolver.resolve(context, str, z);
    }

    /**
     * Appends the character as values below 40 and returns how many it appended. Space is 3,
     * digits 4 to 13, A to Z 14 to 39; control characters take set value 0 plus the character,
     * symbols up to 95 take 1 plus an offset (! to / from 0, : to @ from 15, [ to _ from 22), and
     * 96 to 127 take 2 plus c - 96. Above 127 it appends 1, 30 and then the encoding of c - 128,
     * so 200 becomes 1, 30, 21 and returns 3.
     */
    public int encodeChar(char c, StringBuilder sb) {
        if (c == ' ') {
            sb.append((char) 3);
            return 1;
        }
        if (c >= '0' && c <= '9') {
            sb.append((char) (c - ','));
            return 1;
        }
        if (c >= 'A' && c <= 'Z') {
            sb.append((char) (c - '3'));
            return 1;
        }
        if (c < ' ') {
            sb.append((char) 0);
            sb.append(c);
            return 2;
        }
        if (c <= '/') {
            sb.append((char) 1);
            sb.append((char) (c - '!'));
            return 2;
        }
        if (c <= '@') {
            sb.append((char) 1);
            sb.append((char) (c - '+'));
            return 2;
        }
        if (c <= '_') {
            sb.append((char) 1);
            sb.append((char) (c - 'E'));
            return 2;
        }
        if (c <= 127) {
            sb.append((char) 2);
            sb.append((char) (c - '`'));
            return 2;
        }
        // upper shift, then encode the low half
        sb.append((char) 1);
        sb.append((char) 30);
        return encodeChar((char) (c - 128), sb) + 2;
    }

    /**
     * Mode number compared with CctLogger.lookAheadMode in onChanged; a different look-ahead
     * result stops the packing loop.
     */
    public int getLookaheadMode() {
        return 1;
    }

    /**
     * Writes the pending values in sb at the end of a packing run, choosing by sb.length() % 3 and
     * by the room left beyond the full triples. Remainder 2 gets a 0 value to complete a last
     * triple; remainder 1 with exactly one codeword of room writes the full triples and moves pos
     * back one character, leaving the odd value unwritten; remainder 0 writes the triples. 254 is
     * written when input remains, and for remainder 0 also when room remains. Any other case is
     * reported and newEncoding stays unchanged.
     */
    public void flushCodewords(EncoderContext encoderContext, StringBuilder sb) {
        int codewordCount = (sb.length() / 3) * 2;
        int remainder = sb.length() % 3;
        int dataLength = encoderContext.codewords.length() + codewordCount;
        // capacity is read after updateSymbolInfo for this length, so remaining is the room beyond
        // the packed triples.
        encoderContext.updateSymbolInfo(dataLength);
        int remaining = encoderContext.symbolInfo.capacity - dataLength;
        if (remainder == 2) {
            sb.append((char) 0);
            while (sb.length() >= 3) {
                writeCodewords(encoderContext, sb);
            }
            if (encoderContext.hasMore()) {
                encoderContext.writeChar((char) 254);
            }
        } else if (remaining == 1 && remainder == 1) {
            while (sb.length() >= 3) {
                writeCodewords(encoderContext, sb);
            }
            if (encoderContext.hasMore()) {
                encoderContext.writeChar((char) 254);
            }
            encoderContext.pos--;
        } else if (remainder == 0) {
            while (sb.length() >= 3) {
                writeCodewords(encoderContext, sb);
            }
            if (remaining > 0 || encoderContext.hasMore()) {
                encoderContext.writeChar((char) 254);
            }
        } else {
            Diagnostics.report("Unexpected case. Please report!");
            return;
        }
        encoderContext.newEncoding = 0;
    }

    public void setEnabledState(boolean z) {
    }

    public void setActiveState(boolean z) {
    }

    /**
     * Looks up an Executor in selection by qualifier annotation and wraps it in an
     * ExecutorProvider: MarkerAnnotation for variant 1, BackgroundAnnotation for every other
     * variant. A missing entry makes requireNonNull throw NullPointerException.
     */
    @Override
    public Object provide(ChildrenSelection selection) {
        switch (this.variant) {
            case 1:
                Object o = selection.get((new TypeKey(MarkerAnnotation.class, Executor.class)));
                Objects.requireNonNull(o);
                Executor markerExecutor = (Executor) o;
                return new ExecutorProvider(markerExecutor);
            default:
                Object backgroundObject = selection.get(new TypeKey(BackgroundAnnotation.class, Executor.class));
                Objects.requireNonNull(backgroundObject);
                Executor backgroundExecutor = (Executor) backgroundObject;
                return new ExecutorProvider(backgroundExecutor);
        }
    }

    /**
     * Dispatches on variant: 4 writes one step of codeword-per-character output, every other value
     * runs the three-values-per-two-codewords packing.
     */
    @Override
    public void onChanged(EncoderContext encoderContext) {
        switch (this.variant) {
            default:
                StringBuilder sb = new StringBuilder();
                // One character per pass; pos is advanced before encoding, so it points at the
                // next unread character.
                while (encoderContext.hasMore()) {
                    char currentChar = encoderContext.currentChar();
                    encoderContext.pos++;
                    int lastCharSize = encodeChar(currentChar, sb);
                    int codewordCount = (sb.length() / 3) * 2;
                    int dataLength = encoderContext.codewords.length() + codewordCount;
                    encoderContext.updateSymbolInfo(dataLength);
                    int remaining = encoderContext.symbolInfo.capacity - dataLength;
                    if (encoderContext.hasMore()) {
                        // Packing may stop only where sb holds whole triples, so a switch is
                        // checked only when sb.length() is a multiple of 3 and the look-ahead at
                        // pos names another mode.
                        if (sb.length() % 3 == 0
                                && CctLogger.lookAheadMode(encoderContext.msg, encoderContext.pos,
                                getLookaheadMode()) != getLookaheadMode()) {
                            encoderContext.newEncoding = 0;
                            break;
                        }
                    } else {
                        // Back off characters that do not fit the remaining capacity
                        StringBuilder backtrackBuffer = new StringBuilder();
                        if (sb.length() % 3 == 2 && remaining != 2) {
                            int length = sb.length();
                            sb.delete(length - lastCharSize, length);
                            encoderContext.pos--;
                            lastCharSize = encodeChar(encoderContext.currentChar(), backtrackBuffer);
                            encoderContext.symbolInfo = null;
                        }
                        while (sb.length() % 3 == 1 && (lastCharSize > 3 || remaining != 1)) {
                            int length = sb.length();
                            sb.delete(length - lastCharSize, length);
                            encoderContext.pos--;
                            lastCharSize = encodeChar(encoderContext.currentChar(), backtrackBuffer);
                            encoderContext.symbolInfo = null;
                        }
                        break;
                    }
                }
                // Both exits of the loop reach this call, so pending values are always written
                // out.
                flushCodewords(encoderContext, sb);
                return;
            case 4:
                // Writes one codeword per call, without triple packing. Two or more digits at pos
                // are packed into one codeword, 130 + 10*first + second, and pos advances by 2, so
                // "47" gives 177; a longer run is handled two digits per call.
                String msg = encoderContext.msg;
                int start = encoderContext.pos;
                int length = msg.length();
                int end = start;
                while (end < length && CctLogger.isDigit(msg.charAt(end))) {
                    end++;
                }
                int digitCount = end - start;
                if (digitCount >= 2) {
                    // two digits packed into one codeword
                    char first = msg.charAt(encoderContext.pos);
                    char second = msg.charAt(encoderContext.pos + 1);
                    if (!CctLogger.isDigit(first) || !CctLogger.isDigit(second)) {
                        throw new IllegalArgumentException("not digits: " + first + second);
                    }
                    encoderContext.writeChar((char) (((first - '0') * 10) + 130 + (second - '0')));
                    encoderContext.pos += 2;
                    return;
                }
                int current = encoderContext.currentChar();
                // With current mode 0, a look-ahead result of 0 writes the character itself, as
                // value + 1 or as 235 then value - 127 for extended characters ('A' becomes 66,
                // 200 becomes 235 and 73). Results 1 to 5 write latch 230, 239, 238, 240 or 231
                // and set newEncoding without consuming input. Any other result is reported and
                // nothing is written.
                int mode = CctLogger.lookAheadMode(encoderContext.msg, encoderContext.pos, 0);
                if (mode == 0) {
                    if (CctLogger.isExtendedAscii((char) current)) {
                        encoderContext.writeChar((char) 235);
                        encoderContext.writeChar((char) (current - 127));
                        encoderContext.pos++;
                        return;
                    } else {
                        encoderContext.writeChar((char) (current + 1));
                        encoderContext.pos++;
                        return;
                    }
                } else if (mode == 1) {
                    encoderContext.writeChar((char) 230);
                    encoderContext.newEncoding = 1;
                    return;
                } else if (mode == 2) {
                    encoderContext.writeChar((char) 239);
                    encoderContext.newEncoding = 2;
                    return;
                } else if (mode == 3) {
                    encoderContext.writeChar((char) 238);
                    encoderContext.newEncoding = 3;
                    return;
                } else if (mode == 4) {
                    encoderContext.writeChar((char) 240);
                    encoderContext.newEncoding = 4;
                    return;
                } else if (mode == 5) {
                    encoderContext.writeChar((char) 231);
                    encoderContext.newEncoding = 5;
                    return;
                } else {
                    Diagnostics.report(Strings.concatInt("Illegal mode: ", mode));
                    return;
                }
        }
    }

    /**
     * Stores variant with no other setup, unlike the View constructor.
     */
    public Pdf417Writer(int variant) {
        this.variant = variant;
    }
}
