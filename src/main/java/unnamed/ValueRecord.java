/*
 * Mutable record of text fields, a code, an active flag and a decimal amount.
 */
package unnamed;

import java.math.BigDecimal;

public final class ValueRecord {

    public String label, description, unit, note;
    public String code;
    public boolean active;
    public BigDecimal amount;
}
