package unnamed;

/** End of an activity: a pause without causal, a stop with one. */
public class ActivityEndItem extends StageEventBase {
    public boolean supervised;
    public StopCausal causal;

    public ActivityEndItem() {
        super(HistoryEventType.ACTUAL_ACTIVITY_END);
    }
}
