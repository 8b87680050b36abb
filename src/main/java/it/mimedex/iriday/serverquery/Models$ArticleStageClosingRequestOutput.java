/*
 * Closing request record for an article stage, with its user and an optional timestamp.
 */
package it.mimedex.iriday.serverquery;

public class Models$ArticleStageClosingRequestOutput {
    public int articleStageId;
    public String syncKey;
    public Long timestamp;
    public int userId;
}
