/*
 * Mutable holder for two public int values, first and second.
 */
package it.mimedex.iriday;

public final class IntPair {
    public int first;
    public int second;
}
