/*
 * One parent link of a component article, with child quantity as text, visual order and two flags.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$BomParentModel {
    public int articleId;
    public String childQuantity;//BigDecimal
    public int visualOrder;
    public boolean isChildUsageManual;
    public boolean isAddedByApp;
}
