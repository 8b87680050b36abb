/*
 * Asks whether the work item currently selected in workState is to be supervised, passes the
 * choice to LavoriActivity.setSupervision, and closes. The title shows the selected item's stage
 * description, drawn by refreshContent, which instead dismisses the dialog when no item is
 * selected.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.DebugLog;
import unnamed.ActualActivity;

public class SelectSupervisedDialog extends RefreshableDialogFragment implements View.OnClickListener {
    static {
        DebugLog.makeLogTag("SelSupervisedDF");
    }

    public TextView titleText;

    public LavoriActivity.LavoriState workState;

    public SelectSupervisedDialog() {}

    public SelectSupervisedDialog(int i) {}

    /**
     * Needs titleText and workState, so it works only after onCreateDialog has set both.
     */
    @Override
    public final void refreshContent() {
        ActualActivity supervision = workState.getSelectedItem();
        if (supervision == null) {
            dismiss();
        } else {
            titleText.setText(
                    supervision.stage.description
            );
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        // Clicks from any other view are ignored; supervisedLL passes true and notSupervisedLL
        // passes false.
        if (id != R.id.supervisedLL && id != R.id.notSupervisedLL) {
            return;
        }

        ((LavoriActivity) getActivity()).setSupervision(view.getId() == R.id.supervisedLL);
        dismiss();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());

        workState = ((LavoriActivity) getActivity()).headless;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v;

        v = inflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
        titleText = (TextView) v.findViewById(R.id.titoloTV);
        v.findViewById(R.id.sottotitoloTV).setVisibility(View.GONE);

        // If nothing is selected, dismiss() is called here while the dialog is still being built.
        refreshContent();

        View mainLayout = inflater.inflate(R.layout.dialog_fragment_seleziona_deferred_supervision, null);

        mainLayout.findViewById(R.id.supervisedLL).setOnClickListener(this);
        mainLayout.findViewById(R.id.notSupervisedLL).setOnClickListener(this);

        builder.setCustomTitle(v);
        builder.setView(mainLayout);
        builder.setNegativeButton(R.string.annulla, null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Clears workState, so refreshContent must not run after detach.
     */
    @Override
    public final void onDetach() {
        workState = null;

        super.onDetach();
    }
}
