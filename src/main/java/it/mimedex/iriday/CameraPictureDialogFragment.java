/*
 * Shows a just-captured picture in a dialog and, on OK, starts an ImageSaveTask whose arguments
 * depend on the output type read from the arguments. onAttach stores the host activity, and every
 * other method casts it to CameraActivity to reach its headless fragment. onCreateDialog decodes
 * the image and sets up the name field, the article check boxes and the document radio rows;
 * onStart then fetches the positive button and wires up validation. The chosen document index and
 * model flag are kept across recreation through onSaveInstanceState. Clicks and edits restart the
 * headless fragment's timeout, and confirm cancels it before saving.
 */
package it.mimedex.iriday;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.BitmapUtil;
import unnamed.CameraPictureDialogListener;
import unnamed.CountFlag;
import unnamed.DocumentOption;
import unnamed.FilterHolder;
import unnamed.RadioRowHolder;
import unnamed.DebugLog;
import unnamed.TimeSync;

public class CameraPictureDialogFragment extends DialogFragment implements View.OnClickListener {
    static {
        DebugLog.makeLogTag("CameraPictureDF");
    }
    /**
     * Set in onAttach and cleared in onDetach. Every use casts it to CameraActivity, so the host
     * must be a CameraActivity and not only a CameraPictureDialogListener.
     */
    public       CameraPictureDialogListener listener;

    public static final int           DEFAULT_INDEX = 0;
    /**
     * Rows keyed by document index, then by isModel (false for the main row, true for the
     * alternate row); filled in onCreateDialog.
     */
    public final        SparseArray<HashMap<Boolean, RadioRowHolder>> radioViewsByDocument =
        new SparseArray<>();
    /**
     * Null means no document is chosen. The DETTAGLI_LAVORO_DOCUMENT_PHOTO branch of confirm
     * relies on it being set, and validateOutputType keeps OK disabled while it is null for
     * non-ticket types.
     */
    public Integer chosenDocumentIndex =
                                   null; // Scelta dall'utente
    /**
     * True when the alternate (model) row of the chosen document was picked; saved and restored
     * together with the index.
     */
    public boolean chosenIsModel;
    /**
     * True only when the dialog is built without saved state, so onStart proposes a default name
     * once and does not overwrite a name the user typed before a rotation.
     */
    public boolean firstShow;
    /**
     * Read from the arguments. When false, the check boxes are hidden and an article image is
     * always saved for production only.
     */
    public boolean hasModelArticle;
    public CheckBox productionArticleCheckBox;
    public CheckBox modelArticleCheckBox;

    public TextView    documentNameView;
    public LinearLayout documentContainer;
    public Button        confirmButton;
    public List<DocumentOption> documents;
    public CameraActivity.CameraOutputType outputType;
    /**
     * Kept so onStart can remove the watcher it added last time before adding a new one; onStart
     * may run more than once, and the watchers would otherwise pile up.
     */
    private FilterHolder nameWatcher;

    /**
     * If the activity is not a listener, the failure is reported and listener stays null.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        //
        try {
            listener = (CameraPictureDialogListener) activity;
        } catch (ClassCastException e) {
            ErrorLogger.reportUnsupported(activity, " deve implementare CameraPictureDialogFragmentListener", "");
        }
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        ((CameraActivity) listener).resetCameraPreview();
        super.onCancel(dialogInterface);
    }

    /**
     * Whitespace-only text counts as empty; the error is set or cleared on the field. It needs
     * documentNameView, which exists only for attachment output types.
     */
    public boolean validateNameField() {
        boolean error = (documentNameView.getText().toString().trim().length() == 0);
        //
        documentNameView.setError(
                   error ?
                    getString(R.string.camera_picture_dialog_fragment_field_required)
                    : null
        );
        //
        return !error;
    }
    // Validate chosen outputType with views' states
    //
    public boolean validateOutputType(
        final
        CameraActivity.CameraOutputType outputType
        ) {
        // validateNameField runs first on every call, so the field error is refreshed even when no
        // document is chosen. Example: a ticket photo named "a" enables OK; a work-details photo
        // named "a" also needs chosenDocumentIndex.
        boolean enable =
            validateNameField() &&
                (
                    outputType == CameraActivity.CameraOutputType.TICKET_DOCUMENT_PHOTO ||
                chosenDocumentIndex != null);
        confirmButton.setEnabled(enable);
        return enable;
    }
    //
    // Called from onChange UI listener
    //
    public void updateConfirmState() {
        // Without a model article OK is always enabled; with one, at least one of the two boxes
        // must be checked.
        final boolean comfirm;
        //
        if (!hasModelArticle) {
            comfirm = true;
        } else {
            comfirm = productionArticleCheckBox.isChecked() || modelArticleCheckBox.isChecked();
        }
        //
        confirmButton.setEnabled(comfirm);
    }

