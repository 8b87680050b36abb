/*
 * Plain record of one event on an article stage, with an optional user and a reopening flag.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$ArticleStageEvent {
    public int _id;
    public int articleStageId;
    public long timestamp;
    public Integer userId;
    public boolean isReopening;
}
