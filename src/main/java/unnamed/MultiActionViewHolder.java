/*
 * One ViewHolder class whose constructors each prepare a different row: setting the machine code
 * text, setting the attachments subtitle, wiring the add icon to a dialog, wiring the new-record
 * view to a listener, or doing nothing beyond the base setup. The caller must pick the constructor
 * that matches the inflated layout, since each one looks up an id that the layout has to contain.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.PickingListDialog;
import it.mimedex.iriday.mes.R;

public final class MultiActionViewHolder extends RecyclerView.ViewHolder {
    public MultiActionViewHolder(View view, String str) {
        super(view);
        ((TextView) view.findViewById(R.id.machineCodeTV)).setText(str);
    }

    public MultiActionViewHolder(View view) {
        super(view);
        ((TextView) view.findViewById(R.id.subTitleTV)).setText(R.string.attachments);
    }

    public MultiActionViewHolder(View view, final PickingListDialog pickingListDialog) {
        super(view);
        // The anonymous listener keeps the dialog, so every click on addIV calls onAddClicked on
        // that same dialog.
        view.findViewById(R.id.addIV).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view2) {
                pickingListDialog.onAddClicked();
            }
        });
    }

    public MultiActionViewHolder(View view, ActionClickListener clickListener) {
        super(view);
        view.findViewById(R.id.newRecordView).setOnClickListener(clickListener);
    }

    public MultiActionViewHolder(View view, boolean z) {
        super(view);
    }
}
