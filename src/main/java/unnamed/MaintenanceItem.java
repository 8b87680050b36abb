/*
 * Entity with mutable public fields for an item owned by an ItemType; the constructor passes the
 * ReceiverState on to BaseEntity.
 */
package unnamed;

import java.util.ArrayList;

import it.mimedex.iriday.CursorRowMapper;

public final class MaintenanceItem extends BaseEntity {
    public String action;
    public DenormValue info;
    public ArticleInfo listener;
    public boolean registered;
    public CursorRowMapper receiver;
    public int retryCount;
    public Long timestamp;
    public final ArrayList filters = new ArrayList<>();
    public final ItemType owner;

    public MaintenanceItem(ItemType owner, ReceiverState state) {
        super(state);
        this.owner = owner;
    }

    /**
     * Returns the value held in info, or null when info is unset; the timestamp field is not
     * consulted.
     */
    public final Long getLatestTimestamp() {
        DenormValue info = this.info;
        if (info != null) {
            return info.value;
        }
        return null;
    }
}
