/*
 * Link row giving an article's value for one article code type.
 */
package it.mimedex.iriday.serverquery;

public class Models$ArticleForArticleCodeType {
    public int _id;
    public int articleCodeTypeId;
    public int articleId;
    public String value;
}
