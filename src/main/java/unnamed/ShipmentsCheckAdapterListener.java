/*
 * Handles taps on the shipment-check list, reading the tapped document from the view's tag. Kind 0
 * opens that document in a new document fragment that replaces the container. Any other kind
 * toggles the document's note between one line and full and redraws the list. Each handled tap
 * reschedules the activity's expiry.
 */
package unnamed;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import it.mimedex.iriday.ShipmentsCheckActivity;
import it.mimedex.iriday.ShipmentsCheckDocumentFragment;
import it.mimedex.iriday.mes.R;

/** Clicks of the shipment-check list: kind 0 opens the tapped document, kind 1 expands/collapses its note. */
public final class ShipmentsCheckAdapterListener implements View.OnClickListener {
    public final ShipmentsCheckAdapter adapter;
    public final byte kind;

    public ShipmentsCheckAdapterListener(ShipmentsCheckAdapter adapter, byte kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ShipmentDocument document = (ShipmentDocument) view.getTag();
        ShipmentsCheckActivity activity = adapter.activity;
        // A view with no document tag is ignored.
        if (document == null) return;
        activity.headlessFragment.scheduleExpiry();
        if (kind == 0) {
            ShipmentsCheckDocumentFragment fragment = new ShipmentsCheckDocumentFragment();
            Bundle arguments = new Bundle();
            // The fragment finds its document by this id.
            arguments.putInt("accountingDocumentId", document.id);
            fragment.setArguments(arguments);
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment, "ShipmentsCheckDocumentFragment");
            // Back returns to the list.
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            // One-step toggle: remove returns false when the id was absent, and only then is it
            // added. An id that was present is simply removed, which collapses the note.
            if (!adapter.settingsStore.expandedIds.remove(document.id)) adapter.settingsStore.expandedIds.add(document.id);
            adapter.notifyDataSetChanged();
        }
    }
}
