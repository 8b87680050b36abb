/*
 * Mutable record of public fields with no methods; other code reads and writes the fields
 * directly, and nothing here ties one field to another.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class ItemData {
    public double heightValue;
    public double weightValue;
    public String labelH;
    public String labelL;
    public String labelN;
    public String labelO;
    /**
     * The four final lists start empty and can only be changed in place. Being raw ArrayLists,
     * their element types are not checked.
     */
    public final ArrayList itemsList = new ArrayList();
    public final ArrayList linesList = new ArrayList();
    public final ArrayList tagsList = new ArrayList();
    /**
     * Unlike the final lists, this one can be replaced wholesale.
     */
    public ArrayList historyList = new ArrayList();
    public final ArrayList errorsList = new ArrayList();
    /**
     * Boxed fields such as this start null, and unboxing one without a check throws; primitive
     * fields start at zero or false.
     */
    public Long idLong;
    public String codeText;
    public ArticleDetails details;
    public boolean enabledFlag;
    public BigDecimal priceDecimal;
    public String descriptionText;
    public String nameText;
    public int typeCode;
    public boolean checkedFlag;
    public boolean checkableFlag;
    public Integer quantityInteger;
    public ProductionOrder schedule;
    public Integer levelInteger;
    public int stateCode;
    public boolean visibleFlag;
    public String noteText;
    public BigDecimal totalDecimal;
    public BigDecimal amountDecimal;
    public Integer countInteger;
    public Integer groupInteger;
    public boolean activeFlag;
    public boolean lockedFlag;
    public boolean removedFlag;
    public ArrayList childrenList = new ArrayList();
    public ArrayList refsList = new ArrayList();
    /**
     * Never initialised here, so it is null until assigned, unlike the two lists above.
     */
    public ArrayList entriesList;
    public BigDecimal balanceDecimal;
    public Boolean flagBoolean;
    public int sequenceNumber;
    public long timestampValue;
    public int rowIndex;
}
