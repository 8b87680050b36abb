/*
 * Shows a confirmation dialog and reports the user's choice back to the hosting activity.
 * newInstance packs the title, message, button labels, a request code and a caller bundle into the
 * fragment arguments, and shows the fragment at once. onCreateDialog reads those arguments back to
 * build the view. onAttach captures the activity as the DialogResultListener. Each outcome calls
 * onDialogResult with the request code, a result of 1 for the positive button or 0 for the
 * negative button or cancel, and the passed bundle unchanged.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

public class ConfirmDialogFragment extends DialogFragment {
    public DialogResultListener listener;

	/**
	 * All display values travel in the arguments bundle, which onCreateDialog and the button
	 * callbacks read back. The fragment is already showing when it is returned.
	 */
	public static ConfirmDialogFragment newInstance(Activity activity, String title, String message, String positiveLabel, String negativeLabel, int requestCode, Bundle bundle) {
		ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putString("titolo", title);
		bundle1.putString("messaggio", message);
		bundle1.putString("labelPositiva", positiveLabel);
		bundle1.putString("labelNegativa", negativeLabel);
		bundle1.putInt("requestCode", requestCode);
		bundle1.putBundle("passedBundle", bundle);
		confirmDialogFragment.setArguments(bundle1);
		confirmDialogFragment.show(activity.getFragmentManager(), "ConfermaDialogFragment");
		return confirmDialogFragment;
	}

	public static void showConfirm(Activity activity, int title, int message, int requestCode, Bundle bundle) {
		// A title id of 0 or less means no title: null is stored and onCreateDialog leaves the
		// title view untouched. The buttons always use the fixed ok and annulla strings.
		newInstance(activity, title > 0 ? activity.getString(title) : null, activity.getString(message), activity.getString(R.string.ok), activity.getString(R.string.annulla), requestCode, bundle);
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// An activity that does not implement DialogResultListener fails here with a
			// ClassCastException carrying a readable message.
			listener = (DialogResultListener) activity;
		} catch (ClassCastException ignored) {
			throw new ClassCastException(activity + " deve implementare ConfermaDialogFragmentListener");
		}
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// Cancel reports result 0, the same as the negative button.
		listener.onDialogResult(getArguments().getInt("requestCode"), 0, getArguments().getBundle("passedBundle"));
		super.onCancel(dialogInterface);
	}

	@Override
	public final Dialog onCreateDialog(Bundle bundle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_conferma, null);
		if (getArguments().getString("titolo") != null) {
			TextView titolo = view.findViewById(R.id.titolo);
			titolo.setText(getArguments().getString("titolo"));
		}
		((TextView) view.findViewById(R.id.messaggio)).setText(UiUtils.fromHtml(getArguments().getString("messaggio")));
		// Back presses and outside touches do not dismiss the dialog, so the buttons are the way
		// to close it.
		setCancelable(false);
		builder.setView(view);
		String labelPositiva = getArguments().getString("labelPositiva");
		// The positive button reports result 1 with the same request code and bundle.
		DialogInterface.OnClickListener positiveCallback = (dialog, which) -> listener.onDialogResult(getArguments().getInt("requestCode"), 1, getArguments().getBundle("passedBundle"));

		builder.setPositiveButton(labelPositiva, positiveCallback);

		String labelNegativa = getArguments().getString("labelNegativa");
		DialogInterface.OnClickListener callback = (dialog, which) -> listener.onDialogResult(getArguments().getInt("requestCode"), 0, getArguments().getBundle("passedBundle"));
		builder.setNegativeButton(labelNegativa, callback);

		return builder.create();
	}

	@Override
	public final void onDetach() {
		// Drops the reference to the activity once the fragment is detached.
		listener = null;
		super.onDetach();
	}
}
