/*
 * Last completion timestamp for a quiz and user, with an optional role.
 */
package it.mimedex.iriday.serverquery;

public class Models$QuizLastCompletionDenorm {
    public int _id;
    public int quizId;
    public int userId;
    public Integer roleId;
    public long lastCompletionTimestamp;
}
