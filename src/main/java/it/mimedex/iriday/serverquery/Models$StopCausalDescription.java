/*
 * Holds one locale's causal text alongside an _id.
 */
package it.mimedex.iriday.serverquery;

public class Models$StopCausalDescription {
    public int _id;
    public String locale;
    public String causal;
}
