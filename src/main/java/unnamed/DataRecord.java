/*
 * Mutable holder pairing a title and StockItem2 details with a position.
 */
package unnamed;

public final class DataRecord
    {

        public String title;
        public StockItem2 details;
        public int position;
    }
