/*
 * Turns a checkbox toggle into a decimal 1 or 0. The value is written through the editor under
 * three ids that are set after construction.
 */
package unnamed;

import android.widget.CompoundButton;

import java.math.BigDecimal;

public final class QuantityCheckListener implements CompoundButton.OnCheckedChangeListener
{
	public final WorkRequestBuilder editor;
      public final ChangeTracker tracker;

      /**
       * The ids default to 0, 0 and null until assigned; they must be set before the first toggle.
       */
      public int primaryId;
      public int secondaryId;
      public Integer optionalId;

      public QuantityCheckListener(WorkRequestBuilder editor, ChangeTracker tracker)
      {
         this.editor = editor;
         this.tracker = tracker;
      }

      @Override
      public final void onCheckedChanged(CompoundButton button, boolean isChecked)
      {
         // The tracker hears of the change before the value is written.
         this.tracker.onChange();

         DecimalValue value = new DecimalValue(isChecked ? BigDecimal.ONE : BigDecimal.ZERO);
         int primaryId = this.primaryId;
         int secondaryId = this.secondaryId;
         Integer optionalId = this.optionalId;
         this.editor.setValue(primaryId, secondaryId, optionalId, value);
      }
}
