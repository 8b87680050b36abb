/*
 * Opens the attribute edit dialog for one attribute of a referenced row when its view is clicked.
 * The label, row id and attribute id are fixed at construction, while the user id and activity are
 * read from the owning adapter at click time.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public final class EditAttributeClickListener implements View.OnClickListener {

    public final WorkDetailsAdapter owner;
    public final int                   attributeId;
    public final String                referenceLabel;
    public final int				    referenceRowId;

    public EditAttributeClickListener(WorkDetailsAdapter owner,
                               String referenceLabel,
                               int referenceRowId,
                               int attributeId) {
        this.owner         = owner;
        this.attributeId    = attributeId;
        this.referenceRowId = referenceRowId;
        this.referenceLabel = referenceLabel;
    }

    @Override
    public void onClick(View view) {
        Activity activity = owner.activity;

        // Read on each click, so a change to the adapter options is picked up.
        int userId = owner.options.userId;

        EditAttributeDialogFragment editAttributeDialog = new EditAttributeDialogFragment();

        Bundle args = new Bundle();

        args.putString("referenceLabel", referenceLabel);
        args.putInt("referenceTableRowId", referenceRowId);
        args.putInt("attributeId", attributeId);
        args.putInt("userId", userId);

        editAttributeDialog.setArguments(args);

        // Shown through the activity's fragment manager under the tag "EditAttrDF".
        editAttributeDialog.show(activity.getFragmentManager(), "EditAttrDF");
    }

}
