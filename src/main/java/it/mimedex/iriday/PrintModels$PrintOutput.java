/*
 * Mutable carrier of print request data with public fields and no logic; no field is initialized,
 * so each starts null.
 */
package it.mimedex.iriday;

import java.math.BigDecimal;
import java.util.HashSet;

public class PrintModels$PrintOutput {
    public Integer articleId;
    public Integer articleStageId;
    /**
     * Being a HashSet, repeated identifiers are stored once and iteration order is unspecified.
     */
    public HashSet<Integer> ids;
    public Integer userId;
    public Integer printerId;
    public Integer numberCopies;
    public BigDecimal quantity;
    public BigDecimal quantityForPackage;
    public String requestType;
    public Integer rootArticleId;
}
