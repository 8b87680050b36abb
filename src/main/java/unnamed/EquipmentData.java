package unnamed;

import java.util.ArrayList;

/**
 * Loaded rows of an equipment list, and the mask of zeros (as wide as the widest
 * quantity, up to 4 digits) that aligns the quantities.
 */
public final class EquipmentData {
    public ArrayList<EquipmentRow> items = new ArrayList<>();
    public String quantityMask = "";
}
