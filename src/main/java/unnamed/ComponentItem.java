package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;

import it.mimedex.iriday.CursorRecord;
import it.mimedex.iriday.Traceability;

/** A component of the picking list (a BOM child of the stage's article) and its stocks. */
public final class ComponentItem {
    /** the component article (production copy) */
    public int articleId;
    /** the stock article it is a copy of */
    public int modelArticleId;
    public String modelArticleCode;
    public String modelArticleDescription;
    public ArticleImage image;
    /** unit: optionalNumber = id, textValue = code, flag = integer unit */
    public CursorRecord unit;
    public Traceability traceability;
    public TraceabilityMode mode;
    public boolean lotMovementAutomatic;
    /** added to the BOM by this app (add raw material): nothing is required of it */
    public boolean bomAddedByApp;
    /** quantity per unit of the stage's quantity */
    public BigDecimal consumptionMultiplier;
    public BigDecimal requiredQuantity;
    public BigDecimal pickedQuantity;
    public BigDecimal missingQuantity;
    public boolean completed;
    public ArrayList<RowQuantity> stocks;
    public boolean codeMatchesFilter;
    public boolean stocksMatchFilter;
}
