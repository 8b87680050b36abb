package unnamed;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import it.mimedex.iriday.mes.R;

/**
 * The host activity is expected to implement CameraErrorDialogFragmentListener, which receives the
 * cancel event.
 */
public class CameraErrorDialogFragment extends DialogFragment
{

    public CameraErrorDialogFragmentListener listener;

    static
    {
        // The tag is registered once, when the class is loaded.
        DebugLog.makeLogTag("CameraError");
    }

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public CameraErrorDialogFragment ()
    {
    }

    @Override
    public final void onAttach (final Activity activity)
    {

        super.onAttach(activity);

        // If the cast fails, listener is left unassigned and the activity is passed to
        // ErrorLogger.reportUnsupported.
        try
        {

            // Instantiate the CameraErrorDialogFragmentListener so we can send events to the host
            listener = (CameraErrorDialogFragmentListener) activity;

        }
        catch (final ClassCastException e)
        {

            // The activity doesn't implement the interface
            it.mimedex.iriday.ErrorLogger.reportUnsupported(activity, " deve implementare CameraErrorDialogFragmentListener", "");

        }

    }

    @Override
    public final Dialog onCreateDialog (final Bundle savedInstanceState)
    {

        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View dialogContentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_camera_error, null);

        // Set the layout to be used for the content view.
        builder.setView(dialogContentView);
        // OK closes the dialog as a cancel does, so the host finishes.
        builder.setPositiveButton(R.string.ok, (d, w) -> onCancel(d));

        // Create the AlertDialog object and return it
        return builder.create();

    }

    @Override
    public final void onDetach ()
    {

        // Cleared on detach so the fragment holds no reference to the old activity.
        listener = null;
        super.onDetach();

    }

    @Override
    public final void onCancel (final DialogInterface dialog)
    {

        // listener must be non-null here, so cancelling is only handled while the fragment is
        // attached to a host that implements the interface.
        listener.onCameraErrorCancel();
        super.onCancel(dialog);

    }

    public CameraErrorDialogFragment (final int i)
    {
    }

}
