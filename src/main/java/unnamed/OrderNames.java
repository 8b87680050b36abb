package unnamed;

/** Code, description and model code of an article or production order, as LavoriUtils.bindOrderNames shows them. */
public interface OrderNames {
    String getOrderName();

    String getCustomerOrderName();

    String getOrderNumber();
}
