/*
 * Adds a BigDecimal quantity plus a nullable update timestamp and update user id.
 */
package it.mimedex.iriday.serverquery;

import java.math.BigDecimal;

public class Models$ProperQuantityOutput extends Models$ProperQuantity {
    public BigDecimal quantity;
    public Long updateTimestamp;
    public Integer updateUserId;
}
