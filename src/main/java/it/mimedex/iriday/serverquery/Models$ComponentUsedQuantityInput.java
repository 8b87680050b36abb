/*
 * Input form with the used quantity as text.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$ComponentUsedQuantityInput extends Models$ComponentUsedQuantity {
    public String quantity;
}
