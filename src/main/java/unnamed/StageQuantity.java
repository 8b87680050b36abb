/*
 * Immutable value that pairs a stage key with a name and a BigDecimal amount, all set once in the
 * constructor.
 */
package unnamed;

import java.math.BigDecimal;

public final class StageQuantity {

    public final GroupKey stage;

    public final String name;

    public final BigDecimal amount;

    public StageQuantity(final GroupKey stage, final String name, final BigDecimal amount) {
        this.stage = stage;
        this.name = name;
        this.amount = amount;
    }

}
