/*
 * User quiz type that also carries its list of question records.
 */
package it.mimedex.iriday.serverquery;

import java.util.ArrayList;

public class Models$UserQuizOutput extends Models$UserQuiz {
    public ArrayList<Models$UserQuizQuestion> userQuizQuestions;
}
