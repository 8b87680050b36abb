package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Provides rounded values for BigDecimal instances and formats them to human-readable Strings.
 *
 */
public abstract class BigDecimalUtils {

    public static final int DEFAULT_SCALE;

    static {
        DEFAULT_SCALE = 0;
        DebugLog.makeLogTag("BigDecimalStatics");
    }

    /**
     * Converts a BigDecimal to a formatted String.
     *
     * @param decimal BigDecimal value to convert to String
     * @return <tt>String</tt> object.
     */
    public static String toDisplayString(final BigDecimal decimal) {
        return formatDecimal(decimal, null);
    }

    /**
     * Converts a BigDecimal to a formatted String.
     *
     * @param decimal <tt>BigDecimal</tt> value to convert to String.
     * @param locale The current running <tt>Locale</tt> object, or null
     * @return String object.
     */
    public static String formatDecimal(final BigDecimal decimal, final Locale locale) {
        // Null input yields null, so callers must handle a null string.
        if (decimal == null)
            return null;

        // Making sure the locale is set to what we expect
        Locale loc = locale;

        // A null locale means the default locale at the time of the call.
        if (loc == null) 
            loc = Locale.getDefault();

        // Setting up our NumberFormat object for formatting
        final NumberFormat formatter = NumberFormat.getInstance(loc);
        // Rounds to at most 4 decimals with FormatConstants.DEFAULT_ROUNDING. Grouping is off, so 12345.5
        // prints as 12345.5, not 12,345.5.
        formatter.setMaximumFractionDigits(4);
        formatter.setRoundingMode(FormatConstants.DEFAULT_ROUNDING);
        formatter.setGroupingUsed(false);

        // Ensuring the object is a DecimalFormat object
        if (formatter instanceof DecimalFormat) {
            final DecimalFormatSymbols symbols = new DecimalFormatSymbols(loc);
            ((DecimalFormat) formatter).setDecimalFormatSymbols(symbols);

            // Zero of any scale, such as 0.000, is replaced by an unscaled zero and prints as 0.
            // Other values drop trailing zeros, so 1.2500 prints as 1.25.
            return formatter.format(decimal.signum() == 0 ? new BigDecimal(BigInteger.ZERO, 0) : decimal.stripTrailingZeros());
        } else
            return decimal.toString();
    }

    /**
     * Splits a BigDecimal number into two strings containing the integer and fraction parts of the number.
     *
     * @param decimal The <tt>BigDecimal</tt> to format
     * @return An Array of two <tt>String</tt>s
     */
    public static String[] splitIntegerAndFraction(final BigDecimal decimal) {
        // Both parts are empty for null input.
        final String[] strings = {"", ""};
        final String s = formatDecimal(decimal, null);
        
        if (s == null)
            return strings;
        else {
            // Uses the default locale's separator, the same locale formatDecimal uses when given
            // null.
            final DecimalFormatSymbols getDecSeparator = new DecimalFormatSymbols(Locale.getDefault());
            final int index = s.indexOf(getDecSeparator.getDecimalSeparator());
            
            if (index < 0)
                strings[0] = s;
            else {
                strings[0] = s.substring(0, index);
                // The fraction part keeps the separator: 3.25 gives "3" and ".25". Without a
                // separator, the fraction is "".
                strings[1] = s.substring(index);
            }

            return strings;
        }
    }

    /**
     * Checks if a <tt>BigDecimal</tt> object is null or equal to zero.
     *
     * @param decimal BigDecimal to check
     * @return true if null or equal to zero, regardless of scale
     */
    public static boolean isZero(final BigDecimal decimal) {
        // compareTo ignores scale, so 0.00 counts as zero where equals would not.
        return decimal == null || decimal.compareTo(BigDecimal.ZERO) == 0;
    }
}
