/*
 * Immutable pairing of a StageRowType key with an ArticleStage entry, both set at construction.
 */
package unnamed;

import it.mimedex.iriday.ArticleStage;

public final class SessionItem
{
    public final StageRowType key;
    public final ArticleStage entry;

    public SessionItem(StageRowType key, ArticleStage entry)
    {
        this.key = key;
        this.entry = entry;
    }
}
