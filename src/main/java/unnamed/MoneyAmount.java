package unnamed;

import java.math.BigDecimal;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

/**
 * A quantity typed by the user, parsed: empty text is valid with no value (value is zero), a
 * number must not be negative, must be whole for integer units and have at most 4 decimals (the
 * scale the database keeps).
 */
public final class MoneyAmount {
    public static final int MAX_DECIMALS = 4;

    public enum Error { NOT_A_NUMBER, NEGATIVE, NOT_INTEGER, TOO_MANY_DECIMALS }

    public final String text;
    public BigDecimal value = BigDecimal.ZERO;
    /** null when the text is valid */
    public Error errorCode;
    private final boolean empty;

    public MoneyAmount(String text, boolean integerOnly) {
        this.text = text;
        String t = text == null ? "" : text.trim();
        empty = t.isEmpty();
        if (empty) return;
        try {
            BigDecimal v = new BigDecimal(t.replace(',', '.'));
            if (v.signum() < 0) errorCode = Error.NEGATIVE;
            else if (integerOnly && v.stripTrailingZeros().scale() > 0) errorCode = Error.NOT_INTEGER;
            else if (v.stripTrailingZeros().scale() > MAX_DECIMALS) errorCode = Error.TOO_MANY_DECIMALS;
            else value = v;
        } catch (NumberFormatException e) {
            errorCode = Error.NOT_A_NUMBER;
        }
    }

    public boolean isValid() {
        return errorCode == null;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean hasValue() {
        return !empty && errorCode == null;
    }

    public boolean isPositive() {
        return hasValue() && value.signum() > 0;
    }

    /** The message shown on the field for an error. */
    public static String messageOf(Error error) {
        int res;
        switch (error) {
            case TOO_MANY_DECIMALS: res = R.string.edittext_error_max_decimals; break;
            case NOT_A_NUMBER: res = R.string.edittext_error_numero_non_valido; break;
            default: res = R.string.edittext_error_valore_non_valido; break;
        }
        return MyApplication.appContext.getString(res, MAX_DECIMALS);
    }
}
