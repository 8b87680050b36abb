/*
 * Shows the guidelines text of an article and of one of its stages, or of a stage group, in a
 * dialog that a touch outside does not close. The texts and a GroupKey come from the fragment
 * arguments, and the stage is looked up in the LavoriActivity's shared state. When the stage is
 * gone, or the dialog is cancelled, a running sequence operation is reset; the OK button is
 * handled by SequenceDismissClickListener. While attached, each resume pushes back the shared
 * state's expiry.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.DebugLog;
import unnamed.GroupKey;

/** Dialog con le linee guida dell'articolo e della fase.
 * 
 */
public class GuidelinesDialogFragment extends DialogFragment {
	
	static {
		DebugLog.makeLogTag("GuidelinesDF");
    }

	public LavoriActivity.LavoriState headless;

	public GuidelinesDialogFragment() {}

	public GuidelinesDialogFragment(int i) {}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The host activity must be a LavoriActivity; the reference is kept so onCancel and
		// onResume can reach the shared state.
		headless = ((LavoriActivity) getActivity()).headless;
		GroupKey articleStageItemKey = (GroupKey) getArguments().getSerializable("articleStageItemKey");
		ArticleStage articleStage = (ArticleStage) headless.articlesById.get(articleStageItemKey.id);

		// onCreateDialog must still return a Dialog, so an empty one is built after dismissing
		// when the stage has vanished from articlesById.
		if (articleStage == null) {
			if (getArguments().getBoolean("isSequenceOperation"))
				headless.sequenceRunner.reset();

			dismiss();
			return builder.create();
		}

		String articleGuidelines = getArguments().getString("articleGuidelines");
		String articleStageGuidelines = getArguments().getString("articleStageGuidelines");

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View guidelinesView = inflater.inflate(R.layout.dialog_fragment_guidelines, null);
		boolean hasArticleJob = false;
		// Only a non-group row has an article code to show, and only then does the article header
		// count toward the spacer below.
		if (!articleStageItemKey.isGroup()) { // se non e' un gruppo
			((TextView)guidelinesView.findViewById(R.id.articleLabelTV)).setText(articleStage.stageInfo.articleCode);
			hasArticleJob = true;
		}
		else // gruppo
			guidelinesView.findViewById(R.id.articleHeaderLL).setVisibility(View.GONE);

		if (articleGuidelines != null) {
			((TextView)guidelinesView.findViewById(R.id.articleGuidelinesTV)).setText(articleGuidelines);
		}
		else { // articleGuidelines == null
			guidelinesView.findViewById(R.id.articleGuidelinesTV).setVisibility(View.GONE);
		}

		//spazio tra articolo e fase solo se ci sono già entrambi
		boolean showSpace = hasArticleJob && articleGuidelines != null;

		// With no stage guidelines the whole stage section is hidden, label included.
		if (articleStageGuidelines != null) {
			// A group is labelled by its group code, a plain stage by its description.
			String label = articleStageItemKey.isGroup() ? (String)articleStage.groupInfo.code : articleStage.description;
			((TextView) guidelinesView.findViewById(R.id.articleStageLabelTV)).setText(label);
			((TextView)guidelinesView.findViewById(R.id.articleStageGuidelinesTV)).setText(articleStageGuidelines);
			// The spacer appears only when both sections are present. Example: a plain stage with
			// article text "A" shows it; a group, or article text null, hides it.
			guidelinesView.findViewById(R.id.articleStageTopSpace).setVisibility(showSpace ? View.VISIBLE : View.GONE);
		}
		else { // articleStageGuidelines == null
			guidelinesView.findViewById(R.id.articleStageLL).setVisibility(View.GONE);
		}

		guidelinesView.findViewById(R.id.okButton).setOnClickListener(new SequenceDismissClickListener(this));

		builder.setView(guidelinesView);

		Dialog guidelinesDialog = builder.create();
		guidelinesDialog.setCanceledOnTouchOutside(false);

		return guidelinesDialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling mid-sequence resets the sequence runner, as the missing-stage path does.
		if (getArguments().getBoolean("isSequenceOperation"))
			headless.sequenceRunner.reset();

		super.onCancel(dialog);
	}

	@Override
	public void onDetach() {
		headless = null;
		super.onDetach();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Guarded because onDetach clears headless.
		if (headless != null) headless.scheduleExpiry();
	}
}
