package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

/** The shipment-check list: the days it covers, its documents and the documents with the note expanded. */
public final class ShipmentsListState {
    public Integer days;
    public ArrayList<ShipmentDocument> items = new ArrayList<>();
    public final HashSet<Integer> expandedIds = new HashSet<>();
}
