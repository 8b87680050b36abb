/*
 * Expertise area identified by id and code.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public class Models$ExpertiseArea {
    public int _id;
    public String code;
}
