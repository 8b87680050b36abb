package unnamed;

import java.util.ArrayList;

import it.mimedex.iriday.CursorRecord;

/**
 * A machine or a serial number (equipment) with maintenances: code, article of the equipment,
 * unit of worked quantity, last worked totals (denorm) and its maintenances. Its state is the
 * worst of its visible maintenances.
 */
public final class MaintainedItem {
    /** Article of an equipment's serial number. */
    public static final class Article {
        public String code;
        public String description;
    }

    public final MaintenancesResult result;
    public ItemType itemType;
    public int id;
    public String code;
    public Long registrationTimestamp;
    public Article article;
    public CursorRecord unit;
    public WorkedSnapshot denorm;
    public Integer expertiseArea;
    public boolean visible;
    public MaintenanceStatus status = MaintenanceStatus.OK;
    public ArrayList<MaintenanceForItem> maintenances;

    public MaintainedItem(MaintenancesResult result) {
        this.result = result;
    }

    public Integer getExpertiseArea() {
        return expertiseArea;
    }

    /** When the item's worked totals were last updated (null: never). */
    public Long getDataUpdatedTo() {
        return denorm != null ? denorm.timestamp : null;
    }

    public void updateStatus(MaintenanceStatus newStatus) {
        status = MaintenanceStatus.worst(status, newStatus);
        result.status = MaintenanceStatus.worst(result.status, newStatus);
    }
}
