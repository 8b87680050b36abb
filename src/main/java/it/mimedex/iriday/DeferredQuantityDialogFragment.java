/*
 * Dialog that asks for a deferred quantity for the stage selected in the LavoriActivity state,
 * then hands the confirmed value back to that activity. onCreateDialog reads the arguments
 * quantity, isGroup, unitCode and isUnitInteger, builds the title and input views, attaches a text
 * watcher and shows the dialog. updateConfirmEnabled gates the OK button on the typed value held
 * in numberFormatter. An empty field means the argument quantity is used, both for that check and
 * for the value sent on OK.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;

import unnamed.ActualActivity;
import unnamed.DeferredQuantityWatcher;
import unnamed.DebugLog;
import unnamed.BigDecimalUtils;
import unnamed.QuantityValue;
import unnamed.UiUtils;

public class DeferredQuantityDialogFragment extends RefreshableDialogFragment
{
    static {
        DebugLog.makeLogTag("CustomIdDF");
    }

    public TextView titleView;

    // State

    public LavoriActivity.LavoriState lavoriState;

    // UI

    public Button confirmButton;
    public EditText quantityEditText;
    public TextView unitCodeView;
    public BigDecimal quantity;
    public QuantityValue numberFormatter;

    /**
     * Dismisses the dialog when no item is selected any more; otherwise it shows the selected
     * stage's description as the title.
     */
    @Override
    public final void refreshContent() {
        ActualActivity actualActivity = lavoriState.getSelectedItem();
        if (actualActivity == null) {
            dismiss();
            return;
        }

        titleView.setText(actualActivity.stage.description);
    }

    /**
     * Uses the typed value, or the argument quantity when the field is empty. With
     * isQuantityMandatory set, an empty field and a quantity of 0 give a value of 0, so OK stays
     * disabled; typing 3 enables it, provided numberFormatter reports it usable.
     */
    public final void updateConfirmEnabled() {
        BigDecimal value = numberFormatter.isNullOrEmpty() ? quantity : numberFormatter.value;
        boolean isQuantityMandatory = getArguments().getBoolean("isQuantityMandatory");
        confirmButton.setEnabled(numberFormatter.isUsable() && (!isQuantityMandatory || value.compareTo(BigDecimal.ZERO) > 0));
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing quantity argument falls back to zero, so the later compareTo and the hint
        // always have a value.
        quantity = (BigDecimal)getArguments().getSerializable("quantity");
        if (quantity == null) quantity = BigDecimal.ZERO;

        // Crea le view
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        lavoriState = ((LavoriActivity)getActivity()).headless;
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // View titolo
        View titleView = inflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
        // The local titleView is the whole title layout, while the field keeps only its main
        // TextView, which refreshContent writes to on the next line.
        this.titleView = (TextView)titleView.findViewById(R.id.titoloTV);
        refreshContent();

        View qtyView = inflater.inflate(R.layout.dialog_fragment_seleziona_deferred_quantity, null);
        quantityEditText = (EditText)qtyView.findViewById(R.id.quantityET);
        unitCodeView = (TextView)qtyView.findViewById(R.id.unitCodeTV);
        boolean isGroup = getArguments().getBoolean("isGroup");
        if (isGroup) {
            unitCodeView.setVisibility(View.GONE);
            ((TextView)titleView.findViewById(R.id.sottotitoloTV)).setText(R.string.lavorazioni);
        }
        else {
            unitCodeView.setVisibility(View.VISIBLE);
            unitCodeView.setText(getArguments().getString("unitCode"));
            ((TextView)titleView.findViewById(R.id.sottotitoloTV)).setText(R.string.quantity);
        }

        // Gestisce decimali/interi alla lettura/scrittura
        boolean isInteger = getArguments().getBoolean("isUnitInteger");
        UiUtils.setEditTextInputType(quantityEditText, isInteger, false);
        numberFormatter = new QuantityValue("", isInteger);

        quantityEditText.addTextChangedListener(new DeferredQuantityWatcher(this, isInteger));

        builder.setCustomTitle(titleView);
        builder.setView(qtyView);
        builder.setNegativeButton(R.string.annulla, null);
        builder.setPositiveButton(R.string.ok, (d, which) -> ((LavoriActivity) getActivity()).setQuantity(numberFormatter.isNullOrEmpty() ? quantity : numberFormatter.value));

        AlertDialog dialog = builder.create();
        dialog.show();
        // The positive button is fetched only after show(), because AlertDialog creates its
        // buttons then, and updateConfirmEnabled needs it.
        confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        updateConfirmEnabled();
        dialog.setCanceledOnTouchOutside(false);

        // Mostra la quantity come suggerimento
        quantityEditText.setHint(BigDecimalUtils.formatDecimal(quantity, null));

        return dialog;
    }

    @Override
    public final void onDetach() {
        // Drops the reference to the activity's state when the fragment leaves the activity.
        lavoriState = null;
        super.onDetach();
    }
}
