package unnamed;

import java.io.Serializable;

/**
 * A photo saved as a document by the camera screen, returned in the "document" extra.
 */
public final class CapturedDocument implements Serializable {
    public String syncKey;
    public long timestamp;
    public byte[] thumbnail;
    public String fileName;
    public String mimeType;
    public String path;
}
