package unnamed;

import java.util.ArrayList;

/** An equipment article used by an activity, with its lot (serial) codes. */
public class EquipmentRow2 {
    public String code;
    public ArrayList<String> serials = new ArrayList<>();
}
