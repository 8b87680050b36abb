package unnamed;

import java.util.ArrayList;

/**
 * A maintenance of a maintained item: its type, the role it is for (jobId), the last report and
 * its deadlines by worked time, worked quantity and period. Its state is the worst of its
 * deadlines; its rows are the list's maintenance row and detail rows.
 */
public final class MaintenanceForItem {
    public MaintainedItem item;
    public int id;
    public MaintenanceType maintenanceType;
    public Integer jobId;
    public boolean visible;
    public WorkedSnapshot lastReport;
    public boolean partial;
    public Long measureStartTime;
    public TimeFinishLine workedTime;
    public QuantityFinishLine workedQuantity;
    public PeriodFinishLine period;
    public MaintenanceStatus status = MaintenanceStatus.OK;
    public MaintenanceRow row;
    public ArrayList<MaintenanceRow> detailRows;

    public MaintenanceForItem(MaintainedItem item) {
        this.item = item;
    }

    public void updateStatus(MaintenanceStatus newStatus) {
        status = MaintenanceStatus.worst(status, newStatus);
        if (visible) {
            item.updateStatus(newStatus);
        }
    }
}
