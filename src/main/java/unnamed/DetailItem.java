/*
 * Carries one DATI tab row for the adapter to bind. rowType is final, so a row never changes its
 * layout after it is created; every other field starts null and is set afterwards.
 */
package unnamed;

import java.util.ArrayList;

import it.mimedex.iriday.CustomerOrder;
import it.mimedex.iriday.GroupMember;
import it.mimedex.iriday.OrderArticleRow;
import it.mimedex.iriday.RequiredQuantityItem;

/** One row of the DATI tab; rowType decides its layout and which of the other fields it carries. */
public class DetailItem {
    public final RowType rowType;
    public HeaderInfo headerInfo;
    public SectionInfo secondLevelHeader;
    public DetailTable tableInfo;
    public AttributeValuesSection attributeValues;
    public AttributeData attributeDescription;
    public AttributeChoice choiceInfo;
    public String sectionTitle;
    public DocumentItem documentInfo;
    /**
     * A raw list: DocumentAddViewHolder turns a list like this into JSON for the camera's
     * documentJson extra, so its elements must be something Gson can serialise.
     */
    public ArrayList addInfo;
    public CustomerOrder customerOrder;
    public OrderArticleRow orderArticle;
    public GroupMember groupMember;
    public TimeProgress timeProgress;
    public ActivityValue actual;
    public QualityTable qualityControls;
    public RequiredQuantityItem rawMaterial;

    public DetailItem(RowType rowType) {
        this.rowType = rowType;
    }
}
