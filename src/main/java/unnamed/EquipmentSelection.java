package unnamed;

import java.util.HashSet;

/** SelectEquipmentDialog's state: the picked lot ids and the loaded equipment (null until loaded). */
public final class EquipmentSelection {
    public HashSet<Integer> selected = new HashSet<>();
    public EquipmentStockResult info;

    public boolean isLoaded() {
        return info != null;
    }
}
