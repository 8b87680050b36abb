package unnamed;

import java.io.Serializable;

/**
 * A captured signature, returned by SignatureActivity in the "Signature" extra.
 */
public final class SignatureData implements Serializable {
    /** Row of the caller's table the signature belongs to; -1 if none was given. */
    public int referenceRowId;
    public String signerName;
    public long timestamp;
    /** The encoded image (PNG). */
    public byte[] bytes;
    public ImageFiles mimeType;
}
