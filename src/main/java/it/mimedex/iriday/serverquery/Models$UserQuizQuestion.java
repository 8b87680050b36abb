/*
 * Question entry of a user quiz holding its answers, display order and a boxed correctness flag
 * that may be null, linked back to the quiz by sync key.
 */
package it.mimedex.iriday.serverquery;

import java.util.ArrayList;

public class Models$UserQuizQuestion {
    public long answeredTimestamp;
    public Boolean isUserAnswerCorrect;
    public int quizQuestionId;

    public String syncKey;

    public ArrayList<Models$UserQuizAnswer> userQuizAnswers;
    public String userQuizSyncKey;
    public int visualOrder;
}
