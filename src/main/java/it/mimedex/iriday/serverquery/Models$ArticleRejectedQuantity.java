/*
 * Package-private base for rejected quantity records; each subclass chooses the type of the
 * quantity itself.
 */
package it.mimedex.iriday.serverquery;

abstract class Models$ArticleRejectedQuantity {
    public int _id;
    public int articleId;
    public Integer parentArticleStageId;
    public int rejectedCausalId;
    public String syncKey;
    public long timestamp;
    public Integer userId;
}
