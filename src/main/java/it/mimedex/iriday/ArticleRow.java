package it.mimedex.iriday;

import unnamed.ComponentInfo;
import unnamed.ParentRowInfo;

/**
 * One row of the COMPONENTI tab: the parent article, a component, a divider or the orphans header.
 */
public class ArticleRow {
    public final ArticleRowType type;
    public ParentRowInfo details;
    public ComponentInfo component;

    public ArticleRow(ArticleRowType type) {
        this.type = type;
        if (type == ArticleRowType.PARENT) {
            details = new ParentRowInfo();
        } else if (type == ArticleRowType.COMPONENT) {
            component = new ComponentInfo();
        }
    }
}
