/*
 * Concrete user quiz type that adds nothing to the inherited fields.
 */
package it.mimedex.iriday.serverquery;

public class Models$UserQuizInput extends Models$UserQuiz {

}
