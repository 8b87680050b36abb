/*
 * The adapter creates a bare CheckBox per row and rebinds it from the choice at that position. The
 * box carries its choice as its tag, next to the shared selector listener.
 */
package unnamed;

import android.widget.CheckBox;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** One checkbox per AttributeChoice of a CHECKBOXLIST attribute; selector records the ticks. */
public final class CheckboxListAdapter extends RecyclerView.Adapter {
    public List items;
    public ListCallback selector;

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DividerViewHolder(new CheckBox(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttributeChoice choice = (AttributeChoice) items.get(position);
        CheckBox box = (CheckBox) holder.itemView;
        // The listener is removed before setChecked, because restoring the saved state on a
        // recycled box would otherwise fire the selector as if the user had ticked it. It is
        // attached again afterwards.
        box.setOnCheckedChangeListener(null);
        box.setTag(choice);
        box.setText(choice.description);
        box.setChecked(choice.isSelected);
        box.setOnCheckedChangeListener(selector);
    }
}
