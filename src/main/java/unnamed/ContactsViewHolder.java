/*
 * Binds a contact card and opens the contact's orders on tap. onClick reaches the ContactsAdapter
 * through clickListener.target and reads the ContactItem at this position. It then asks
 * LavoriActivity for the next fragment, passing the item's grouping mode and report id.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mimedex.iriday.ContactsAdapter;
import it.mimedex.iriday.LavoriActivity;

/** A contact card: tapping it opens the orders of the contact. */
public final class ContactsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView stateIcon;
    public TextView nameText;
    public View colorView;
    public ItemCallback clickListener;

    public ContactsViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View view) {
        // A holder that was removed or is waiting for layout reports NO_POSITION, so the tap is
        // dropped instead of reading items at -1.
        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        ContactsAdapter adapter = (ContactsAdapter) clickListener.target;
        ContactItem item = (ContactItem) adapter.items.get(getAdapterPosition());
        ((LavoriActivity) adapter.activity).showNextFragment(item.type, EntityType.CONTACTS, item.report.id, null);
    }
}
