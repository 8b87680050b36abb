/*
 * Directed link between two article stages: a previous one and a following one.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$ArticleStageLink {
    public int previousArticleStageId;
    public int followingArticleStageId;
}
