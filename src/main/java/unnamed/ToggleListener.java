/*
 * Turns a CompoundButton toggle into a numeric BooleanValue change for one indexed item.
 */
package unnamed;

import android.widget.CompoundButton;

import java.math.BigDecimal;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public int groupIndex;
    public int fieldIndex;
    public Integer itemId;
    public ChangeTracker tracker;
    public ValueChangeHandler handler;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The tracker is notified before the handler receives the value. Both tracker and handler
        // must be assigned before the button fires.
        this.tracker.notifyChanged();
        // Checked maps to BigDecimal.ONE and unchecked to BigDecimal.ZERO.
        BooleanValue value = new BooleanValue(isChecked ? BigDecimal.ONE : BigDecimal.ZERO, false);
        this.handler.onValueChanged(groupIndex, fieldIndex, itemId, value);
    }
}
