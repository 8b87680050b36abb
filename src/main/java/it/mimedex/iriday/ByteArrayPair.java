/*
 * Mutable holder pairing a key byte array with a salt byte array.
 */
package it.mimedex.iriday;

public final class ByteArrayPair {

    public byte[] keyBytes;
    public byte[] saltBytes;

}
