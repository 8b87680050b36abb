package unnamed;

import it.mimedex.iriday.ArticleStageGroupInfo;
import it.mimedex.iriday.ArticleStageType;
import it.mimedex.iriday.HistoryArticleInfo;

/** The stage a history belongs to: its group, description, typology and article. */
public class StageInfo {
    public int stageId;
    public String description;
    public ArticleStageType typology;
    public ArticleStageGroupInfo group;
    public HistoryArticleInfo articleInfo;

    /** The article's unit code and a space, put before the quantities of the history. */
    public String getQuantityPrefix() {
        if (articleInfo == null || articleInfo.unit == null || articleInfo.unit.name == null) {
            return "";
        }
        return articleInfo.unit.name + " ";
    }
}
