package unnamed;

/** One tQualityControlValues row to insert: the stage's control, its value, validity and note. */
public final class QualityValueRow {
    public int articleStageId;
    public double value;
    public boolean valid;
    public String note;
}
