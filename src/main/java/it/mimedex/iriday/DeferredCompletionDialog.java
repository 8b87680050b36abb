/*
 * Shows a dialog that asks the user whether to pause or complete the item selected in the work
 * session, and passes the choice to the hosting LavoriActivity. onCreateDialog takes the session
 * from the activity's headless field and builds the custom title and content views. It then calls
 * refreshContent, which puts the selected item's stage description in the title, or dismisses the
 * dialog when nothing is selected. Tapping either row calls setCompletionRequest and dismisses the
 * dialog. onDetach drops the session reference.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.ActualActivity;
import unnamed.DebugLog;

public class DeferredCompletionDialog extends RefreshableDialogFragment implements View.OnClickListener {
    public TextView titleText;
    public LavoriActivity.LavoriState workSession;

    static {
        DebugLog.makeLogTag("SelCompletiondDF");
    }

    public DeferredCompletionDialog() {
    }

    @Override
    public final void refreshContent() {
        final ActualActivity aco = workSession.getSelectedItem();
        if (aco == null) {
            dismiss();
            return;
        }
        titleText.setText(aco.stage.description);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.pauseLL:
            case R.id.completionLL:
                final LavoriActivity activity = (LavoriActivity) getActivity();
                // True only for the completion row, so tapping pauseLL sends false to
                // setCompletionRequest.
                boolean completion = v.getId() == R.id.completionLL;

                activity.setCompletionRequest(completion);
                dismiss();
                break;
        }
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The host must be a LavoriActivity, otherwise this cast throws ClassCastException.
        workSession = ((LavoriActivity) getActivity()).headless;
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        final View titleV = inflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
        titleText = (TextView) titleV.findViewById(R.id.titoloTV);
        final TextView subtitleText = (TextView) titleV.findViewById(R.id.sottotitoloTV);
        subtitleText.setText(R.string.seleziona_deferred_completion_dialog_title);

        refreshContent();

        final View contentV = inflater.inflate(R.layout.dialog_fragment_seleziona_deferred_completion, null);

        final View pauseLL = contentV.findViewById(R.id.pauseLL);
        pauseLL.setOnClickListener(this);
        final View completionLL = contentV.findViewById(R.id.completionLL);
        completionLL.setOnClickListener(this);

        builder.setCustomTitle(titleV);
        builder.setView(contentV);

        builder.setNegativeButton(R.string.annulla, null);

        final Dialog result = builder.create();
        // Touches outside the dialog are ignored, so the dialog closes only through a row, the
        // negative button or back.
        result.setCanceledOnTouchOutside(false);
        return result;
    }

    @Override
    public final void onDetach() {
        workSession = null;
        super.onDetach();
    }

    public DeferredCompletionDialog(int i) {
    }
}
