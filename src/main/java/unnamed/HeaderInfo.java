package unnamed;

import it.mimedex.iriday.ImageState;

/**
 * A header row of the DATI tab: the article image (or an icon), a key (title), a value (code),
 * extra and description texts, and the ids the image camera needs.
 */
public class HeaderInfo {
    public ImageState imageInfo;
    public ImageState image;
    public int iconRes;
    public String key;
    public String value;
    public String extra;
    public String description;
    public Integer color;
    public Integer articleId;
    public Integer companyId;
    public Object linkInfo;
    public boolean rework;
    public Object variant;
    public Object state;

    public HeaderInfo(ImageState imageInfo, int iconRes, String key, String value, String description, Object state) {
        this.imageInfo = imageInfo;
        this.iconRes = iconRes;
        this.key = key;
        this.value = value;
        this.description = description;
        this.state = state;
    }

    public HeaderInfo(ImageState imageInfo, int iconRes, String key, String value, String description, String extra,
                      Integer articleId, Object variant, Object state) {
        this(imageInfo, iconRes, key, value, description, state);
        this.extra = extra;
        this.articleId = articleId;
        this.variant = variant;
    }

    public HeaderInfo(int iconRes, String key, String value, String extra, String description, Object state) {
        this(null, iconRes, key, value, description, state);
        this.extra = extra;
    }
}
