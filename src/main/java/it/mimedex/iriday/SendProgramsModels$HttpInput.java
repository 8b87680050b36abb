/*
 * Holds a message string and an isError flag, boxed so it can be null.
 */
package it.mimedex.iriday;

public class SendProgramsModels$HttpInput {
    public String message;
    public Boolean isError;
}