    //
    // Avvia il salvataggio dell'immagine in base al tipo di output
    //
    public void confirm() {
        // Every saving branch cancels the pending timeout and sets backDisabled before starting
        // the task, so back is blocked while the image is saved.
        switch (outputType) {
            case USER_PHOTO: {
                CameraActivity activity = (CameraActivity) listener;
                activity.headlessFragment.cancelPendingTimeout();
                CameraActivity.CameraHeadlessFragment headless = activity.headlessFragment;
                headless.backDisabled = true;
                new ImageSaveTask(headless).execute();
                return;
            }
            case ARTICLE_IMAGE: {
                // Example: hasModelArticle false gives forProduction true and forModel false. With
                // a model article and both boxes unchecked, the preview is reset and nothing is
                // saved.
                boolean forProduction = !hasModelArticle || productionArticleCheckBox.isChecked();
                boolean forModel = hasModelArticle && modelArticleCheckBox.isChecked();
                if (!forProduction && !forModel) {
                    ((CameraActivity) listener).resetCameraPreview();
                    return;
                }
                CameraActivity activity = (CameraActivity) listener;
                activity.headlessFragment.cancelPendingTimeout();
                CameraActivity.CameraHeadlessFragment headless = activity.headlessFragment;
                headless.backDisabled = true;
                new ImageSaveTask(headless, forProduction, forModel).execute();
                return;
            }
            case DETTAGLI_LAVORO_DOCUMENT_PHOTO: {
                String name = documentNameView.getText().toString().trim();
                // The index comes from the radio selection made in onCreateDialog or by
                // SelectionClickListener.
                DocumentOption document = documents.get(chosenDocumentIndex);
                String tableName = document.tableName;
                int rowId = document.rowId;
                CameraActivity activity = (CameraActivity) listener;
                activity.headlessFragment.cancelPendingTimeout();
                CameraActivity.CameraHeadlessFragment headless = activity.headlessFragment;
                headless.backDisabled = true;
                new ImageSaveTask(headless, tableName, rowId, name, chosenIsModel).execute();
                return;
            }
            case TICKET_DOCUMENT_PHOTO: {
                String name = documentNameView.getText().toString().trim();
                CameraActivity activity = (CameraActivity) listener;
                activity.headlessFragment.cancelPendingTimeout();
                CameraActivity.CameraHeadlessFragment headless = activity.headlessFragment;
                // The ticket reference comes from the headless fragment, not from this dialog.
                String ticketSyncKey = headless.referenceRowSyncKey;
                Integer ticketId = headless.referenceRowId;
                headless.backDisabled = true;
                new ImageSaveTask(headless, ticketSyncKey, ticketId, name).execute();
                return;
            }
            default:
                // Reached by any output type not handled by the cases above.
                ErrorLogger.reportUnsupported(outputType, " non supportato", "CameraOutputType ");
        }
    }

