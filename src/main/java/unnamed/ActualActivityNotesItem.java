package unnamed;

/** Notes written on an activity. */
public class ActualActivityNotesItem extends StageEventBase {
    public String notes;

    public ActualActivityNotesItem() {
        super(HistoryEventType.ACTUAL_ACTIVITY_NOTES);
    }
}
