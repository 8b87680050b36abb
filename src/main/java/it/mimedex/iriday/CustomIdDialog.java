/*
 * Shows a dialog where the operator types or scans a custom id, titled after either an article
 * stage or the current activity depending on which caller opened it. showCustomIdDialog packs the
 * initial text, the caller and an optional ArticleStageItem into the fragment arguments.
 * onCreateDialog reads them back, builds the title and the text field, and calls refresh, which
 * takes the title from the activity's shared LavoriState and dismisses the dialog when its subject
 * is gone. Tapping the scan icon launches BarcodeCameraActivity with request code 100, and
 * onActivityResult copies the returned barcode into the field. Cancelling a start-sequence dialog
 * aborts the pending sequence held in the shared state.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import it.mimedex.iriday.barcode.BarcodeCameraActivity;
import it.mimedex.iriday.mes.R;

import unnamed.ActualActivity;
import unnamed.ArticleStageItem;
import unnamed.DebugLog;
import unnamed.HeaderInfo;
import unnamed.MultiTextWatcher;

public class CustomIdDialog extends RefreshableDialogFragment implements
    View.OnClickListener {
    /**
     * Selects how refresh builds the title: REPORT uses the current activity, while
     * ARTICLE_STAGE_START_SEQUENCE_OPERATION uses the stage from the arguments and also ties the
     * dialog to the pending sequence.
     */
    public static enum DialogCaller{
        REPORT,
        ARTICLE_STAGE_START_SEQUENCE_OPERATION,
    }
    
    /**
     * Restored from the arguments at the start of onCreateDialog, before refresh or onCancel can
     * read it.
     */
    public DialogCaller caller;

    static {
        DebugLog.makeLogTag("CustomIdDF");
    }
    
    public static final int initialCode = 0;
    
    /**
     * The host LavoriActivity's headless state; onDetach sets it to null, so it is usable only
     * while the fragment is attached.
     */
    public LavoriActivity.LavoriState lavoriContext;
    public TextView titleView;
    public EditText customIdField;

    /**
     * Everything goes through the arguments Bundle, so the fragment can rebuild itself after
     * re-creation. articleStageItem may be null; refresh reads it only for the
     * ARTICLE_STAGE_START_SEQUENCE_OPERATION caller.
     */
    public static CustomIdDialog showCustomIdDialog(
                LavoriActivity activity,
                ArticleStageItem articleStageItem,
                String initialValue,
                DialogCaller caller){
        CustomIdDialog dialog = new CustomIdDialog();

        Bundle args = new Bundle();
        args.putString("customId", initialValue);
        args.putSerializable("caller", caller);

        if(articleStageItem!=null)
            args.putSerializable("articleStageItemKey", articleStageItem);

        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "SelezionaCustomIdDialogFragment");
        
        return dialog;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        caller = (DialogCaller)getArguments().getSerializable("caller");
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        // Must be set before the refresh call below, which reads both lavoriContext and titleView.
        lavoriContext = ((LavoriActivity)getActivity()).headless;
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View titleView =
                inflater.inflate(R.layout.dialog_fragment_lavoro_menus_title, null);
        this.titleView = (TextView)titleView.findViewById(R.id.titoloTV);
        
        ((TextView)titleView.findViewById(R.id.sottotitoloTV)).setText(HeaderInfo.getSubtitle());
        
        // Runs while the dialog is still being built, so a missing stage or activity dismisses it
        // at once.
        refresh();
        
        //creo layout dialog
        View view =
                inflater.inflate(R.layout.dialog_fragment_seleziona_deferred_customid, null);
        
        customIdField = (EditText) view.findViewById(R.id.customIdET);
        
        view.findViewById(R.id.scanIV).setOnClickListener(this);
        
        // Seeds the field only on first creation, so a re-created dialog keeps what the user had
        // typed; the cursor is placed after the last character.
        if(savedInstanceState==null){
            customIdField.setText(getArguments().getString("customId"));
            customIdField.setSelection(customIdField.getText().length());
        }
        
        customIdField.addTextChangedListener(new MultiTextWatcher(this, 9));

        builder.setCustomTitle(titleView);
        builder.setView(view);
        
        builder.setNegativeButton(R.string.annulla, null);

        builder.setPositiveButton(R.string.ok, new CommentDialogClickListener(this));

        Dialog dialog = builder.create();
        // A touch outside the dialog neither cancels nor dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void refresh(){
        ActualActivity actualActivity;
    
        switch(caller){
        case ARTICLE_STAGE_START_SEQUENCE_OPERATION:{
            final ArticleStageItem articleStageItem =
                    (ArticleStageItem)getArguments().getSerializable("articleStageItemKey");

            ArticleStage articleStage =
                    lavoriContext.articleStages.get(articleStageItem.id);

            // The stage is no longer in the shared map, so the pending sequence is aborted before
            // dismissing, as in onCancel.
            if(articleStage==null){
                if(caller==DialogCaller.ARTICLE_STAGE_START_SEQUENCE_OPERATION)
                    lavoriContext.pendingSequence.abort();
                
                dismiss();
                return;
            }

            titleView.setText(articleStage.getDisplayName());
            }break;
        case REPORT:
            actualActivity = lavoriContext.getActualActivity();

            // With no current activity there is nothing to report on, so the dialog closes.
            if(actualActivity==null) {
                dismiss();
                return;
            }
            
            titleView.setText(actualActivity.info.getTitle());
            break;
            
        default:
            throw new UnsupportedOperationException("Caller non gestito: "+caller);
        }
    }
    
    /**
     * Aborts the pending sequence only for the start-sequence caller; a REPORT dialog has no
     * sequence to undo.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if(caller==DialogCaller.ARTICLE_STAGE_START_SEQUENCE_OPERATION)
            lavoriContext.pendingSequence.abort();
    
        super.onCancel(dialog);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 100:
            // Only a successful scan that carries a barcodeValue extra replaces the field text; a
            // cancelled scan leaves it unchanged.
            if (resultCode == Activity.RESULT_OK) {
                if ((data != null) && data.hasExtra("barcodeValue")) {
                    String barcodeValue = data
                            .getStringExtra("barcodeValue");

                    customIdField.setText(barcodeValue);
                    }
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.scanIV:{
            // On API 23 and later, a missing camera permission only shows a toast and returns; no
            // permission request is made here.
            if ((Build.VERSION.SDK_INT >= 23)
                    && (ContextCompat.checkSelfPermission(MyApplication.appContext,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                        Toast.makeText(getActivity(), R.string.pin_prompt_fragment_toast_camera_permesso, Toast.LENGTH_LONG).show();
                        
                        return;
            }
            
            lavoriContext.prepareForExternalActivity();
            
            Intent intent = new Intent(getActivity(), BarcodeCameraActivity.class);
            intent.putExtra("CAMERA_ID", lavoriContext.cameraId);
            intent.putExtra("CAMERA_FACING", lavoriContext.cameraFacing);
            
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult under code 100.
            startActivityForResult(intent, 100);
            }break;
        }
    }
    
    @Override
    public void onDetach(){
        lavoriContext=null;
        super.onDetach();
    }
}
