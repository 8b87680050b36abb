/*
 * Shows a dialog where the operator types or scans a custom identifier, either for the currently
 * selected activity or for an article stage about to start a sequence operation. show2 packs the
 * initial text, the caller and an optional item key into the arguments. onCreateDialog reads them,
 * binds to the host activity's headless controller and fills the title through refreshContent. The
 * scan icon opens the barcode camera with request code 100, and onActivityResult writes the
 * scanned value into the field. For the sequence caller, cancelling, the negative button and a
 * vanished article stage each reset the controller's sequence runner, while OK goes to
 * CustomIdClickListener.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import it.mimedex.iriday.barcode.BarcodeCameraActivity;
import it.mimedex.iriday.mes.R;

import unnamed.FilterHolder;
import unnamed.GroupKey;
import unnamed.DebugLog;
import unnamed.ActualActivity;
import unnamed.CustomIdLabels;

public class CustomIdDialogFragment extends RefreshableDialogFragment implements View.OnClickListener {

	/**
	 * Tells refreshContent where the title comes from, and whether closing the dialog must reset
	 * the sequence runner.
	 */
	public enum CustomIdCaller {
		REPORT,
		ARTICLE_STAGE_START_SEQUENCE_OPERATION,
	}

	public static final int NO_FLAG = 0;

	/**
	 * Set in onCreateDialog from the host activity and cleared in onDetach, which is why the text
	 * watcher checks it for null.
	 */
	public LavoriActivity.LavoriState lavoriController;
	public EditText customIdEditText;
	public TextView titleView;
	public CustomIdCaller caller;

	public CustomIdDialogFragment() {
	}

	public CustomIdDialogFragment(int unused) {
	}

	/**
	 * The key is stored only when non-null, but the ARTICLE_STAGE_START_SEQUENCE_OPERATION caller
	 * must pass one because refreshContent reads its id without a check.
	 */
	public static CustomIdDialogFragment show2(LavoriActivity host, GroupKey articleStageItemKey, String customId, CustomIdCaller caller) {
		CustomIdDialogFragment dialogFragment = new CustomIdDialogFragment();
		Bundle args = new Bundle();
		args.putString("customId", customId);
		args.putSerializable("caller", caller);
		if (articleStageItemKey != null) {
			args.putSerializable("articleStageItemKey", articleStageItemKey);
		}
		dialogFragment.setArguments(args);
		dialogFragment.show(host.getFragmentManager(), "SelezionaCustomIdDialogFragment");
		return dialogFragment;
	}

	@Override
	public void refreshContent() {
		// Also reached through the refreshable base class; when the subject is no longer in the
		// controller the dialog dismisses itself instead of showing a stale title.
		switch (this.caller) {
		case REPORT: {
			ActualActivity actualActivity = this.lavoriController.getSelectedItem();
			if (actualActivity == null) {
				this.dismiss();
			} else {
				this.titleView.setText(actualActivity.stage.description);
			}
		}
		break;
		case ARTICLE_STAGE_START_SEQUENCE_OPERATION: {
			GroupKey articleStageItemKey = (GroupKey) this.getArguments().getSerializable("articleStageItemKey");
			ArticleStage articleStage = (ArticleStage) this.lavoriController.articlesById.get(articleStageItemKey.id);
			if (articleStage == null) {
				if (this.caller == CustomIdCaller.ARTICLE_STAGE_START_SEQUENCE_OPERATION) {
					this.lavoriController.sequenceRunner.reset();
				}
				this.dismiss();
			} else {
				this.titleView.setText(articleStage.getLabel());
			}
		}
		break;
		default:
			throw new UnsupportedOperationException("Caller non gestito: " + this.caller);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 100 is the request code used when onClick starts BarcodeCameraActivity; any other code
		// goes to the superclass.
		case 100:
			/* Risultato della scansione del codice a barre */
			if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("barcodeValue")) {
				String barcodeValue = data.getStringExtra("barcodeValue");
				this.customIdEditText.setText(barcodeValue);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (this.caller == CustomIdCaller.ARTICLE_STAGE_START_SEQUENCE_OPERATION) {
			this.lavoriController.sequenceRunner.reset();
		}
		super.onCancel(dialog);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.scanIV) {
			/* Controlla che sia possibile usare la fotocamera */
			if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(MyApplication.appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this.getActivity(), R.string.pin_prompt_fragment_toast_camera_permesso, Toast.LENGTH_LONG).show();
			} else {
				// Stops the controller's pending expiry while the camera is open; any later edit
				// of the field schedules it again.
				this.lavoriController.cancelExpiry();
				Intent barcodeCameraIntent = new Intent(this.getActivity(), BarcodeCameraActivity.class);
				barcodeCameraIntent.putExtra("CAMERA_ID", this.lavoriController.cameraId);
				barcodeCameraIntent.putExtra("CAMERA_FACING", this.lavoriController.cameraMode);
				this.startActivityForResult(barcodeCameraIntent, 100);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		this.caller = (CustomIdCaller) this.getArguments().getSerializable("caller");
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getActivity());
		this.lavoriController = ((LavoriActivity) this.getActivity()).headless;
		LayoutInflater inflater = this.getActivity().getLayoutInflater();

		View dialogTitle = inflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
		TextView titleTV = (TextView) dialogTitle.findViewById(R.id.titoloTV);
		this.titleView = titleTV;
		TextView subtitleTV = (TextView) dialogTitle.findViewById(R.id.sottotitoloTV);
		subtitleTV.setText(CustomIdLabels.getLabelRes());
		// Runs before the body view is inflated, since it only needs titleView and the controller,
		// and it may dismiss the dialog straight away.
		this.refreshContent();

		View dialogView = inflater.inflate(R.layout.dialog_fragment_seleziona_deferred_customid, null);

		this.customIdEditText = (EditText) dialogView.findViewById(R.id.customIdET);
		View scanIV = dialogView.findViewById(R.id.scanIV);
		scanIV.setOnClickListener(this);

		// The argument text is copied in only on first creation, with the cursor after its last
		// character, so a recreated dialog does not overwrite what was typed.
		if (savedInstanceState == null) {
			this.customIdEditText.setText(this.getArguments().getString("customId"));
			this.customIdEditText.setSelection(this.customIdEditText.getText().length());
		}
		// Every edit reschedules the controller's expiry.
		this.customIdEditText.addTextChangedListener(new FilterHolder(() -> {
			if (this.lavoriController != null) this.lavoriController.scheduleExpiry();
		}));

		dialogBuilder.setCustomTitle(dialogTitle);
		dialogBuilder.setView(dialogView);
		// A button click dismisses rather than cancels the dialog, so onCancel does not run and
		// the reset has to be repeated here.
		dialogBuilder.setNegativeButton(R.string.annulla, (d, which) -> {
			if (this.caller == CustomIdCaller.ARTICLE_STAGE_START_SEQUENCE_OPERATION) {
				this.lavoriController.sequenceRunner.reset();
			}
		});
		dialogBuilder.setPositiveButton(R.string.ok, new CustomIdClickListener(this));

		Dialog dialog = dialogBuilder.create();
		// Touching outside is ignored, so the dialog is left through a button or back, and back
		// still goes through onCancel.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onDetach() {
		this.lavoriController = null;
		super.onDetach();
	}

	static {
		DebugLog.makeLogTag("CustomIdDF");
	}

}
