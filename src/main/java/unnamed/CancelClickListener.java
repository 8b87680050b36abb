package unnamed;

import android.app.DialogFragment;
import android.content.DialogInterface;

/**
 * Negative button of a dialog fragment: handled like a cancel, so the fragment's onCancel
 * (which closes or cancels the sequence that opened it) also runs when the user taps it.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final DialogFragment owner;

    public CancelClickListener(DialogFragment owner) {
        this.owner = owner;
    }

    // The kind tells the callers apart; every caller asks for the same cancel handling.
    public CancelClickListener(DialogFragment owner, byte kind) {
        this(owner);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.onCancel(dialog);
    }
}
