/*
 * Runnable that performs one of several small actions chosen by the integer kind fixed at
 * construction. It casts the stored target to the type that kind expects and acts on it: hiding a
 * progress view, finishing settings, running a clock, clearing a PIN session, moving or clearing
 * focus, dismissing a dialog, saving a signature bitmap, or resetting a list to loading. A kind
 * with no case does nothing, and a target of the wrong type throws ClassCastException when run.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;



import it.mimedex.iriday.AutocompleteFilter;
import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.LavoriActivity;
import it.mimedex.iriday.LocalSettingsActivity;
import it.mimedex.iriday.PinActivity;
import it.mimedex.iriday.SelectDateTimeDialogFragment;
import it.mimedex.iriday.signature.SignatureView;

import java.io.FileOutputStream;
import java.util.Calendar;

public final class ActionRunner implements Runnable {
	public final Object target;
	public final int kind;
	public ActionRunner(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}
	public final void run() {
		switch (kind) {
			case 13: {
				View loadingView = ((LavoriActivity) target).progressBar;
				// The progress view may be null, and in that case nothing changes.
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				break;
			}
			case 15: {
				LocalSettingsActivity localSettings = (LocalSettingsActivity) target;
				localSettings.finishOrConfirmExit();
				break;
			}
			case 18: {
				((DigitalClock) target).run();
				break;
			}
			case 19: {
				PinController pinSession = (PinController) target;
				// The login is cleared first; dialogs are cleared only while the controller is
				// still attached to an activity.
				pinSession.clearLogin();
				if (pinSession.getActivity() != null) {
					((PinActivity) pinSession.getActivity()).clearDialogs();
				}
				break;
			}
			case 20: {
				((PinKeypadDialogFragment) ((ViewFocusListener) target).target).badgeEditText.requestFocus();
				break;
			}
			case 21: {
				((PinNotValidDialogFragment) target).dismiss();
				break;
			}
			case 24: {
				View selectionView = ((SelectDateTimeDialogFragment) target).selectionText;
				if (selectionView != null) {
					selectionView.clearFocus();
				}
				break;
			}
			case 26: {
				SignatureView signatureView = (SignatureView) target;

				String signatureStateFilePath = signatureView.signatureStateFilePath;
				// With no state file path, nothing is written and only an error is logged.
				if (signatureStateFilePath != null) {
					// Try-with-resources closes the stream even when compress fails or throws, and
					// any exception goes to saveException instead of propagating.
					try (FileOutputStream fos = new FileOutputStream(signatureStateFilePath)) {
						Bitmap bb = signatureView.bitmap;

						// Write a compressed version of the bitmap to the specified output stream.
						boolean ok = bb.compress(Bitmap.CompressFormat.PNG, 80, fos);
						if (!ok) {
							int placeholder = SignatureView.placeholderInt;
							ErrorLogger.logError("ERRORE", "Compressione fallita", "it. mimedex. iriday. signature", "storeBitmapToSignatureStateFile");
						}
					} catch (Exception e) {
						ErrorLogger.saveException(e, true);
					}
				} else {
					int placeholder = SignatureView.placeholderInt;
					ErrorLogger.logError("ERRORE", "signatureStateFilePath null", "it. mimedex. iriday. signature", "updateBundleWithSignatureStateFilePath");
				}
				break;
			}
			case 28: {
				SelectionListener selectionListener = ((AutocompleteFilter) target).adapter;
				// Setting the adapter state to LOADING and notifying redraws the list in its
				// loading state.
				selectionListener.state.result = new ListState(ScanState.LOADING);
				selectionListener.notifyDataSetChanged();
				break;
			}
		}
	}
}
