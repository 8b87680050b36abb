/*
 * Abstract base holding a user quiz record's ids, sync key and timestamps; the completion time and
 * role id are boxed, so they may be null.
 */
package it.mimedex.iriday.serverquery;

public abstract class Models$UserQuiz {
    public Long completedTimestamp;
    public int quizId;
    public Integer roleId;

    public String syncKey;

    public int userId;
    public long userQuizTimestamp;
}
