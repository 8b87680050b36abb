/*
 * Shows a modal alert with one OK button and a message passed in through the fragment arguments.
 * showDialog packs the message and a dialog id into a Bundle and shows the fragment, and
 * onCreateDialog fills the inflated layout's text view from those arguments. While attached to an
 * activity that implements StoreMovementsCallback, the fragment keeps that activity as its
 * listener. On cancel it asks the ContainerFragment in that activity's container to react to a
 * form change, and onDetach drops the listener.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import it.mimedex.iriday.StoreMovementsActivity;
import it.mimedex.iriday.mes.R;

public class InsuccessoDialogFragment extends DialogFragment {

    public StoreMovementsCallback listener;
    public static final int DEFAULT_DIALOG_ID = 0;

    /**
     * This factory always stores 0 as the dialog id and shows the dialog under a fixed tag.
     */
    public static InsuccessoDialogFragment showDialog(Activity myParent, String str) {
        InsuccessoDialogFragment dialog = new InsuccessoDialogFragment();
        Bundle bnd = new Bundle();
        bnd.putString("messaggio", str);
        bnd.putInt("dialogId", 0);
        dialog.setArguments(bnd);
        dialog.show(myParent.getFragmentManager(), "InsuccessoDialogFragment");
        return dialog;
    }

    /**
     * The listener is cast to StoreMovementsActivity to reach its fragment manager. Nothing
     * happens without a listener or when no ContainerFragment occupies R.id.container.
     */
    public final void notifyListenerCancelled() {
        if (listener != null) {
            int dialogId = getArguments().getInt("dialogId");
            FragmentManager fragmentManager = ((StoreMovementsActivity) listener).getFragmentManager();
            ContainerFragment containerFragment = (ContainerFragment) fragmentManager.findFragmentById(R.id.container);
            if (containerFragment != null) {
               containerFragment.onFormChanged();
            }
        }
    }

    @Override // android.app.DialogFragment, android.app.Fragment
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof StoreMovementsCallback) {
            this.listener = (StoreMovementsCallback) activity;
        }
    }

    @Override // android.app.DialogFragment, android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // The container is told about the change first, then the default cancel handling runs.
        notifyListenerCancelled();
        super.onCancel(dialogInterface);
    }


    @Override // android.app.DialogFragment
    public final Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Activity activity = getActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_fragment_insuccesso, null);
        builder.setView(view);

        // The OK click is handled by ClickHandler with kind 4, which gets this fragment as its
        // owner.
        builder.setPositiveButton(R.string.ok, new ClickHandler(this, 4));
        TextView textView = (TextView) view.findViewById(R.id.messaggio);
        textView.setText(getArguments().getString("messaggio"));

        Dialog dialog = builder.create();
        // Touching outside the dialog does not dismiss it, but a back press can still cancel it
        // and so reach onCancel.
        dialog.setCanceledOnTouchOutside(false);
        
        return dialog;
    }

    @Override // android.app.Fragment
    public final void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    static {
        DebugLog.makeLogTag("InsuccDiag");
    }
}
