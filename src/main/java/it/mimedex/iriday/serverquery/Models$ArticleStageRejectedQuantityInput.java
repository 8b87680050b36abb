/*
 * Input form that carries the rejected quantity as text rather than as a BigDecimal.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$ArticleStageRejectedQuantityInput extends Models$ArticleStageRejectedQuantity {
    public String quantity;
}
