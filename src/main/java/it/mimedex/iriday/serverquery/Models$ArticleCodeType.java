/*
 * Article code type record made of a numeric id and its code string.
 */
package it.mimedex.iriday.serverquery;

public class Models$ArticleCodeType {
    public int _id;
    public String code;
}
