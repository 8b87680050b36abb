package unnamed;

/** Planned time, worked time and worked percentage of a stage. */
public class TimeProgress {
    public final String estimated;
    public final String worked;
    public final int percentage;

    public TimeProgress(String estimated, String worked, int percentage) {
        this.estimated = estimated;
        this.worked = worked;
        this.percentage = percentage;
    }
}
