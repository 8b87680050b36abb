/*
 * Dialog button handler for a custom id. It trims the typed text and turns an empty result into
 * null, then sends it on according to the caller's ordinal. Ordinal 0 passes it to the activity;
 * ordinal 1 stores it on the sequence runner's article-stage operation and resumes the sequence.
 * Any other caller throws.
 */
package it.mimedex.iriday;

import android.content.DialogInterface;
import android.text.TextUtils;


public final class CustomIdClickListener implements DialogInterface.OnClickListener {
  public CustomIdClickListener(CustomIdDialogFragment dialogFragment) {
    this.dialogFragment = dialogFragment;
  }

  @Override
  public void onClick(DialogInterface dialog,
                      int which) {
    CustomIdDialogFragment fragment = dialogFragment;
    String customId = fragment.customIdEditText.getText().toString().trim();
    // Whitespace-only input also becomes null, because it is trimmed first: "  " ends up as null.
    if (customId.isEmpty())
      customId = null;
    final CustomIdDialogFragment.CustomIdCaller caller = fragment.caller;
    switch (caller.ordinal()) {
      case 0:
        LavoriActivity activity = (LavoriActivity) fragment.getActivity();
        // The deferred report's activity takes the custom id and moves to its next field.
        activity.setCustomId(customId);
        break;
      case 1:
        final SequenceRunner runner = fragment.lavoriController.sequenceRunner;
        activity = (LavoriActivity) fragment.getActivity();
        runner.articleStageOperation.customId = customId;
        runner.runOperations(activity);
        break;
      default:
        throw new UnsupportedOperationException("Caller non gestito: " + caller);
    }
  }

  public final CustomIdDialogFragment dialogFragment;
}
