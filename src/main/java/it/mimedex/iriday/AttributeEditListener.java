package it.mimedex.iriday;

import android.os.Bundle;
import android.view.View;

/** Edit icon of an attribute row of the DATI tab: opens EditAttributeDialogFragment for it. */
public final class AttributeEditListener implements View.OnClickListener {
    public final WorkDetailsAdapter owner;
    public final String referenceLabel;
    public final Integer referenceRowId;
    public final int attributeId;

    public AttributeEditListener(WorkDetailsAdapter owner, String referenceLabel, Integer referenceRowId, int attributeId) {
        this.owner = owner;
        this.referenceLabel = referenceLabel;
        this.referenceRowId = referenceRowId;
        this.attributeId = attributeId;
    }

    @Override
    public void onClick(View view) {
        EditAttributeDialogFragment dialog = new EditAttributeDialogFragment();
        Bundle args = new Bundle();
        args.putString("referenceLabel", referenceLabel);
        args.putInt("referenceTableRowId", referenceRowId);
        args.putInt("attributeId", attributeId);
        args.putInt("userId", owner.options.userId);
        dialog.setArguments(args);
        dialog.show(owner.activity.getFragmentManager(), "EditAttrDF");
    }
}
