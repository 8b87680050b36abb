/*
 * Error string paired with its description.
 */
package it.mimedex.iriday.serverquery;

public class Models$TokenError {
    public String error;
    public String error_description;
}
