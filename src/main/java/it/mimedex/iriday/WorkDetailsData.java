/*
 * Plain mutable holder with no behaviour: whoever loads the DATI tab sets its public fields, and
 * the tab reads them. Every list field starts empty rather than null. Four of them (orders,
 * qualityGroups, openActivities, documents) are final, so they are filled in place, while
 * groupMembers, attributes, components and orphanComponents can be replaced.
 */
package it.mimedex.iriday;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything the DATI tab shows of one article stage (or stage group), as
 * DettagliLavoroActivity.DataFragment loads it from the provider.
 */
public class WorkDetailsData {
    public int id;
    public boolean isGroup;
    public String groupCode;
    public String notes;
    public String guidelines;
    public boolean isExternal;
    public boolean isRework;
    public double duration;
    /**
     * BigDecimal fields have no initializer, so they stay null until set and need a null check
     * before any arithmetic.
     */
    public BigDecimal limitQuantity;
    public int expectedOutsideDays;
    public long workedMilliseconds;
    public double expectedDuration;
    public int stageId;
    public String stageCode;
    public String description;
    /**
     * The boxed fields can hold null, which the primitive fields cannot; those default to 0 or
     * false.
     */
    public Integer color;
    public boolean hasMachineScope;
    public Integer usersCount;
    public Integer machinesCount;
    public int stateId;
    public boolean closingRequested;
    public boolean multiplyPerQuantity;
    public BigDecimal rejectedQuantity;
    public BigDecimal producedQuantity;
    public BigDecimal groupTargetQuantity;
    public boolean showQuantity;
    public ArticleInfo article;
    public ProductionOrderInfo productionOrder;
    public String orderGroupCode;
    public String orderGroupNotes;
    public String orderGroupContactName;
    /**
     * Raw list: the declaration fixes no element type, so readers must cast each element they take
     * out.
     */
    public ArrayList groupMembers = new ArrayList();
    /**
     * Final, so it can be cleared or filled but never replaced by another list.
     */
    public final ArrayList orders = new ArrayList();
    public Boolean lastQualityPassed;
    public Long lastQualityTimestamp;
    public final ArrayList qualityGroups = new ArrayList();
    public final ArrayList openActivities = new ArrayList();
    public List attributes = new ArrayList();
    public final ArrayList documents = new ArrayList();
    public List components = new ArrayList();
    public List orphanComponents = new ArrayList();
    public String displayName;
    public boolean inDays;
    public int plannedDays;
    /**
     * Declared as Object, so any value can be stored here and readers must cast it.
     */
    public Object headerState;
    public ImageState image;
    public Integer totalQuantity;
    public boolean hasCompletedQuantity;
    public Integer completedQuantity;
    public boolean blocked;
    public boolean hasBalanceTime;
    public BigDecimal balanceTime;
    public String qualityNote;
}
