package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

import it.mimedex.iriday.CursorRecord;

/**
 * A production order as the stage loader reads it (ArticleStageDataLoader.fillProductionOrder),
 * shared by the articles of one root article, with the customer orders it serves.
 */
public final class WorkRecord implements OrderNames {
    public final boolean isDeferred;
    public int productionOrderId;
    public String productionOrderCode;
    public Double priority;
    public Integer modelArticleId;
    public String modelArticleCode;
    public String description;
    public Long plannedStart;
    public Long minPlannedEnd;
    public final HashSet<Integer> orderIds = new HashSet<Integer>();
    public final ArrayList<CustomerOrder> orders = new ArrayList<CustomerOrder>();
    /** List data PopolaLavoriTask adds for the production-orders topic. */
    public int stateId;
    public boolean hasActiveUser;
    public Double userPriority;
    public boolean isRework;
    public BigDecimal quantity;
    public boolean hasQuantity;
    public BigDecimal producedQuantity;
    public CursorRecord unit;

    public WorkRecord(MesMode mode) {
        this.isDeferred = (mode == MesMode.DEFERRED_REPORT_INSERT);
    }

    @Override
    public String getOrderName() {
        return productionOrderCode;
    }

    @Override
    public String getCustomerOrderName() {
        return description;
    }

    @Override
    public String getOrderNumber() {
        return modelArticleCode;
    }
}
