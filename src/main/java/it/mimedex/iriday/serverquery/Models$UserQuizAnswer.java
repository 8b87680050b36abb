/*
 * One answer to a user quiz question, linked to that question by its sync key.
 */
package it.mimedex.iriday.serverquery;

public class Models$UserQuizAnswer {
    public int quizQuestionAnswerId;
    public String syncKey;
    public String textAnswer;
    public String userQuizQuestionSyncKey;
}
