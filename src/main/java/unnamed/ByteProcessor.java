/*
 * Contract for producing bytes from a slice of an input array, given by offset and length.
 */
package unnamed;

public interface ByteProcessor
{
    byte[] processBytes(byte[] input, int offset, int length);
}
