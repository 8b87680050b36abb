/*
 * Description of an article stage, holding the stage id, the text and its locale.
 */
package it.mimedex.iriday.serverquery;

public class Models$ArticleStageDescription {
    public int articleStageId;
    public String description;
    public String locale;
}
