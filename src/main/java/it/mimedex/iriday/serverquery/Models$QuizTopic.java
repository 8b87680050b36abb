/*
 * Topic id with a list of role ids.
 */
package it.mimedex.iriday.serverquery;

import java.util.ArrayList;

public class Models$QuizTopic {
    public int _id;
    public ArrayList<Integer> rolesIds;
}
