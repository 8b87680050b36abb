/*
 * Mutable holder of an amount, total and rate, built with a MaintenanceForItem parent.
 */
package unnamed;

import java.math.BigDecimal;

public final class MonetaryAmount extends BaseEntity {
	public BigDecimal amount;
	public BigDecimal total;
	public double rate;
	
	public MonetaryAmount(MaintenanceForItem parent) {
		super(parent);
	}

}
