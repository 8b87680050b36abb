/*
 * Builds the registration form and starts a login only when every required field is filled. The
 * custom-server check box decides whether the address comes from the server field or from
 * ApiEndpoint's cloud host, and enables that field to match. On a valid submit the form is swapped
 * for the progress view and LoginTask runs with the activity's headless fragment;
 * setFormVisible(true) or setLoginEnabled(true) brings the form back.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import it.mimedex.iriday.LoginActivity;
import it.mimedex.iriday.LoginTask;
import it.mimedex.iriday.mes.R;

/**
 * Device registration form of LoginActivity: server (default or custom address), company code,
 * user name and password. A filled form starts LoginTask; an empty field is refused.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public CheckBox customServerCheck;
    public EditText serverEdit, companyCodeEdit, usernameEdit, passwordEdit;
    public View formLayout, loginButton, progressLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        formLayout = view.findViewById(R.id.loginFormLL);
        progressLayout = view.findViewById(R.id.progressbarLL);
        customServerCheck = (CheckBox) view.findViewById(R.id.customServerCB);
        serverEdit = (EditText) view.findViewById(R.id.serverET);
        companyCodeEdit = (EditText) view.findViewById(R.id.companyCodeET);
        usernameEdit = (EditText) view.findViewById(R.id.usernameET);
        passwordEdit = (EditText) view.findViewById(R.id.passwordET);
        loginButton = view.findViewById(R.id.loginButton);
        customServerCheck.setOnCheckedChangeListener(this);
        loginButton.setOnClickListener(this);
        // Matches the server field to the check box's starting state, since the listener fires
        // only on later changes.
        serverEdit.setEnabled(customServerCheck.isChecked());
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        serverEdit.setEnabled(checked);
        // An error left from an earlier submit is cleared whenever the box is toggled.
        serverEdit.setError(null);
    }

    /** Shows the form (true) or the progress of a running login (false). */
    public final void setFormVisible(boolean visible) {
        formLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        // The button is disabled while the progress shows, so taps cannot start another LoginTask.
        loginButton.setEnabled(visible);
    }

    public final void setLoginEnabled(boolean enabled) {
        setFormVisible(enabled);
    }

    /** The text of a field, or null with an error shown on it when it is empty. */
    public final String required(EditText edit) {
        // The text is trimmed first, so a field of only spaces counts as empty and the returned
        // text has no outer blanks.
        String text = edit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            edit.setError(getString(R.string.login_fragment_campo_obbligatorio));
            return null;
        }
        return text;
    }

    @Override
    public void onClick(View v) {
        boolean custom = customServerCheck.isChecked();
        // Every field is checked before the null test, so one tap marks all empty fields with
        // their errors, not just the first.
        String apiUrl = custom ? required(serverEdit) : ApiEndpoint.getIrideCloudApiHost();
        String companyCode = required(companyCodeEdit);
        String username = required(usernameEdit);
        String password = required(passwordEdit);
        if (apiUrl == null || companyCode == null || username == null || password == null) {
            return;
        }
        // The cast requires the host activity to be LoginActivity.
        LoginActivity activity = (LoginActivity) getActivity();
        activity.headlessFragment.showLoginForm = true;
        setFormVisible(false);
        new LoginTask(activity.headlessFragment, apiUrl, custom, companyCode, username, password)
                .execute();
    }
}
