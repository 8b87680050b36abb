package unnamed;

import java.util.ArrayList;

/** What the record dialog loads (MaintenanceItemLoadTask): the item and the rows to show. */
public final class MaintenanceRecordData {
    public MaintenanceItemDetail detail;
    public final ArrayList<MaintenanceRecordRow> list = new ArrayList<>();
}
