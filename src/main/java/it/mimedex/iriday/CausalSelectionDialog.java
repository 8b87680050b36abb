/*
 * Shows a list dialog of causals for one article stage and, for the ARTICLE_STAGE_REJECTED_CAUSALS
 * type, saves a rejected quantity under the causal the user taps. onCreateDialog reads the
 * fragment arguments and builds the dialog around an adapter that has no cursor yet. onResume
 * queries the content provider and hands the cursor to the adapter. onPause detaches and closes
 * that cursor, so the list is queried again on every resume. onClick turns the tapped row into a
 * causal id and passes it to the host LavoriActivity.
 */
package it.mimedex.iriday;

import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.Locale;

import unnamed.BigDecimalUtils;
import unnamed.CausalCursorAdapter;
import unnamed.EnterKeyListener;
import unnamed.GroupKey;
import unnamed.DebugLog;
import unnamed.ViewInflater;

public class CausalSelectionDialog extends DialogFragment implements
		DialogInterface.OnClickListener {
	static {
		DebugLog.makeLogTag("SelCausalDF");
	}

	public static enum CausalType {
		STOP_CAUSALS_SINGLE_SUPERVISED_DEPRECATED, STOP_CAUSALS_SINGLE_NOT_SUPERVISED_DEPRECATED, ARTICLE_STAGE_REJECTED_CAUSALS
	}

	/**
	 * Taken from the host activity's headless field and cleared in onDetach, together with
	 * stageCausals, so the fragment drops these references once it leaves the activity.
	 */
	public LavoriActivity.LavoriState parentState;
	public CausalType type;
	public ArticleStage stageCausals;
	public GroupKey articleStageKey;
	public String actualActivitySyncKey;
	public Integer machineId;
	public CausalCursorAdapter causalAdapter;
	/**
	 * Open only between onResume and onPause, and null at any other time.
	 */
	public Cursor causalCursor = null;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		type = (CausalType) getArguments().getSerializable("type");
		parentState = ((LavoriActivity) getActivity()).headless;
		articleStageKey = (GroupKey) getArguments().getSerializable(
				"articleStageItemKey");
		actualActivitySyncKey = getArguments().getString("actualActivitySyncKey");
		if (getArguments().containsKey("machineId")) {
			// When the argument is absent, machineId stays null, and that null is what
			// saveRejectedQuantity receives.
			machineId = Integer.valueOf(getArguments().getInt("machineId"));
		}
		stageCausals = (ArticleStage) parentState.articlesById
				.get(articleStageKey.id);
		// If the stage is no longer in the parent's map, the dialog is dismissed at once, but an
		// empty dialog is still returned because onCreateDialog must return one.
		if (stageCausals == null) {
			dismiss();
			return builder.create();
		}

		LayoutInflater li = getActivity().getLayoutInflater();
		View authenticateTitleView = li.inflate(
				R.layout.dialog_fragment_lavoro_menus_title, null);
		TextView tv = (TextView) authenticateTitleView
				.findViewById(R.id.titoloTV);
		tv.setText(stageCausals.getLabel());
		tv = (TextView) authenticateTitleView.findViewById(R.id.sottotitoloTV);
		final String subtitle;
		if (type == CausalType.ARTICLE_STAGE_REJECTED_CAUSALS) {
			subtitle = getString(R.string.seleziona_causa_per_scarto_dialog_subtitle);
		} else {
			subtitle = getString(R.string.seleziona_causa_per_stop_dialog_subtitle, getArguments().getString("machineCode"));
		}
		tv.setText(subtitle);
		builder.setCustomTitle(authenticateTitleView);

		builder.setNegativeButton(R.string.annulla, null);
		// The adapter starts without a cursor; rows appear only after onResume supplies one.
		causalAdapter = new CausalCursorAdapter(getActivity(), null, 0);
		builder.setAdapter(causalAdapter, this);

		AlertDialog causalSelectionDialog = builder.create();
		ListView alert = causalSelectionDialog.getListView();
		// Taps outside the dialog do not close it, so the user has to pick a causal or use Cancel.
		causalSelectionDialog.setCanceledOnTouchOutside(false);
		alert.setOnKeyListener(new EnterKeyListener((byte) 1));
		alert.setScrollbarFadingEnabled(false);
		return causalSelectionDialog;
	}

	@Override
	public final void onResume() {
		super.onResume();
		Uri uri;
		String[] projection;
		String selection;
		String sortOrder;

		// The device locale in Locale.toString form, such as it_IT, sent to the provider as the
		// locale query parameter.
		String locale = Locale.getDefault().toString();
		if (type == CausalType.ARTICLE_STAGE_REJECTED_CAUSALS) {
			uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.REJECTED_CAUSALS_FOR_ARTICLE_STAGES.getUri(),
					"locale", locale);
			int stageId = getArguments().getInt("stageId");
			// NULL is projected as code so that both branches return the same _id, code and
			// description columns to the adapter.
			projection = new String[] {
					"tRejectedCausals._id",
					" NULL AS code",
					"tRejectedCausalDescriptions.Description AS description" };
			// Keeps visible article-stage causals bound to this stage plus those bound to no
			// stage; for stageId 7 the condition begins (tRejectedCausalsForStages.StageId = 7 OR
			// ... IS NULL ).
			selection = ViewInflater.concat(
					"(tRejectedCausalsForStages.StageId = ",
					stageId,
					" OR tRejectedCausalsForStages.StageId IS NULL ) AND tRejectedCausals.IsHidden = 0 AND tRejectedCausals.IsForArticleStage = 1");
			sortOrder = "tRejectedCausalDescriptions.Description, tRejectedCausals._id";
		} else {
			uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.STOP_CAUSALS_FOR_LANGUAGE.getUri(),
					"locale", locale);
			projection = new String[] {
					"tStopCausals._id",
					"tStopCausals.Code AS code",
					"tStopCausalDescriptions.Causal AS description" };
			selection = "IsHidden = 0";
			sortOrder = "tStopCausalDescriptions.Causal, tStopCausals.Code, tStopCausals._id";
		}
		// The query runs synchronously on the main thread inside onResume.
		causalCursor = getActivity().getContentResolver().query(uri,
				projection, selection, null, sortOrder);
		causalAdapter.changeCursor(causalCursor);
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (causalCursor != null) {
			// The adapter is detached before the cursor is closed, so it never reads a closed
			// cursor.
			causalAdapter.changeCursor(null);
			causalCursor.close();
			causalCursor = null;
		}
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The tapped position is mapped to the adapter's item id for that row, and that id is used
		// as the causal id.
		int causalId = (int) causalAdapter.getItemId(which);
		switch (type) {
		case ARTICLE_STAGE_REJECTED_CAUSALS:
			BigDecimal quantity;
			if (getArguments().containsKey("rejectedQuantity")) {
				quantity = (BigDecimal) getArguments().getSerializable("rejectedQuantity");
			} else {
				quantity = null;
			}
			// The save is skipped when BigDecimalUtils.isZero reports the quantity as zero; the
			// stop types take no action here.
			if (!BigDecimalUtils.isZero(quantity)) {
				((LavoriActivity) getActivity()).saveRejectedQuantity(articleStageKey, actualActivitySyncKey,
						machineId, causalId, quantity);
			}
			break;
		}
	}

	@Override
	public final void onDetach() {
		parentState = null;
		stageCausals = null;
		super.onDetach();
	}
}
