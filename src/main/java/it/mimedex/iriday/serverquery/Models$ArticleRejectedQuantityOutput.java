/*
 * Rejected quantity output with a BigDecimal quantity plus an optional update timestamp and update
 * user.
 */
package it.mimedex.iriday.serverquery;

import java.math.BigDecimal;

public class Models$ArticleRejectedQuantityOutput extends Models$ArticleRejectedQuantity {
    public BigDecimal quantity;
    public Long updateTimestamp;
    public Integer updateUserId;

    public Models$ArticleRejectedQuantityOutput() {
    }
}
