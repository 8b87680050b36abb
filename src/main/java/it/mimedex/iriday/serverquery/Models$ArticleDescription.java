/*
 * Description text for an id, tagged with the locale it is written in.
 */
package it.mimedex.iriday.serverquery;

public class Models$ArticleDescription {
    public int _id;
    public String description;
    public String locale;
}
