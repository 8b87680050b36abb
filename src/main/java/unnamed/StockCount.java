package unnamed;

/**
 * How many articles, lots or stores a store movement field can choose from: the count, the code
 * prefix length typed before suggestions are listed, and the only choice when there is just one.
 */
public final class StockCount {
    public int count;
    public int codeLength;
    public Object singleItem;
}
