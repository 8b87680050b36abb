/*
 * Dialog that asks for a quantity for the LavoriActivity's current supervision state. Its
 * arguments give a preset quantity (zero when absent) and say whether it is for a group, the unit
 * code, whether the unit is integer and whether a quantity is mandatory. The title follows the
 * supervision state through refreshContent, which dismisses the dialog when that state is gone.
 * updateConfirmButton enables OK from the validator and the mandatory rule.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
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

import unnamed.BigDecimalUtils;
import unnamed.DbInitializer;
import unnamed.DialogClickListener;
import unnamed.MoneyAmount;
import unnamed.QuantityTextWatcher;
import unnamed.SupervisionState;

public class QuantityDialogFragment extends RefreshableDialogFragment {

    static { DbInitializer.register("CustomIdDF"); }

    public EditText quantityEditText;

    public TextView titleView;
    public TextView unitCodeView;
    public Button confirmButton;
    /**
     * Built with empty text and the integer flag; its isEmpty, isValid and value drive
     * updateConfirmButton.
     */
    public MoneyAmount quantityValidator;
    /**
     * Preset quantity: used when the field is left empty, and shown as the hint.
     */
    public BigDecimal quantity;

    public LavoriActivity.LavoriState activityState;

    public QuantityDialogFragment() {}

    public QuantityDialogFragment(int i) {}

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        quantity = (BigDecimal)getArguments().getSerializable("quantity");
        if (quantity == null)
            quantity = BigDecimal.ZERO;

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        activityState = ((LavoriActivity)getActivity()).headless;
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        final View alertTitleView = inflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
        titleView = (TextView)alertTitleView.findViewById(R.id.titoloTV);
        // Needs titleView and activityState, both set just above; with no supervision state the
        // dialog is dismissed while still being created.
        refreshContent();

        final View alertContentView = inflater.inflate(R.layout.dialog_fragment_seleziona_deferred_quantity, null);
        quantityEditText = (EditText) alertContentView.findViewById(R.id.quantityET);
        unitCodeView = (TextView)alertContentView.findViewById(R.id.unitCodeTV);

        final TextView detailView = (TextView)alertTitleView.findViewById(R.id.sottotitoloTV);
        int detailTitleId;
        // A group hides the unit and uses a different subtitle; a single item shows its unit code
        // with the quantity subtitle.
        if (getArguments().getBoolean("isGroup")) {
            unitCodeView.setVisibility(View.GONE);
            detailTitleId = R.string.lavorazioni;
        }
        else {
            unitCodeView.setVisibility(View.VISIBLE);
            unitCodeView.setText(getArguments().getString("unitCode"));
            detailTitleId = R.string.quantity;
        }
        detailView.setText(detailTitleId);

        final boolean isThisUnitInteger = getArguments().getBoolean("isUnitInteger");

        // The integer flag sets both the field's input type and the validator's parsing mode.
        UiUtils.setEditTextInputType(quantityEditText, isThisUnitInteger, false);
        quantityValidator = new MoneyAmount("", isThisUnitInteger);
        quantityEditText.addTextChangedListener(new QuantityTextWatcher(this, isThisUnitInteger));

        // Titolo e contenuto personalizzati del dialog
        dialogBuilder.setCustomTitle(alertTitleView);
        dialogBuilder.setView(alertContentView);
        dialogBuilder.setNegativeButton(R.string.annulla, null);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogClickListener(this, (byte) 13));

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // getButton returns the button only once the dialog has been shown, and
        // updateConfirmButton needs it.
        confirmButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        updateConfirmButton();

        alertDialog.setCanceledOnTouchOutside(false);
        quantityEditText.setHint(
                BigDecimalUtils.formatDecimal(
                        quantity,
                        null));

        return alertDialog;
    }

    /**
     * An empty field counts as the preset quantity. OK needs valid input and, when
     * isQuantityMandatory is set, an amount above zero. Given valid input, with preset 5 an empty
     * field enables it and typing 0 disables it; with preset 0 an empty field stays disabled.
     */
    public final void updateConfirmButton() {
        final BigDecimal amount = quantityValidator.isEmpty() ? quantity : quantityValidator.value;
        confirmButton.setEnabled(quantityValidator.isValid()
                && (!getArguments().getBoolean("isQuantityMandatory")
                || amount.compareTo(BigDecimal.ZERO) > 0));
    }

    @Override
    public final void refreshContent() {
        final SupervisionState supervisionState = activityState.getSupervisionState();
        if (supervisionState == null) {
            dismiss();
            return;
        }
        titleView.setText(supervisionState.header.getTitle());
    }

    @Override
    public final void onDetach() {
        // Drops the reference to the activity's state once the fragment leaves its activity.
        activityState = null;
        super.onDetach();
    }
}
