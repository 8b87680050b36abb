/*
 * Dialog button handler that, for whichever button it is attached to, resumes the fragment's
 * operation sequence on the host, which must be a LavoriActivity.
 */
package it.mimedex.iriday;

import android.content.DialogInterface;

public final class ConfirmClickListener2 implements DialogInterface.OnClickListener {
  public ConfirmClickListener2(EquipmentRequestDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog,
                      int which) {
    final EquipmentRequestDialogFragment fragment = this.fragment;
    fragment.activityListener.sequenceRunner.runOperations((LavoriActivity) fragment.getActivity());
  }

  public final EquipmentRequestDialogFragment fragment;
}
