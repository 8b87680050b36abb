/*
 * Turns a URI string and a BarcodeFormat2 into a BarcodeMatrix, or fails with EncodeException.
 */
package unnamed;

public interface RequestFactory {

    BarcodeMatrix createRequest(String uri, BarcodeFormat2 format) throws EncodeException;
}
