/*
 * Shows the progress and outcome of a print request whose state lives in PrintActivity's headless
 * fragment. updateStatus turns that state into what is visible, the title colour and whether OK is
 * enabled. onStart fetches the OK button and applies the status. Cancelling stops the HTTP task,
 * and OK after a success passes the print type and printer back to the activity.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.CompanyEnum;
import unnamed.HttpRequest;
import unnamed.DebugLog;
import unnamed.PrintType;
import unnamed.RequestResult;

public class PrintDialogFragment extends DialogFragment {
	static {
		DebugLog.makeLogTag("LcmPrintDialog");
	}

	/**
	 * Null unless the printerId argument was given; it is handed unchanged to onPrintComplete.
	 */
	public Integer printerId;
	public PrintType printType;
	public PrintActivity.PrintHeadlessFragment printState;

	public Button okButton;
	public ImageView failedIcon;
	public TextView titleView;
	public TextView messageView;
	public ProgressBar progressBar;
	public ImageView succeededIcon;

	public PrintDialogFragment() {}

	public PrintDialogFragment(int ignored) {}

	/**
	 * Needs printState, which is set in onActivityCreated, and okButton, which is set in onStart.
	 * Any status other than SUCCEEDED and ONGOING counts as a failure. Its message comes from the
	 * status, except NOT_FOUND when CompanyEnum.LCM.isThisCompany() holds, which uses a
	 * production-order text.
	 */
	public final void updateStatus() {
		boolean finished, succeeded;
		final int titleColor;
		switch (printState.printStatus) {
		default:
			final int message = CompanyEnum.LCM.isThisCompany()
				&& printState.printStatus == RequestResult.NOT_FOUND
				? R.string.lcm_print_dialog_production_order_not_found
				: printState.printStatus.getMessageResId();
			messageView.setText(message);
			finished = true;
			succeeded = false;
			titleColor = R.color.rosso_scuro;
			break;
		case SUCCEEDED:
			finished = true;
			succeeded = true;
			titleColor = R.color.verde;
			break;
		case ONGOING:
			finished = false;
			succeeded = false;
			titleColor = R.color.skeda_blu;
			break;
		}
		// Example: ONGOING shows only the progress bar and keeps OK disabled, SUCCEEDED shows only
		// the success icon, and a failure shows the failure icon and the message.
		progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
		succeededIcon.setVisibility(finished && succeeded ? View.VISIBLE : View.GONE);
		failedIcon.setVisibility(finished && !succeeded ? View.VISIBLE : View.GONE);
		messageView.setVisibility(finished && !succeeded ? View.VISIBLE : View.GONE);
		titleView.setBackgroundColor(
			ContextCompat.getColor(MyApplication.appContext, titleColor));
		okButton.setEnabled(finished);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		printState = ((PrintActivity)getActivity()).headless;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Outside touches are ignored and there is no negative button, so back is what reaches
		// this method. It stops any running print request.
		final HttpRequest printTask = printState.printTask;
		if (printTask != null) {
			printTask.cancel();
		}
		super.onCancel(dialog);
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// printType is required in the arguments. printerId is read only when present, because
		// getInt would return 0 for a missing key.
		printType = (PrintType)getArguments().getSerializable("printType");
		if (getArguments().containsKey("printerId")) {
			printerId = getArguments().getInt("printerId");
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View layout = inflater.inflate(R.layout.dialog_fragment_print, null);
		titleView = (TextView)layout.findViewById(R.id.titleTV);
		progressBar = (ProgressBar)layout.findViewById(R.id.progressBar);
		succeededIcon = (ImageView)layout.findViewById(R.id.succeededIV);
		failedIcon = (ImageView)layout.findViewById(R.id.failedIV);
		messageView = (TextView)layout.findViewById(R.id.messageTV);
		builder.setView(layout);
		builder.setPositiveButton(R.string.ok, (d, which) -> onOk());
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * OK after a successful print hands the print back to the activity (clears the form, goes on
	 * to the children or closes); after a failure the form stays as it is, so it can be retried.
	 */
	public final void onOk() {
		if (printState != null && printState.printStatus == RequestResult.SUCCEEDED) {
			((PrintActivity)getActivity()).onPrintComplete(printType, printerId);
		}
	}

	@Override
	public final void onDetach() {
		// onOk checks for this null, so a click arriving after detach does nothing.
		printState = null;
		super.onDetach();
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Fetched after super.onStart(), when the dialog has been shown and its buttons exist. The
		// current status is then applied at once, so a recreated dialog reflects a print that is
		// already under way or finished.
		okButton = ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
		updateStatus();
	}
}
