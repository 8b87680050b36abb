package it.mimedex.iriday;

/** The production order's row in one customer order: quantity, customer reference, planned end. Sorted by order code. */
public class OrderArticleRow implements Comparable<OrderArticleRow> {
    public String orderCode;
    public String quantityText;
    public String customerReferenceCode;
    public Long plannedEndTimestamp;

    @Override
    public int compareTo(OrderArticleRow other) {
        return String.valueOf(orderCode).compareTo(String.valueOf(other.orderCode));
    }
}
