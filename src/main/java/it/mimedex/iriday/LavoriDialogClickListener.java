package it.mimedex.iriday;

import android.content.DialogInterface;

public final class LavoriDialogClickListener implements DialogInterface.OnClickListener {
    public final ShowEquipDialogFragment showEquipDialogFragment;

    public LavoriDialogClickListener(ShowEquipDialogFragment showEquipDialogFragment) {
        this.showEquipDialogFragment = showEquipDialogFragment;
    }

    /**
     * Ignores which button was pressed. Any click goes on with the start sequence on the hosting
     * LavoriActivity.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ShowEquipDialogFragment showEquipDialogFragment = this.showEquipDialogFragment;
        showEquipDialogFragment.activityState.sequenceRunner.runOperations((LavoriActivity) showEquipDialogFragment.getActivity());
    }
}