    /**
     * Any click restarts the timeout; only the two check boxes change state here, while document
     * rows use SelectionClickListener.
     */
    @Override public void onClick(final View view) {
        ((CameraActivity) listener).headlessFragment.scheduleTimeout();
        switch (view.getId()) {
            case R.id.productionArticleCB:
            case R.id.modelArticleCB:
                updateConfirmState();
                return;
        }
    }
    @Override public Dialog onCreateDialog(final Bundle savedInstanceState) {
        firstShow = (savedInstanceState == null);
        //
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View    view;
        // Set view bitmap
        //
        hasModelArticle = getArguments().getBoolean("hasModelArticle", false);
        // The picture arrives encoded as bytes under "bitmapData", so that argument must be
        // present.
        byte[] arrayData = getArguments().getByteArray("bitmapData");
        Bitmap bitmap    =
            BitmapFactory.decodeByteArray(arrayData, 0, arrayData.length);
        // The layout size is derived from the bitmap and the two dimension resources.
        FrameLayout.LayoutParams imageLP = BitmapUtil
            .fitLayoutParams(bitmap,
                R.dimen.camera_picture_dialog_fragment_imageView_width,
                R.dimen.camera_picture_dialog_fragment_imageView_height);
        view = inflater.inflate(R.layout.dialog_fragment_camera_picture, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.pictureIV);
        imageView.setLayoutParams(imageLP);
        imageView.setImageBitmap(bitmap);
        //
        outputType = (CameraActivity.CameraOutputType) getArguments()
            .getSerializable("cameraOutputType");
        //
        // Se l'outputType è un allegato
        // si mostra il campo del nome del documento
        //
        view.findViewById(R.id.documentNameLayout)
            .setVisibility(outputType.isAttachment ? View.VISIBLE : View.GONE);
        // For other types documentNameView stays null, so code that reads it has to be limited to
        // attachment types, as onStart is.
        if (outputType.isAttachment) {
            documentNameView = (TextView) view.findViewById(R.id.documentNameET);
        }
        //
        productionArticleCheckBox = (CheckBox) view.findViewById(R.id.productionArticleCB);
        modelArticleCheckBox = (CheckBox) view.findViewById(R.id.modelArticleCB);
        // The boxes are shown and routed to onClick only for ARTICLE_IMAGE with a model article.
        if (outputType == CameraActivity.CameraOutputType.ARTICLE_IMAGE && hasModelArticle) {
            productionArticleCheckBox.setVisibility(View.VISIBLE);
            productionArticleCheckBox.setOnClickListener(CameraPictureDialogFragment.this);
            modelArticleCheckBox.setVisibility(View.VISIBLE);
            modelArticleCheckBox.setOnClickListener(CameraPictureDialogFragment.this);
        } else {
            productionArticleCheckBox.setVisibility(View.GONE);
            modelArticleCheckBox.setVisibility(View.GONE);
        }
        //
        chosenDocumentIndex = null;
        //
        // Recupera dallo stato salvato la scelta del documento
        //
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chosenDocumentIndex")) {
                chosenDocumentIndex = savedInstanceState.getInt("chosenDocumentIndex");
            }
            // Without saved state, chosenIsModel keeps its current field value.
            chosenIsModel = savedInstanceState.getBoolean("chosenDocumentIsModel", false);
        }
        //
        // Imposta il container che contiene la lista a scelta dei documenti
        //
        documentContainer = (LinearLayout) view.findViewById(R.id.documentLL);
        //
        if (outputType == CameraActivity.CameraOutputType.DETTAGLI_LAVORO_DOCUMENT_PHOTO) {
            // The document list is held by the headless fragment; if it is null, no rows are built
            // and the container stays empty.
            documents = ((CameraActivity) listener).headlessFragment.documents;
            if (documents != null) {
                /// C'è solo un documento, ed è quello di default
                boolean simpleCase = (documents.size() == 1);
                //
                SelectionClickListener listener = new SelectionClickListener(this);
                for (int docIndex = 0; docIndex < documents.size(); ++docIndex) {
                    DocumentOption document = documents.get(docIndex);
                    HashMap<Boolean, RadioRowHolder> rowsByModel = new HashMap<>();
                    radioViewsByDocument.put(docIndex, rowsByModel);
                    // Alternate number
                    int altNumber = document.alternate == null ? 0 : 1;
                    //
                    simpleCase = simpleCase && altNumber < 1;
                    //
                    for (int altIndex = 0; altIndex <= altNumber; ++altIndex) {
                        boolean isModel = altIndex == 1;
                        // The tag carries the document index and row kind so the shared click
                        // listener can tell which row was tapped.
                        CountFlag radioButtonParams = new CountFlag(docIndex, isModel);
                        //
                        LinearLayout rb = (LinearLayout) inflater.inflate(
                            R.layout.dialog_fragment_camera_picture_document_radiobutton_layout,
                            documentContainer, false);
                        documentContainer.addView(rb);
                        //
                        RadioButton radioButton = (RadioButton) rb.findViewById(R.id.radioButton);
                        TextView                    labelView   = (TextView) rb.findViewById(R.id
                            .labelTV);
                        TextView numberView = (TextView) rb.findViewById(R.id.descriptionTV);
                        //
                        rowsByModel.put(isModel, new RadioRowHolder(radioButton, labelView,
                            numberView));
                        //
                        labelView.setText(isModel ? document.alternateLabel : document.label);
                        numberView
                            .setText(isModel ? document.alternateDescription : document.description);
                        //
                        rb.setTag(radioButtonParams);
                        rb.setOnClickListener(listener);
                        //
                        if (chosenDocumentIndex == null || chosenDocumentIndex != docIndex) {
                            //
                            // Se il documento in iterazione non corrisponde a quello scelto,
                            // semplicemente si imposta lo stato al valore iniziale:
                            // selezionato solo nel caso semplice, sempre abilitato
                            //
                            radioButton.setChecked(simpleCase);
                            // Rows of documents other than the chosen one stay enabled. In the
                            // simple case the only row is checked and the index defaults to
                            // DEFAULT_INDEX, so OK works without a tap.
                            radioButton.setEnabled(true);
                            labelView.setEnabled(true);
                            numberView.setEnabled(true);
                            //
                            // nel caso semplice il documento di default è scelto
                            //
                            if (simpleCase) chosenDocumentIndex = DEFAULT_INDEX;
                        } else {
                            //
                            // Documento scelto: lo stato dipende da chosenIsModel
                            //
                            if (chosenDocumentIndex == docIndex) {
                                // Example: index 0 with chosenIsModel true gives both rows of
                                // document 0 checked, with only the model row enabled. With
                                // chosenIsModel false, the main row is checked, the alternate is
                                // unchecked, and both stay enabled.
                                if (chosenIsModel) {
                                    radioButton.setChecked(true);
                                    radioButton.setEnabled(isModel);
                                    labelView.setEnabled(isModel);
                                    numberView.setEnabled(isModel);
                                } else {
                                    radioButton.setChecked(!isModel);
                                    radioButton.setEnabled(true);
                                    labelView.setEnabled(true);
                                    numberView.setEnabled(true);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Output types other than work-details photos hide the document list.
            documentContainer.setVisibility(View.GONE);
        }
        // Set dialog view and button actions
        builder.setView(view);
        // OK runs confirm; Cancel resets the preview, as onCancel does.
        builder.setPositiveButton(R.string.ok, (d, w) -> confirm());
        builder.setView(view);
        builder.setNegativeButton(R.string.annulla, (d, w) -> ((CameraActivity) listener).resetCameraPreview());
        //
        Dialog dialog = builder.create();
        // Touching outside does not dismiss, so only the buttons or cancel end the dialog.
        dialog.setCanceledOnTouchOutside(false);
        //
        return dialog;
    }

    @Override
    public void onDetach() {
        // Dropped so the detached fragment no longer points at the activity.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys are written only when a document is chosen, so a restore without them leaves
        // the index null and chosenIsModel false.
        if (chosenDocumentIndex != null) {
            outState.putInt("chosenDocumentIndex", chosenDocumentIndex);
            outState.putBoolean("chosenDocumentIsModel", chosenIsModel);
        }
    }

    @Override public void onStart() {
        super.onStart();
        //
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            // The positive button exists only once the dialog is shown, which is why it is fetched
            // here and not in onCreateDialog.
            confirmButton
                = d.getButton(DialogInterface.BUTTON_POSITIVE);
        } else {
            confirmButton
                = null;
        }
        //
        if (outputType == CameraActivity.CameraOutputType.ARTICLE_IMAGE) {
            updateConfirmState();
            return;
        }
        //
        if (!outputType.isAttachment) return;
        // Alla prima apertura propone come nome la data e ora correnti
        if (firstShow) {
            // The default name is formatted from TimeSync.getTime() in milliseconds, using the
            // device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
            //
            Calendar calendar = Calendar.getInstance();
            long     time     = TimeSync.getTime();
            calendar.setTimeInMillis(time);
            //
            String filename = sdf.format(calendar.getTime());
            //
            documentNameView.setText(filename);
        }
        //
        validateOutputType(outputType);
        //
        documentNameView.setOnEditorActionListener(new SearchActionListener(this));
        // Detaches the previous watcher before adding the new one, so repeated onStart calls leave
        // exactly one watcher.
        documentNameView.removeTextChangedListener(nameWatcher);
        // Each edit restarts the timeout and revalidates the name and document choice.
        nameWatcher = new FilterHolder(() -> {
            ((CameraActivity) listener).headlessFragment.scheduleTimeout();
            validateOutputType(outputType);
        });
        documentNameView.addTextChangedListener(nameWatcher);
    }
}
