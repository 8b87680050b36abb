/*
 * Parses and validates a quantity, keeping its text, its BigDecimal value, a ParseResult status
 * and a scaled long from DbUtils.toDbValue. Both value-taking constructors funnel into setValue,
 * which checks in order: null, above MAX_QUANTITY, a decimal point when integerOnly, more than
 * four decimals, then the scaled conversion. The first failure sets the status and stops. Equality
 * and hashing use only status and scaledValue, not the text or the BigDecimal.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import it.mimedex.iriday.DbUtils;

public class QuantityValue {
    /**
     * Nine integer digits and four decimals, the largest value the decimal check lets through.
     */
    public static final BigDecimal MAX_QUANTITY = new BigDecimal("999999999.9999");

    public QuantityValue(boolean integerOnly) {
        this.integerOnly = integerOnly;
    }

    public QuantityValue(String stringValue, boolean integerOnly) {
        this(integerOnly);

        input = stringValue;

        // Null and blank input get their own statuses, which isUsable still accepts. In those
        // cases and on a parse failure, input keeps the untrimmed text.
        if (stringValue == null) {
            status = ParseResult.NULL;
            return;
        } else {
            stringValue = stringValue.trim();
        }

        if (stringValue.isEmpty()) {
            status = ParseResult.EMPTY;
            return;
        }

        try {
            value = new BigDecimal(stringValue);
        } catch (Exception e) {
            status = ParseResult.ERRONEUS_PARSE_FAILED;
            return;
        }

        setValue(value);
    }

    public QuantityValue(BigDecimal bigValue, boolean integerOnly) {
        this(integerOnly);

        setValue(bigValue);
    }

    public QuantityValue(QuantityValue value) {
        this.input = value.input;
        this.value = value.value;
        this.status = value.status;
        this.scaledValue = value.scaledValue;
        this.integerOnly = value.integerOnly;
    }

    public BigDecimal value = BigDecimal.ZERO;
    public String input;
    public final boolean integerOnly;

    public ParseResult status = ParseResult.NULL;

    public boolean isUsable() {
        switch (status) {
            case NULL:
            case EMPTY:
            case VALID:
                return true;
            default:
                return false;

        }
    }

    public boolean isNullOrEmpty() {
        return status == ParseResult.NULL
                ||
                (status == ParseResult.EMPTY);
    }

    public boolean isValid() {
        return status == ParseResult.VALID;
    }

    public long scaledValue = 0;

    public final void setValue(BigDecimal bigValue) {
        // value keeps the caller's scale, while input is normalized: zero gives "0", and other
        // values lose trailing zeros with no exponent, so 12.500 gives "12.5" and 1E+3 gives
        // "1000".
        value = bigValue;

        if (bigValue == null) {
            status = ParseResult.NULL;
        } else {
            //value normalizzato
            input = ((bigValue.signum() == 0) ? new BigDecimal(BigInteger.ZERO, 0) : bigValue.stripTrailingZeros()).toPlainString();

            // Only the upper bound is checked here.
            if (bigValue.compareTo(MAX_QUANTITY) > 0) {
                status = ParseResult.ERRONEUS_BIGGER_THAN_MAX;
                return;
            }

            int separator = input.indexOf('.');

            if (separator > 0) {
                if (integerOnly) {
                    status = ParseResult.ERRONEUS_INTEGER_REQUESTED;
                    return;
                }

                int decimals = input.length() - 1 - separator;

                // Normalized text has no trailing zeros, so the tail after the fourth decimal
                // always has a nonzero digit and any fifth decimal fails. 1.23456 leaves tail "6"
                // and gets ERRONEUS_EXCEEDING_DECIMALS, while 1.2345 passes.
                if (decimals > 4) {
                    String lastDecimals = input.substring(input.length() - decimals + 4);

                    Pattern pattern = Pattern.compile(".*[^0].*");
                    Matcher matcher = pattern.matcher(lastDecimals);

                    boolean matches = matcher.matches();

                    if (matches) {
                        status = ParseResult.ERRONEUS_EXCEEDING_DECIMALS;
                        return;
                    }
                }
            }

            // Each failing check returns before this point, so scaledValue keeps its previous
            // value, which is 0 for a new object.
            try {
                scaledValue = DbUtils.toDbValue(value);

            } catch (Exception ex) {
                status = ParseResult.ERRONEUS_LONG;
                return;
            }

            status = ParseResult.VALID;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QuantityValue quantityValue = (QuantityValue) o;
        return scaledValue == quantityValue.scaledValue && status == quantityValue.status;
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, scaledValue);
    }

    @Override
    public String toString() {
        return "Enum: " + status + "  - Quantity: " + value + "  - QuantiyPerFactor: " + scaledValue + "  - Input: " + input;
    }
}
