package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;

import it.mimedex.iriday.Settings;

/**
 * What ArticleStageLoadTask loads for the pieces dialog: the rows, the causals, the grouped stages
 * and the stage totals. remainingQuantity is the quantity to reach (group coverage or stage total);
 * groupedStartIndex is the first grouped row, rowCount the position of the warning row.
 */
public final class ArticleStageModel {
    public ArrayList<ListRow> rows;
    public ArrayList<RejectedCausal> rejectedCausals;
    public ArrayList<GroupedArticleStage> groupedStages;
    public Settings.DetailLevel coverageMode;
    public BigDecimal producedTotal = BigDecimal.ZERO;
    public BigDecimal notFromGroupProduced = BigDecimal.ZERO;
    public BigDecimal rejectedTotal = BigDecimal.ZERO;
    public BigDecimal notFromGroupRejected = BigDecimal.ZERO;
    public BigDecimal remainingQuantity = BigDecimal.ZERO;
    public int lastRowIndex = -1;
    public int groupedStartIndex;
    public int rowCount;
}
