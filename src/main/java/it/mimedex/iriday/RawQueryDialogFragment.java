/*
 * Debug dialog that runs a typed SQL text against the provider's raw-query URI and shows the
 * outcome. onCreateDialog inflates the layout, keeps the query field, result view and select radio
 * button, and routes the clear and execute buttons to onClick. Execute either dumps a SELECT
 * through DbDebug to the log, or passes the text as the selection of a delete on that URI. It then
 * writes the timestamp, the query and either OK or the exception message to the result view.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.DebugLog;
import unnamed.DbDebug;
import unnamed.FormatConstants;

@SuppressWarnings("WeakerAccess")
public class RawQueryDialogFragment extends DialogFragment
        implements View.OnClickListener {
    public static final String TAG = DebugLog.makeLogTag("RawQueryDF");
    public EditText queryField;
    public TextView resultView;
    public RadioButton selectRadioButton;

    public RawQueryDialogFragment() {}

    /**
     * Ignores its argument.
     */
    public RawQueryDialogFragment(int i) {}

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View contentView = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_fragment_debug_raw_query, null);

        selectRadioButton = (RadioButton) contentView.findViewById(R.id.selectRB);
        resultView = (TextView) contentView.findViewById(R.id.esitoTV);
        queryField = (EditText) contentView.findViewById(R.id.queryET);
        contentView.findViewById(R.id.clearButton).setOnClickListener(this);
        contentView.findViewById(R.id.executeButton).setOnClickListener(this);

        builder.setView(contentView);
        // The only dialog button closes it. Execute and clear are in-layout buttons, so the dialog
        // stays open between runs.
        builder.setNegativeButton(R.string.annulla, null);
        return builder.create();
    }

    @Override
    public final void onClick(View view) {
        int clickedId = view.getId();

        if (clickedId == R.id.clearButton) {
            queryField.setText("");
            resultView.setText("");
        } else if (clickedId == R.id.executeButton) {
            resultView.setText("");
            String query = queryField.getText().toString();

            boolean isError = false;
            // The result text is the current time, two line separators, the query and two more
            // separators, then OK or the error message. A failed run shows it in rosso, a
            // successful one in nero.
            String esito = DebugLog.formatDateTime(System.currentTimeMillis(), 0, 2)
                    + FormatConstants.LINE_SEPARATOR + FormatConstants.LINE_SEPARATOR + query + FormatConstants.LINE_SEPARATOR + FormatConstants.LINE_SEPARATOR;
            try {
                if (selectRadioButton.isChecked()) {     // SELECT
                    ContentResolver cr = MyApplication.appContext.getContentResolver();
                    Log.d(TAG, "##############");
                    Log.d(TAG, query);
                    Log.d(TAG, "----------------------------");

                    // esegue la raw query
                    Uri uri = IridayProvider.UriTarget.RAW_QUERY.getUri();
                    DbDebug.dumpQuery(cr, uri, query);

                    Log.d(TAG, "##############");
                } else {
                    // With the other option chosen, the text goes to delete as its selection
                    // argument, and the provider decides how it is run.
                    ContentResolver cr = MyApplication.appContext.getContentResolver();

                    Uri uri = IridayProvider.UriTarget.RAW_QUERY.getUri();
                    cr.delete(uri, query, null);
                }
                esito += "OK";
            } catch (Exception e) {
                Log.e(TAG, "", e);
                esito += e.getMessage();
                isError = true;
            }
            resultView.setText(esito);
            resultView.setTextColor(ContextCompat.getColor(MyApplication.appContext,
                    isError ? R.color.rosso : R.color.nero));
        }
    }
}
