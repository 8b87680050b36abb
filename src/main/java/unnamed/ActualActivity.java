package unnamed;

import android.graphics.Bitmap;
import it.mimedex.iriday.CursorRecord;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * One activity (work report) of the deferred-report list, as LavoriActivity.LavoriState.PopolaReportsTask
 * reads it, with its stage, article, production order, orders and machine.
 */
public final class ActualActivity {
    public String syncKey;
    public boolean isCurrent;
    public boolean isNew;
    public boolean open;
    public boolean isDeferred;
    public boolean isSupervised;
    public String customId;
    public long startTimestamp;
    public Long endTimestamp;
    public String notes;
    public boolean deferredCompletionRequest;
    public Boolean completionRequested;
    public BigDecimal quantity;
    public String producedQuantitySyncKey;
    public MachineItem machine;
    public ArticleStageItem stage = new ArticleStageItem();
    /** end and supervision as last stored, counted in the list's total duration */
    public Long previousEnd;
    public boolean previousSupervised;
    /** the other edited values as last stored */
    public String savedCustomId;
    public String savedNotes;
    public MachineItem savedMachine;
    public BigDecimal savedQuantity;
    public Boolean savedCompletionRequested;

    /** The stored state is now the current one. */
    public void updateState() {
        previousEnd = endTimestamp;
        previousSupervised = isSupervised;
        savedCustomId = customId;
        savedNotes = notes;
        savedMachine = machine;
        savedQuantity = quantity;
        savedCompletionRequested = completionRequested;
    }

    /** Already stored in the database (it has its sync key). */
    public boolean isPersistent() {
        return syncKey != null;
    }

    /** Editing abandoned: back to the values as last stored. */
    public void reset() {
        endTimestamp = previousEnd;
        isSupervised = previousSupervised;
        customId = savedCustomId;
        notes = savedNotes;
        machine = savedMachine;
        quantity = savedQuantity;
        completionRequested = savedCompletionRequested;
    }

    /** Editing ended with a save: what is shown is what is stored. */
    public void closeEditing() {
        updateState();
    }

    /** Carries the edits of this (still open) activity onto its freshly loaded copy. */
    public void merge(ActualActivity loaded) {
        loaded.updateState();
        loaded.isSupervised = isSupervised;
        loaded.endTimestamp = endTimestamp;
        loaded.customId = customId;
        loaded.notes = notes;
        loaded.machine = machine;
        loaded.quantity = quantity;
        loaded.completionRequested = completionRequested;
        loaded.open = open;
    }

    public static final class ArticleStageItem {
        public int id;
        public GroupKey key;
        public boolean isGroup;
        public String groupCode;
        public String code;
        public String description;
        public boolean multiplyPerQuantity;
        public boolean withDeferredQuantity;
        public boolean hasMachineScope;
        public int machineScope;
        public Integer expertiseAreaId;
        public boolean disableCustomId;
        public Integer machineGroupId;
        public Integer machineId;
        public boolean machineRequired;
        public Boolean quantityRequired;
        public ArticleItem article = new ArticleItem();
    }

    public static final class ArticleItem {
        public int id;
        public String code;
        public CursorRecord unit;
        public BigDecimal quantity;
        public Bitmap image;
        public ProductionOrderItem productionOrder = new ProductionOrderItem();
    }

    public static final class ProductionOrderItem {
        public int id;
        public String code;
        public final ArrayList<OrderItem> orders = new ArrayList<>();
        public final HashSet<Integer> orderIds = new HashSet<>();
    }

    public static final class OrderItem {
        public int id;
        public String code;
        public ContactItem contact;
    }

    public static final class ContactItem {
        public int id;
        public String name;
    }

    public static final class MachineItem {
        public final int id;
        public final String code;
        public final String description;
        /** a manual machine needs no operator supervising it */
        public final boolean autoSupervised;

        public MachineItem(int id, String code, String description, boolean autoSupervised) {
            this.id = id;
            this.code = code;
            this.description = description;
            this.autoSupervised = autoSupervised;
        }
    }
}
