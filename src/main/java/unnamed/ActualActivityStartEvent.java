/*
 * An ActivityEvent fixed to type ACTUAL_ACTIVITY_START that carries a label, a raw list of entries
 * and an enabled flag.
 */
package unnamed;

import java.util.ArrayList;

public final class ActualActivityStartEvent extends ActivityEvent {
    public String label;

    public ArrayList entries;

    public boolean enabled;

    public ActualActivityStartEvent() {
        super(ActivityEventType.ACTUAL_ACTIVITY_START);
    }
}
