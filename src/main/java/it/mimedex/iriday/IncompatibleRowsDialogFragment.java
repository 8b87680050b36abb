/*
 * Shows a blocking alert that explains which kinds of incompatible rows a shipments check found,
 * and colours its title red-style or warning-style. showDialog packs three row-kind flags, a
 * document id, an article id and an optional display unit id into the fragment arguments, and
 * onCreateDialog reads them back to build the message and pick the title colour. Whether the
 * display unit id is present decides if the dialog is a warning or an error. Cancel, OK and
 * changes reported by the wrapping ExpiryLayout all go through onChange, which asks the host
 * activity's headless fragment to reschedule its expiry while this fragment is attached.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.ChangeTracker;
import unnamed.ExpiryLayout;
import unnamed.DebugLog;

public class IncompatibleRowsDialogFragment extends DialogFragment implements ChangeTracker {

    /**
     * Set from the host activity in onCreateDialog and cleared in onDetach, so onChange must
     * tolerate null.
     */
    public ShipmentsCheckActivity.ShipmentsCheckHeadlessFragment presenter;

    static {
        DebugLog.makeLogTag("ShipCheckIncompDF");
    }

    public IncompatibleRowsDialogFragment() {}

    /**
     * Used by showDialog; the int is unused and the fragment behaves as with the no-argument
     * constructor.
     */
    public IncompatibleRowsDialogFragment(int ignored) {}

    /**
     * Separates messages with a blank line only when the builder already holds text, so the first
     * message has no leading gap; two calls give "A\n\nB".
     */
    public static void appendMessage(int messageId, StringBuilder sb) {
        if (sb.length() > 0) {
            sb.append("\n\n");
        }
        sb.append(MyApplication.appContext.getString(messageId));
    }

    /**
     * Appends in a fixed order: production article, unit mismatch, unconvertible unit. With all
     * three flags false the result is an empty string.
     */
    public static String buildIncompatibleRowsMessage(boolean containsProductionArticleRows,
                                                      boolean containsUnitMismatchRows,
                                                      boolean containsUnconvertibleUnitRows) {
        StringBuilder messageBuilder = new StringBuilder();
        if (containsProductionArticleRows) {
            appendMessage(R.string.shipments_check_incompatible_rows_production_article,
                           messageBuilder);
        }
        if (containsUnitMismatchRows) {
            appendMessage(R.string.shipments_check_incompatible_rows_unit_mismatch,
                          messageBuilder);
        }
        if (containsUnconvertibleUnitRows) {
            appendMessage(R.string.shipments_check_incompatible_rows_unconvertible_unit,
                          messageBuilder);
        }
        return messageBuilder.toString();
    }

    /**
     * Shared hook for the ExpiryLayout listener, cancel and the OK button; does nothing once the
     * fragment has detached.
     */
    @Override
    public final void onChange() {
        if (presenter != null) {
            presenter.scheduleExpiry();
        }
    }

    /**
     * The tag lets the fragment manager find this dialog; a null displayUnitId leaves its key out
     * of the arguments, which onCreateDialog reads as error mode.
     */
    public static void showDialog(Activity owner,
                                                  boolean containsProductionArticleRows,
                                                  boolean containsUnitMismatchRows,
                                                  boolean containsUnconvertibleUnitRows,
                                                  int accountingDocumentId,
                                                  int articleId,
                                                  Integer displayUnitId) {
        DialogFragment dialog = new IncompatibleRowsDialogFragment(0);
        Bundle args = new Bundle();
        args.putBoolean("hasProductionArticleRows", containsProductionArticleRows);
        args.putBoolean("hasUnitMismatchRows", containsUnitMismatchRows);
        args.putBoolean("hasUnconvertibleUnitRows", containsUnconvertibleUnitRows);
        args.putInt("accountingDocumentId", accountingDocumentId);
        args.putInt("articleId", articleId);
        // A Bundle int cannot be null, so the key's absence, not a sentinel value, carries the "no
        // unit" case.
        if (displayUnitId != null) {
            args.putInt("displayUnitId", displayUnitId);
        }
        dialog.setArguments(args);
        dialog.show(owner.getFragmentManager(),
                "ShipmentsCheckIncompatibleRowsDialogFragment");
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling by the back key counts as user activity before the normal cancel handling
        // runs.
        onChange();
        super.onCancel(dialog);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast requires the host to be ShipmentsCheckActivity; any other host throws here.
        ShipmentsCheckActivity owner = (ShipmentsCheckActivity) getActivity();
        presenter = owner.headlessFragment;

        boolean warning = getArguments().containsKey("displayUnitId");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View contentView = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_fragment_shipments_check_incompatible_rows, null);
        TextView titleTextView = (TextView) contentView.findViewById(R.id.titleTV);
        int titleColorId = warning
                ? R.color.shipments_check_incompatible_rows_dialog_title_warning_background
                : R.color.shipments_check_incompatible_rows_dialog_title_error_background;
        int titleColor = ContextCompat.getColor(MyApplication.appContext, titleColorId);
        titleTextView.setBackgroundColor(titleColor);
        TextView messageTextView = (TextView) contentView.findViewById(R.id.messageTV);
        boolean containsProductionArticleRows = getArguments().getBoolean(
                "hasProductionArticleRows");
        boolean containsUnitMismatchRows = getArguments().getBoolean("hasUnitMismatchRows");
        boolean containsUnconvertibleUnitRows = getArguments().getBoolean("hasUnconvertibleUnitRows");
        messageTextView.setText(buildIncompatibleRowsMessage(containsProductionArticleRows,
                containsUnitMismatchRows, containsUnconvertibleUnitRows));
        ExpiryLayout expiryLayout = new ExpiryLayout(getActivity());
        // Registers this fragment as the layout's ChangeTracker, so events reported by the layout
        // reach onChange.
        expiryLayout.setImpostaScadenzaListener(this);
        expiryLayout.addView(contentView);
        builder.setView(expiryLayout);
        // The same warning flag that chose the title colour decides OK: a warning goes on to the
        // record dialog with the chosen unit, an error only closes.
        builder.setPositiveButton(R.string.ok, (d, which) -> {
            onChange();
            if (warning) {
                // Only reached in warning mode, so the displayUnitId key is known to exist when it
                // is read.
                ShipmentsCheckRecordDialogFragment.show(getActivity(), getArguments().getInt("accountingDocumentId"),
                        getArguments().getInt("articleId"), getArguments().getInt("displayUnitId"), false, null);
            }
        });
        Dialog dialog = builder.create();
        // Touches outside do not dismiss the dialog, but the back key still cancels it and reaches
        // onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public final void onDetach() {
        // Dropping the reference stops onChange from reaching the headless fragment after the
        // activity is gone.
        presenter = null;
        super.onDetach();
    }
}
