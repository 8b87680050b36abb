package unnamed;

/**
 * A customer order as the stage loader reads it (ArticleStageDataLoader.fillOrder): id, code,
 * order-group code (order-group mode only) and its contact. Production orders list them sorted by
 * code.
 */
public final class CustomerOrder implements Comparable<CustomerOrder> {
    public final boolean isDeferred;
    public int orderId;
    public String code;
    public String orderGroupCode;
    public DeferredReport contact;
    /** List data PopolaLavoriTask adds for the orders topic. */
    public int stateId;
    public boolean hasActiveUser;
    public Double userPriority;
    public Double productionOrderPriority;

    public CustomerOrder(MesMode mode) {
        this.isDeferred = (mode == MesMode.DEFERRED_REPORT_INSERT);
    }

    @Override
    public int compareTo(CustomerOrder other) {
        if (code == null)
            return other.code == null ? 0 : -1;
        return other.code == null ? 1 : code.compareToIgnoreCase(other.code);
    }
}
