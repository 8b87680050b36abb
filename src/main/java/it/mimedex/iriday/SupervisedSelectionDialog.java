/*
 * Lets the user pick between supervised and not supervised for the activity currently selected in
 * the host state, then passes that choice to the hosting `LavoriActivity` and closes. The title
 * shows the selected activity's stage title and is refreshed through `onDataChanged`, which closes
 * the dialog once no activity is selected.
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

public class SupervisedSelectionDialog extends BaseDialogFragment implements
        View.OnClickListener {
    /**
     * Set in `onCreateDialog` and cleared in `onDetach`.
     */
    public LavoriActivity.LavoriState host;

    static {
        DebugLog.makeLogTag("SelSupervisedDF");
    }

    public TextView titleText;

    @Override
    public final void onDataChanged() {
        // `onDataChanged` is also called from `onCreateDialog`, so `host` and `titleText` must be
        // assigned before it runs.
        ActualActivity la =
                host.getSelectedActivity();
        if (la == null) {
            dismiss();
            return;
        }
        titleText.setText(la.articleStage.getTitle());
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Clicks from any other view are ignored.
        if (id != R.id.supervisedLL && id != R.id.notSupervisedLL)
            return;
        LavoriActivity activity = ((LavoriActivity) getActivity());
        // Passes true only for the supervised row and false for the other one.
        activity.onSupervisionSelected(v.getId()
                        == R.id.supervisedLL
                        ? true
                        : false);
        dismiss();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        host = ((LavoriActivity) getActivity()).headless;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View titleView = inflater.inflate(
                R.layout.dialog_fragment_lavoro_menus_title, null);
        titleText = (TextView) titleView.findViewById(R.id.titoloTV);
        TextView sottotitoloTV = titleView.findViewById(R.id.sottotitoloTV);
        // The subtitle view is hidden, so the title layout shows only the stage title.
        sottotitoloTV.setVisibility(View.GONE);
        // Fills the title right away, and may dismiss before the dialog is ever shown.
        onDataChanged();

        View view = inflater.inflate(
                R.layout.dialog_fragment_seleziona_deferred_supervision, null);
        view.findViewById(R.id.supervisedLL).setOnClickListener(this);
        view.findViewById(R.id.notSupervisedLL).setOnClickListener(this);

        builder.setCustomTitle(titleView);
        builder.setView(view);
        // With a null listener, the cancel button just closes the dialog without calling the
        // activity.
        builder.setNegativeButton(R.string.annulla, null);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public final void onDetach() {
        host = null;
        super.onDetach();
    }
}
