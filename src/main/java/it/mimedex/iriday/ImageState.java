package it.mimedex.iriday;

import android.graphics.Bitmap;

/**
 * An article image as the details screen holds it: the article id, the file state, the decoded
 * bitmap with its timestamp, and the version last loaded.
 */
public class ImageState {
    public Integer id;
    public int state;
    public Bitmap bitmap;
    public Long timestamp;
    public int value;
}
