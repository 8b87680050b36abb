/*
 * Stock quantity, held as a String, of an article in a store, with an optional lot.
 */
package it.mimedex.iriday.serverquery;

public class Models$StoreStock {
    public int _id;

    public int storeId;
    public int articleId;
    public Integer lotId;

    public String quantity;
}
