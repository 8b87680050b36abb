/*
 * Adds a quantity to the article stage and equipment id pair it inherits.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$ArticleStageForEquipment extends Models$ArticleStageForEquipmentIdentifier {
    public int quantity;
}
