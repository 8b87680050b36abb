/*
 * Adds no members; inherits the String quantity of Models$ProperQuantityInput.
 */
package it.mimedex.iriday.serverquery;

public class Models$ProducedQuantityInput extends Models$ProperQuantityInput {
}
