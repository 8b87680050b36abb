package it.mimedex.iriday;

import android.content.DialogInterface;

public final class LavoriDialogClickListener implements DialogInterface.OnClickListener {
    public final ShowEquipDialogFragment showEquipDialogFragment;

    public LavoriDialogClickListener(ShowEquipDialogFragment showEquipDialogFragment) {
        this.showEquipDialogFragment = showEquipDialogFragment;
    }

    /**
     * Ignores which button was pressed. Any click runs the stored dialog action on the hosting
     * LavoriActivity.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ShowEquipDialogFragment showEquipDialogFragment = this.showEquipDialogFragment;
        showEquipDialogFragment.activityState.dialogAction.run((LavoriActivity) showEquipDialogFragment.getActivity());
    }
}
