/*
 * Adds the quantity, held as a String, to the shared fields.
 */
package it.mimedex.iriday.serverquery;

public class Models$ProperQuantityInput extends Models$ProperQuantity {
    public String quantity;
}
