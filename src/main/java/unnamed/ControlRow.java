package unnamed;

import java.util.ArrayList;

/** A quality control of the stage; articleStageControlId is its tQualityControlsForArticleStages row. */
public final class ControlRow {
    public int id;
    public QualityGroup group;
    public String description;
    public int articleStageControlId;
    /** The control ids of its group (the same list as group.controlIds). */
    public ArrayList<Integer> groupControlIds;
    public boolean noteRequired;
}
