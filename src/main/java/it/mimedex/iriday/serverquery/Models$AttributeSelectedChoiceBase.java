/*
 * Abstract base holding the chosen choice id, and subclasses add the row reference.
 */
package it.mimedex.iriday.serverquery;

@SuppressWarnings("UnusedDeclaration")
public abstract class Models$AttributeSelectedChoiceBase {
    public int choiceId;
}
