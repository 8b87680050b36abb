/*
 * Rejected quantity input that carries the quantity as a String rather than a number.
 */
package it.mimedex.iriday.serverquery;

public class Models$ArticleRejectedQuantityInput extends Models$ArticleRejectedQuantity {
    public String quantity;

    public Models$ArticleRejectedQuantityInput() {
    }
}
