package unnamed;

import android.graphics.Bitmap;

/** An article's thumbnail and the state of its image file (0 none; 2-3 to download, 4 broken, 5-6 to upload). */
public final class ArticleImage {
    public int stateId;
    public Bitmap bitmap;
}
