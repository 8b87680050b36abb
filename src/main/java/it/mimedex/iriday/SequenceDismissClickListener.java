package it.mimedex.iriday;

import android.view.View;

/**
 * Dismisses the guidelines dialog. When it was opened for a sequence operation, the sequence
 * runner goes on to its next step first, before the dismiss.
 */
public final class SequenceDismissClickListener implements View.OnClickListener {
    public final GuidelinesDialogFragment fragment;

    public SequenceDismissClickListener(GuidelinesDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        GuidelinesDialogFragment f = fragment;
        if (f.getArguments().getBoolean("isSequenceOperation")) {
            f.headless.sequenceRunner.runOperations((LavoriActivity) f.getActivity());
        }
        f.dismiss();
    }
}
