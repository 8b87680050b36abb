package unnamed;

/** The last quality result of a control group of the stage (or of the stage as a whole). */
public class QualityGroupResult {
    public String description;
    public boolean hasResult;
    public long timestamp;
    public boolean passed;
    public String note;
}
