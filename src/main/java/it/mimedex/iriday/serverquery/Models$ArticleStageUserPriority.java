/*
 * Priority of one user for one article stage, held as a double.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$ArticleStageUserPriority {
    public int _id;
    public int articleStageId;
    public int userId;
    public double priority;
}
