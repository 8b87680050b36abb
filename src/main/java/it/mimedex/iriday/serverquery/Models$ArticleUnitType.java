/*
 * Associates an article with a unit type, keeping numerator and denominator as strings.
 */
package it.mimedex.iriday.serverquery;

public class Models$ArticleUnitType {
    public int _id;
    public int articleId;
    public int unitTypeId;
    public String numerator;
    public String denominator;
}
