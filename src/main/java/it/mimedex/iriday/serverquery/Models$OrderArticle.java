/*
 * Article line of an order, with quantity as text and a planned end time that may be null.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$OrderArticle {
    public int _id;
    public int orderId;
    public int articleId;
    public String quantity;
    public String customerReferenceCode;
    public Long plannedEndTimestamp;
}
