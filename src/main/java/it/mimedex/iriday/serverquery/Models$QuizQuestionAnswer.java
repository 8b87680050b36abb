/*
 * Answer option of a question; weight is held as a String, alongside a visualOrder value.
 */
package it.mimedex.iriday.serverquery;

public class Models$QuizQuestionAnswer {
    public int _id;
    public int quizQuestionId;
    public boolean isOpenAnswer;
    public boolean isCorrect;
    public String weight;
    public int visualOrder;
}
