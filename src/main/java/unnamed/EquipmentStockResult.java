package unnamed;

import java.util.ArrayList;

/**
 * What EquipmentStockLoader reads for one use-tracked equipment of a stage: the article, its
 * required quantity and the rows of its lots in stock (or a NO_EQUIPMENT_IN_STOCK row).
 */
public final class EquipmentStockResult {
    public String articleCode;
    public String description;
    public int quantity;
    public boolean isPpe;
    public ArrayList<EquipmentRow> articleRows;
}
