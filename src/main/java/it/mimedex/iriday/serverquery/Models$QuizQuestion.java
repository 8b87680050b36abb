/*
 * Question linked to a typology and a topic, with a disabled flag.
 */
package it.mimedex.iriday.serverquery;

public class Models$QuizQuestion {
    public int _id;
    public int quizQuestionTypologyId;
    public int quizTopicId;
    public boolean isDisabled;
}
