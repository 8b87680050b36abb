/*
 * Asks for a single line of text, either the signature header or the signer's name, in an alert
 * dialog. The field starts with the "value" argument only on first creation; after recreation the
 * field restores its own text. OK trims the text and passes it with the type to the attached
 * SignatureActivity's onTextEdited. When "required" is set and the trimmed text is empty, nothing
 * is passed on, and the dialog still closes as alert buttons do. The activity reference lives only
 * between attach and detach, so a late OK reaches no activity.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import it.mimedex.iriday.mes.R;
import it.mimedex.iriday.signature.SignatureActivity;

/**
 * Edits the header or the signer's name of the signature screen.
 */
public class SignatureDialogFragment extends DialogFragment {
    public static final int DEFAULT_MODE = 0;

    public enum Type { HEADER, NAME }

    public SignatureActivity activity;
    public EditText input;

    /** required: the text may not be left blank. */
    public static void show(SignatureActivity activity, Type type, String value, boolean required) {
        SignatureDialogFragment f = new SignatureDialogFragment();
        Bundle args = new Bundle();
        // The enum is stored as a Serializable and cast back in onCreateDialog.
        args.putSerializable("type", type);
        args.putString("value", value);
        args.putBoolean("required", required);
        f.setArguments(args);
        f.show(activity.getFragmentManager(), "SignatureDialogFragment");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (SignatureActivity) activity;
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Type type = (Type) getArguments().getSerializable("type");
        input = new EditText(getActivity());
        // An id lets the framework save and restore the typed text when the dialog is recreated.
        input.setId(android.R.id.edit);
        input.setSingleLine(true);
        // typing keeps the signature screen from expiring
        input.addTextChangedListener(new MultiTextWatcher(this, 11));
        // Skipped when restoring, so the restored text is not overwritten by the original value.
        if (savedInstanceState == null) input.setText(getArguments().getString("value"));
        return new AlertDialog.Builder(getActivity())
                .setTitle(type == Type.HEADER ? R.string.signature_activity_header_title : R.string.signature_activity_name_title)
                .setView(input)
                .setPositiveButton(R.string.ok, (d, w) -> {
                    String text = input.getText().toString().trim();
                    // Blank means empty after trimming, so "   " counts as blank.
                    if (getArguments().getBoolean("required") && TextUtils.isEmpty(text)) return;
                    if (activity != null) activity.onTextEdited(type, text);
                })
                .setNegativeButton(R.string.annulla, new SignatureDialogClickListener(this, 1))
                .create();
    }

    public void close() {
        // Allows closing even after the activity's state has been saved, when a normal dismiss
        // would fail.
        dismissAllowingStateLoss();
    }
}
