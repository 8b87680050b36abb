package unnamed;

import java.util.ArrayList;

/** A quality control group of the stage, with the ids of its controls in list order. */
public final class QualityGroup {
    public int id;
    public ArrayList<Integer> controlIds;
    /** The group must be valid before the stage can be completed. */
    public boolean validityRequired;
    public String description;
}
