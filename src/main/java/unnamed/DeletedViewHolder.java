/*
 * Adds a reference to the row's deletedIV view, found once at construction, on top of the parent
 * holder.
 */
package unnamed;

import android.view.View;

import it.mimedex.iriday.mes.R;

public final class DeletedViewHolder extends MaintenanceTypeViewHolder {
    public final View deletedIcon;
    public DeletedViewHolder(View itemView, ItemClickListener listener) {
	super(itemView, listener);
	deletedIcon = itemView.findViewById(R.id.deletedIV);
    }
}
