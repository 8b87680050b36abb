package unnamed;

import it.mimedex.iriday.ControlGroup;
import it.mimedex.iriday.ControlRecord;
import it.mimedex.iriday.ControlValue;

/**
 * One row of the quality controls list: a record header, a control group, a control value or a
 * divider; only the part matching kind is set.
 */
public final class QualityItem {
    public final QualityItemType kind;
    public ControlRecord record;
    public ControlGroup group;
    public ControlValue value;

    public QualityItem(QualityItemType kind) {
        this.kind = kind;
    }
}
