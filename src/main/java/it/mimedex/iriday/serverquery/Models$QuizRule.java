/*
 * Rule of a quiz; question, topic and topicQuestionNumber are nullable.
 */
package it.mimedex.iriday.serverquery;

public class Models$QuizRule {
    public int _id;

    public int quizId;
    public Integer quizQuestionId;
    public Integer quizTopicId;

    public Integer topicQuestionNumber;
}
