/*
 * Shows the progress and outcome of a print job in a dialog that does not close on an outside
 * touch. Its state is read from the hosting PrintActivity's headless fragment. onCreateDialog
 * reads the print type and optional printer id from the arguments and inflates the views.
 * onActivityCreated links the callback, and onStart fetches the OK button and calls
 * updateStatusViews, which maps the callback's printStatus to colour, icon, message and OK
 * availability. Cancelling the dialog cancels any print request still held by the callback.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import static it.mimedex.iriday.MyApplication.appContext;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.AlertDialogCompat;
import unnamed.ClickHandler;
import unnamed.CompanyEnum;
import unnamed.DebugLog;
import unnamed.PrintRequest;
import unnamed.PrintStatus;
import unnamed.PrintType;

public class PrintStatusDialogFragment extends DialogFragment
{
  private static final String LC_LOG_TAG = "LcmPrintDialog" ;
  static
  {
    DebugLog.makeLogTag(LC_LOG_TAG) ;
  }


  public PrintActivity.PrintHeadlessFragment printCallback ;
  public Button okButton ;
  public TextView titleView ;
  public ProgressBar progressBar ;
  public ImageView succeededView ;
  public ImageView failedView ;
  public TextView messageView ;
  public PrintType printType ;
  /**
   * Boxed so that it stays null when the arguments carry no printer id.
   */
  public Integer printerId ;



  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState)
  {
    this.printType = (PrintType) getArguments().getSerializable("printType") ;
    // Checked with containsKey because Bundle.getInt returns 0 for a missing key, which would be
    // indistinguishable from a real id.
    if (getArguments().containsKey("printerId")) printerId = getArguments().getInt("printerId") ;

    // Costruisce il dialog

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()) ;
    LayoutInflater inflater = getActivity().getLayoutInflater() ;
    View view = inflater.inflate(R.layout.dialog_fragment_print, null) ;

    // Imposta i riferimenti per le view principali

    titleView = view.findViewById(R.id.titleTV) ;
    progressBar = view.findViewById(R.id.progressBar) ;
    succeededView = view.findViewById(R.id.succeededIV) ;
    failedView = view.findViewById(R.id.failedIV) ;
    messageView = view.findViewById(R.id.messageTV) ;

    // Imposta la view ed il pulsante ok con handler personalizzato.

    builder.setView(view);
    builder.setPositiveButton(R.string.ok, new ClickHandler(this, 9)) ;

    Dialog dialog = builder.create() ;
    dialog.setCanceledOnTouchOutside(false) ;
    dialog.show() ;
    return dialog ;
  }



  @Override
  public final void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState) ;
    // The host activity must be a PrintActivity, or this cast throws.
    printCallback = ((PrintActivity)getActivity()).headlessFragment ;
  }



  @Override
  public final void onDetach()
  {
    this.printCallback = null ;
    super.onDetach() ;
  }



  // Disabilita il pulsante ok in corso di stampa.

  @Override
  public final void onStart()
  {
    super.onStart() ;
    // The dialog must be an AlertDialogCompat for this cast to succeed.
    okButton = ((AlertDialogCompat) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE) ;
    updateStatusViews() ;
  }



  public final void updateStatusViews()
  {
    boolean ongoing = false ;
    boolean success = false ;

    int backgroundColorId ;
    // SUCCEEDED shows green with the success icon, ONGOING shows blue with the progress bar and a
    // disabled OK, and every other status shows dark red with the failure icon and a message.
    switch (printCallback.printStatus)
    {
      case SUCCEEDED:
        success = true ;
        backgroundColorId = R.color.verde ;
        break ;

      case ONGOING:
        ongoing = true ;
        backgroundColorId = R.color.skeda_blu ;
        break ;

      default:
        backgroundColorId = R.color.rosso_scuro ;
        // For the LCM company, NOT_FOUND shows a production-order-not-found text; any other
        // failure uses the status's own message resource.
        int stringId = CompanyEnum.LCM.isThisCompany() && printCallback.printStatus == PrintStatus.NOT_FOUND ? R.string.lcm_print_dialog_production_order_not_found : printCallback.printStatus.getMessageResId() ;
        messageView.setText(stringId) ;
        break ;
    }
    progressBar.setVisibility(ongoing ? View.VISIBLE : View.GONE) ;
    succeededView.setVisibility(!ongoing && success ? View.VISIBLE : View.GONE) ;
    failedView.setVisibility(!ongoing && !success ? View.VISIBLE : View.GONE) ;
    messageView.setVisibility(!ongoing && !success ? View.VISIBLE : View.GONE) ;
    titleView.setBackgroundColor(ContextCompat.getColor(appContext, backgroundColorId)) ;
    okButton.setEnabled(!ongoing) ;
  }



  /*
  * Annullamento della stampa in corso alla cancellazione del dialog.
  */

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    PrintRequest printRequest = printCallback.printRequest ;
    // A null request means nothing is left to cancel, and only the dialog is closed.
    if (printRequest != null) printRequest.cancel() ;
    super.onCancel(dialog) ;
  }
}
