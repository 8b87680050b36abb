/*
 * Builds the info dialog: it inflates the layout, adds an OK button, and fills company name,
 * device name, a fixed version label and a server description from the authPrefs shared
 * preferences. Stored values are used only when a non-empty deviceUuid is present; otherwise the
 * three preference-based fields show empty strings.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

public class InfoDialogFragment extends DialogFragment {

    static {
        DebugLog.makeLogTag("Info");
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // ottengo il view dal file xml.
        View viewAlertDialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_info, null);
        builder.setView(viewAlertDialog);

        // aggiungo i pulsanti
        builder.setPositiveButton(R.string.ok, null);

        // carico i dati di autenticazione
        final SharedPreferences authPrefs = MyApplication.appContext.getSharedPreferences("authPrefs", Context.MODE_PRIVATE);

        // carico le credenziali e le informazioni
        String companyName = "";
        String deviceName = "";
        String hostString = "";
        // If deviceUuid is null or empty, companyName, deviceName and hostString keep their empty
        // defaults.
        if (!TextUtils.isEmpty(authPrefs.getString("deviceUuid", null))) {

            // ragione sociale
            companyName = authPrefs.getString("companyName", "");

            // nome dispositivo
            deviceName = authPrefs.getString("deviceName", "");

            // host
            Boolean isCustomHost = authPrefs.getBoolean("isapiUrlCustom", false);
            if (isCustomHost) {
                hostString = getString(R.string.info_fragment_custom_server);
            } else {
                hostString = getString(R.string.login_fragment_default_server);
            }

        }

        // compilo
        ((TextView) viewAlertDialog.findViewById(R.id.companyNameTV)).setText(companyName);
        ((TextView) viewAlertDialog.findViewById(R.id.deviceNameTV)).setText(deviceName);
        ((TextView) viewAlertDialog.findViewById(R.id.versionTV)).setText("v. 6.11.0");
        ((TextView) viewAlertDialog.findViewById(R.id.hostTV)).setText(hostString);

        // costruisco e restituisco l'oggetto AlertDialog completo.
        return builder.create();
    }
}
