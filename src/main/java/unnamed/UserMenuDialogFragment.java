/*
 * Shows a dialog that lists main-menu items as clickable rows and reports the chosen item to the
 * hosting activity. showMenu puts the item list and the enabled flag into the fragment arguments
 * and shows the fragment. onCreateDialog then builds one row per item, tags each row with its
 * item, and enables or disables rows based on that flag. A row click or a cancel sends an item to
 * the listener captured in onAttach, and onDetach clears that listener. menuShown is set once the
 * rows are built and cleared on dismiss.
 */
package unnamed;

import androidx.core.widget.ImageViewCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import it.mimedex.iriday.AppCompatBase;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.mes.R;

import java.util.ArrayList;

public class UserMenuDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "UserMenuDF";
    public static final int DEFAULT_REQUEST_CODE;
    private static final String IS_USER_ENABLED_KEY = "isUserEnabled";

    static {
        DEFAULT_REQUEST_CODE = 0;
        DebugLog.makeLogTag(TAG);
    }

    public ResultCallback listener;
    public LinearLayout menuLayout;
    public boolean userEnabled;
    public boolean menuShown = false;
    /**
     * Holds the item, row, icon and label for each row built in onCreateDialog, in the order of
     * the choices list.
     */
    public final ArrayList<ItemViewHolder> menuItems = new ArrayList<>();

    /**
     * Inizializza il menu grafico di default.
     *
     * @param parent           l'activity contenitore da cui è invocato
     * @param menuItems        lista dei menu!
     * @param isAttendanceOpen true se è aperta l'attendance
     * @return Il dialog fragment inizializzato e visualizzato
     */
    public static UserMenuDialogFragment showMenu(@NonNull Activity parent, ArrayList<MainMenuItem> menuItems, boolean isAttendanceOpen) {
        UserMenuDialogFragment result = new UserMenuDialogFragment();
        Bundle args = new Bundle();
        // The list is stored as a Serializable, so onCreateDialog reads it back under the same
        // "choices" key with an unchecked cast.
        args.putSerializable("choices", menuItems);
        args.putBoolean(IS_USER_ENABLED_KEY, isAttendanceOpen);
        result.setArguments(args);
        result.show(parent.getFragmentManager(), TAG);
        return result;
    }

    @Override
    public void onAttach(Activity parent) {
        super.onAttach(parent);
        // Only an activity implementing ResultCallback gets results; otherwise listener stays
        // null, and clicks and cancels just close the dialog.
        if (parent instanceof ResultCallback) {
            listener = (ResultCallback) parent;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            // A cancel is reported as ANNULLA, so the host gets a result even when no row was
            // picked.
            listener.onResult(MainMenuItem.ANNULLA, true);
        }
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag set on each row in onCreateDialog identifies which item was clicked.
            MainMenuItem item = (MainMenuItem) v.getTag();
            listener.onResult(item, true);
        }
        this.dismiss();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On first creation the flag comes from the showMenu arguments. After recreation it comes
        // from the value saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            userEnabled = getArguments().getBoolean(IS_USER_ENABLED_KEY);
        } else {
            userEnabled = savedInstanceState.getBoolean(IS_USER_ENABLED_KEY);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogFragmentThemeTransparent);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        ArrayList<MainMenuItem> uses = (ArrayList<MainMenuItem>) getArguments().getSerializable("choices");
        // With no item list the dialog dismisses itself and returns an empty dialog, and menuShown
        // stays false.
        if (uses == null) {
            this.dismiss();
            return builder.create();
        } else {
            View view = inflater.inflate(R.layout.dialog_fragment_user_menu, null);
            menuLayout = view.findViewById(R.id.mainLL);
            // Rows are inflated against menuLayout, but with attachToRoot false, because addView
            // attaches each one below.
            LayoutInflater inflaterForRows = LayoutInflater.from(menuLayout.getContext());
            for (MainMenuItem item : uses) {
                View rowView = inflaterForRows.inflate(R.layout.dialog_fragment_main_menu_item, menuLayout, false);
                rowView.setOnClickListener(this);
                rowView.setTag(item); // to recognize row
                menuLayout.addView(rowView); // add row
                AppCompatImageView icon = rowView.findViewById(R.id.iconIV);
                icon.setImageResource(item.getIconResId());
                Context context = MyApplication.appContext;
                ImageViewCompat.setImageTintList(icon, ContextCompat.getColorStateList(context, item.getIconColorStateListResId()));
                TextView label = rowView.findViewById(R.id.labelTV);
                label.setText(item.getLabelResId());
                // keep the row views
                menuItems.add(new ItemViewHolder(item, rowView, icon, label));
                // without an enabled user only ANNULLA (and REPORTS, if allowed) stays enabled
                boolean isEnabled = userEnabled || item == MainMenuItem.ANNULLA;
                // For example, with userEnabled false, ANNULLA is enabled, REPORTS is enabled only
                // when this flag is true, and every other row is disabled.
                if (MainMenuItem.IS_REPORTS_ENABLED_WHEN_ATTENDANCE_NOT_RECORDED) {
                    isEnabled |= item == MainMenuItem.REPORTS;
                }
                // The row, icon and label are each set, so a disabled row neither takes clicks nor
                // looks active.
                rowView.setEnabled(isEnabled);
                icon.setEnabled(isEnabled);
                label.setEnabled(isEnabled);
            }
            builder.setView(view);
        }
        menuShown = true;
        return builder.create();
    }

    @Override
    public void onDetach() {
        // Clearing the listener stops later clicks or cancels from calling into a detached
        // activity.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismiss, including the one after a row click.
        menuShown = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save for restore if fragment is visible on activity rotation
        outState.putBoolean(IS_USER_ENABLED_KEY, userEnabled);
        super.onSaveInstanceState(outState);
    }
}
