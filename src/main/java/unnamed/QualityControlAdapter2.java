/*
 * Binds a list of quality-control items to RecyclerView rows, with one layout for each item kind.
 * The view type is the ordinal of each item's kind: 0 is a record row, 1 a group row, 2 a value
 * row and 3 a divider. onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder casts the holder by the same number, so both methods must agree on these
 * values. Every row type except the divider shows a passed or failed circle icon, and the divider
 * has nothing bound to it.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

public final class QualityControlAdapter2 extends RecyclerView.Adapter {
   /**
    * Read once when the class loads, so it is fixed for every adapter instance.
    */
   public static final boolean showRecordNote;
   public final ArrayList items;
   /**
    * Passed to CompanyEnum.hideHistoryTime to choose between relative and full timestamps on
    * record rows.
    */
   public final int mode;

   static {
      DebugLog.makeLogTag("ControlsAdapter");
      showRecordNote = CompanyEnum.showQualityControlRecordNote2();
   }

   public QualityControlAdapter2(ArrayList items, int mode) {
      this.items = items;
      this.mode = mode;
   }

   @Override
   public final int getItemCount() {
      return this.items.size();
   }

   @Override
   public final int getItemViewType(int position) {
      return ((QualityItem)this.items.get(position)).kind.ordinal();
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      QualityItem item = (QualityItem)this.items.get(position);
      // Looking the type up in QualityItemType.values() and taking its ordinal returns the same
      // number, and it throws if the view type is out of range.
      int type = QualityItemType.values()[holder.getItemViewType()].ordinal();
      int failedIcon = R.drawable.ic_quality_control_circle_failed;
      if (type != 0) {
         if (type == 1) {
            GroupViewHolder groupHolder = (GroupViewHolder)holder;
            groupHolder.passedImage.setImageResource(item.group.passed ? R.drawable.ic_quality_control_circle_passed : failedIcon);
            groupHolder.descriptionText.setText(item.group.name);
            return;
         }

         if (type == 2) {
            ValueViewHolder valueHolder = (ValueViewHolder)holder;
            TextView noteText = valueHolder.noteText;
            valueHolder.passedImage.setImageResource(item.value.passed ? R.drawable.ic_quality_control_circle_passed : failedIcon);
            valueHolder.descriptionText.setText((String)item.value.label);
            // Hiding the note, and setting it back to VISIBLE below, matters because a recycled
            // holder keeps the visibility of the row it showed last.
            if (StringUtils.isBlank((String)item.value.note)) {
               noteText.setVisibility(View.GONE);
               return;
            }

            noteText.setText((String)item.value.note);
            noteText.setVisibility(View.VISIBLE);
            return;
         }
      } else {
         PassedItemViewHolder recordHolder = (PassedItemViewHolder)holder;
         recordHolder.passedImage.setImageResource(item.record.passed ? R.drawable.ic_quality_control_circle_passed : failedIcon);
         String timestamp;
         // When the mode hides history time, a relative date replaces the full date and time;
         // either result is uppercased unless it is null.
         if (CompanyEnum.hideHistoryTime(this.mode)) {
            timestamp = DateTimeFormatUtil.formatRelativeDate(0, item.record.timestamp);
         } else {
            timestamp = DateTimeFormatUtil.formatDateTime(0, 3, item.record.timestamp);
         }

         String timestampText = timestamp != null ? timestamp.toUpperCase() : timestamp;
         recordHolder.timestampText.setText(timestampText);
         // With unit "kg" the text reads "kg " followed by the formatted quantity; a null unit
         // adds no prefix.
         String unitPrefix = item.record.unit != null ? ViewInflater.concat(new StringBuilder(), item.record.unit, " ") : "";
         recordHolder.quantityText.setText(new StringBuilder(unitPrefix).append(BigDecimalUtils.formatDecimal(item.record.quantity, null)).toString());
         recordHolder.operatorText.setText(item.record.operator);
         recordHolder.noteText.setText(item.record.note);
         // note2 is written only when the static flag is on.
         if (showRecordNote) {
            recordHolder.note2Text.setText(item.record.note2);
         }
      }
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      int type = QualityItemType.values()[viewType].ordinal();
      if (type != 0) {
         if (type != 1) {
            if (type != 2) {
               // Type 3 gets a divider row; any other type gets no holder.
               return type != 3 ? null : new MultiActionViewHolder(ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_quality_divider, parent, false), false);
            } else {
               return new ValueViewHolder(ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_quality_value_row, parent, false));
            }
         } else {
            return new GroupViewHolder(ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_quality_group_row, parent, false));
         }
      } else {
         return new PassedItemViewHolder(ViewInflater.inflate(parent, R.layout.fragment_dettagli_lavoro_quality_record_row, parent, false));
      }
   }
}
