package unnamed;

import android.graphics.Bitmap;

import it.mimedex.iriday.SignatureType;

/** A document (file or link) attached to a row, as DocumentUtils loads it from DOCUMENTS. */
public class DocumentItem {
    public String syncKey;
    public SignatureType typology;
    public String fileTitle;
    public boolean isLink;
    public String urlLink;
    public String mime;
    public String path;
    public Bitmap icon;
    public int stateId;
    public long timestamp;
    public int position;
    public int value;
}
