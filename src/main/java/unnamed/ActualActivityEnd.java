/*
 * Event carrying a skipped flag and an owner for ACTUAL_ACTIVITY_END.
 */
package unnamed;

public final class ActualActivityEnd extends ActivityEvent{
    public boolean skipped;
    public ov owner;

    public ActualActivityEnd() {
        super(ActivityEventType.ACTUAL_ACTIVITY_END);
    }

}
