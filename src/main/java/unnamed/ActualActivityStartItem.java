package unnamed;

import java.util.ArrayList;

/** Start of an activity, with the equipment and lots used. */
public class ActualActivityStartItem extends StageEventBase {
    public boolean supervised;
    public String customId;
    public ArrayList<EquipmentRow2> equipments;

    public ActualActivityStartItem() {
        super(HistoryEventType.ACTUAL_ACTIVITY_START);
    }
}
