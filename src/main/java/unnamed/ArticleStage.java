/*
 * Holds one stage's display and state fields and builds the title line shown for it.
 */
package unnamed;

import android.text.TextUtils;

public final class ArticleStage {
    public int type;
    public StageDetail detail;
    public String title;
    public String subtitle;
    public boolean visible;
    public int status;
    public boolean editable;
    public boolean highlighted;
    public Boolean checked;
    public Integer orderIndex;
    public boolean localized;
    public String localText;
    public Article stats = new Article();

    /**
     * A localized stage shows localText, followed by " - " and the subtitle when a subtitle is
     * set. Otherwise it shows the subtitle (or the title when the subtitle is empty) joined to the
     * stats description; for example, subtitle "B" and description "x" give "B - x".
     */
    public final String getDisplayTitle() {
        if (this.localized) {
            String str = this.localText;
            if (!TextUtils.isEmpty(this.subtitle)) {
                str = str + " - " + this.subtitle;
            }
            return str;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(!TextUtils.isEmpty(this.subtitle) ? this.subtitle : this.title);
        sb.append(" - ");
        sb.append(this.stats.description);
        return sb.toString();
    }
}
