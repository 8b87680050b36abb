package unnamed;

/**
 * An order group as the order groups list shows it: id (-1 = orders without a group), label
 * (its code), state, whether a user works on it, and its priorities.
 */
public final class OrderGroupInfo {
    public int id;
    public String label;
    public int statusCode;
    public boolean active;
    public Double userPriority;
    public Double productionOrderPriority;
}
