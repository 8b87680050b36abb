/*
 * Button listener for the signature dialog whose action depends on the kind given at construction.
 * Kind 0 restarts the signature activity's expiry timer if the dialog holds one, and any other
 * kind closes the dialog through its owner.
 */
package unnamed;

import android.content.DialogInterface;

import it.mimedex.iriday.signature.SignatureActivity;

public final class SignatureDialogClickListener
        implements DialogInterface.OnClickListener {

    public final int kind;
    public final SignatureDialogFragment owner;

    /**
     * The int argument is the kind. The button id passed to onClick is not consulted.
     */
    public SignatureDialogClickListener(SignatureDialogFragment dialogFragment, int i) {
        this.kind = i;
        this.owner = dialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                SignatureActivity signatureActivity = this.owner.activity;
                if (signatureActivity != null) {
                    signatureActivity.resetExpiryTimer();
                    return;
                }
                return;
            default:
                SignatureDialogFragment signatureDialogFragment = this.owner;
                int defaultMode = SignatureDialogFragment.DEFAULT_MODE;
                signatureDialogFragment.close();
                return;
        }
    }
}
