package unnamed;

import java.util.ArrayList;

/** What ShipmentsCheckLoadTask loaded for the history of one document. */
public final class ShipmentRecordsState {
    public boolean notFound;
    /** The document's check is completed: its records can no longer be edited or deleted. */
    public boolean locked;
    public String emissionNumber;
    public ArrayList<CheckHistoryRow> records = new ArrayList<>();
}
