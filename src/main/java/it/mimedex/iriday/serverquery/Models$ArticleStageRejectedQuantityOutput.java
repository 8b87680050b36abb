/*
 * Output form with the quantity as a BigDecimal, plus an update user and update time that may both
 * be null.
 */
package it.mimedex.iriday.serverquery;

import java.math.BigDecimal;

@SuppressWarnings("UnusedDeclaration")
public class Models$ArticleStageRejectedQuantityOutput extends Models$ArticleStageRejectedQuantity {
    public BigDecimal quantity;
    public Integer updateUserId;
    public Long updateTimestamp;
}
