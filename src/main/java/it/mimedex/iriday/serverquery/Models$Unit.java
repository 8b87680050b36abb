/*
 * Unit of measure with code, type, default and integer flags, and a factor kept as a string.
 */
package it.mimedex.iriday.serverquery;

public class Models$Unit {
    public int _id;
    public int unitTypeId;
    public String code;
    public boolean isProcessingDefaultUnit;
    public boolean isInteger;
    /**
     * A string rather than a number, so any arithmetic on it needs parsing first.
     */
    public String factor2;
}
