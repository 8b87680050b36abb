/*
 * Routes clicks from many dialogs, list adapters and row holders through one View.OnClickListener.
 * The integer action given at construction picks the branch, and target is cast to the type that
 * branch expects. Most save branches follow the same path: commit and validate the dialog input,
 * then build ContentValues stamped with TimeSync time and the DatabaseHelper db version. They
 * write through the content resolver while holding DatabaseHelper's lock, then start a MainSync,
 * refresh the owning activity and dismiss the dialog. The other branches move a selection into
 * shared dialog or activity state and hand control on, for example to an action queue or a
 * selection callback. The creator must pair action and target correctly, because each branch casts
 * without checking.
 */
package unnamed;

import it.mimedex.iriday.MainSync;

import android.app.Fragment;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;

import it.mimedex.iriday.ActionQueueHandler;
import it.mimedex.iriday.ComponentsRejectedDialogFragment;
import it.mimedex.iriday.DbUtils;
import it.mimedex.iriday.DeferredPopup;
import it.mimedex.iriday.DettagliLavoroActivity;
import it.mimedex.iriday.EditAttributeDialog;
import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.EventStatics;
import it.mimedex.iriday.ExpertiseAreaDialogFragment;
import it.mimedex.iriday.HeadlessTimerFragment;
import it.mimedex.iriday.HistoryAdapter;
import it.mimedex.iriday.IridayProvider;
import it.mimedex.iriday.LavoriActivity;
import it.mimedex.iriday.LocalSettingsActivity;
import it.mimedex.iriday.MaintenanceHistoryFragment;
import it.mimedex.iriday.MaintenanceRecordDialog;
import it.mimedex.iriday.MaintenancesActivity;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.PickingListDialog;
import it.mimedex.iriday.PinActivity;
import it.mimedex.iriday.QualityDialogFragment;
import it.mimedex.iriday.SelectDateTimeUnsupervisedDialog;
import it.mimedex.iriday.SelectEquipmentDialog;
import it.mimedex.iriday.SparseStateHolder;
import it.mimedex.iriday.StoriaEditDialogFragment;
import it.mimedex.iriday.TicketTypeSelectionDialogFragment;
import it.mimedex.iriday.TicketsActivity;
import it.mimedex.iriday.UseStockDialogFragment;
import it.mimedex.iriday.WorkItemType;
import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Each instance is bound to one button or row for its whole life, since both fields are final. All
 * per-click work reads state from target or from the clicked view's tag rather than from the
 * listener.
 */
public final class ClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick. Values 0 to 26 each have their own case, and any other value
     * falls through to the default branch, which records stock usage.
     */
    public final int action;
    /**
     * Cast by the chosen branch to a dialog, adapter, holder, toolbar or preference type. If it
     * does not match the action, the cast throws ClassCastException only when the view is clicked.
     */
    public final Object target;

    public ClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    /**
     * Turns the non-zero per-cause amounts entered in the rejected-components dialog into insert
     * operations. All rows are applied in one batch, and then the list is refreshed, a sync starts
     * and the dialog closes.
     */
    private final void saveRejectedQuantities(View view) {
        ComponentsRejectedDialogFragment dialog = (ComponentsRejectedDialogFragment) target;
        int defaultValue = ComponentsRejectedDialogFragment.DEFAULT_VALUE;
        // Runs before validate, so the validation and the loop below both see the model as it is
        // after the commit.
        dialog.commitPendingInput();
        UiUtils.hideKeyboard(dialog.okButton);
        // On invalid input the OK button is disabled and the method returns, so nothing is written
        // and the dialog stays open.
        if (!dialog.componentsModel.validate()) {
            View okButton = dialog.okButton;
            if (okButton != null) {
                okButton.setEnabled(false);
            }

            return;
        }

        ArrayList quantitaComponentiScartate = new ArrayList<>();
        ArrayList elements = (ArrayList) ((ExpandedState) dialog.componentsModel.state).elements;
        int elementCount = elements.size();
        int elementIndex = 0;

        while (elementIndex < elementCount) {
            ComponentElement componentExpandableListElement = (ComponentElement) elements.get(elementIndex);
            elementIndex++;
            // Nodes are keyed by group item id for group stages and by article id otherwise, so
            // the same element resolves to different nodes depending on the stage kind.
            int nodeKey = dialog.stageItem.isGroup() ? componentExpandableListElement.groupItemId.intValue() : componentExpandableListElement.articleId;
            ComponentNode node = (ComponentNode) ((SparseArray) dialog.componentsModel.nodes).get(nodeKey);
            // A missing node or a node with no cause entries adds nothing. Such components are
            // skipped rather than written as zero.
            if (node != null && node.causalQuantities.size() != 0) {
                for (int i = 0; i < node.causalQuantities.size(); i++) {
                    int causalId = node.causalQuantities.keyAt(i);
                    ComponentQuantity summarizedComponentArticleQuantity = (ComponentQuantity) node.causalQuantities.valueAt(i);
                    // Only non-zero amounts become rows. For example, causes 3 and 8 holding 2 and
                    // 0 give a single row with CausalId 3.
                    if (!BigDecimalUtils.isZero(summarizedComponentArticleQuantity.amount)) {
                        // The group check is reached only once a non-zero amount exists. A group
                        // stage with all zero amounts therefore writes an empty batch, refreshes
                        // and dismisses, while one with any amount logs an error and returns with
                        // nothing written.
                        if (dialog.stageItem.isGroup()) {
                            ErrorLogger.logError("ComponentsRejectedDialogFragment non implementato sui gruppi");
                            return;
                        }

                        RejectedComponentQuantity nuovaQuantitaComponenteScartata = new RejectedComponentQuantity();
                        quantitaComponentiScartate.add(nuovaQuantitaComponenteScartata);
                        nuovaQuantitaComponenteScartata.parentArticleStageId = dialog.stageItem.articleStageId;
                        nuovaQuantitaComponenteScartata.articleId = componentExpandableListElement.articleId;
                        // The row takes scaledValue, not amount, so the stored Quantity is
                        // whatever scaled form the quantity object holds.
                        nuovaQuantitaComponenteScartata.quantity = summarizedComponentArticleQuantity.scaledValue;
                        nuovaQuantitaComponenteScartata.causalId = causalId;
                    }
                }
            }
        }

        LavoriActivity activity = (LavoriActivity) dialog.getActivity();
        StageItem stageItem = dialog.stageItem;
        activity.ensureState();
        // The stage is recorded on the activity's headless state before anything is written, and
        // it stays set even if the batch later fails.
        activity.headless.rejectStage = stageItem;

        Integer userId = activity.headless.currentUser.getUserId();
        // getClass throws NullPointerException when there is no current user id, so the write
        // never starts without a user.
        userId.getClass();

        int eventFlag = EventStatics.DEFAULT;

        synchronized (DatabaseHelper.LOCK) {
            ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            ContentValues cv = new ContentValues();
            // The version and time are read once inside the lock, so every row in this batch
            // shares the same DbVersion and Timestamp.
            long dbVersion = DatabaseHelper.getDbVersion();
            long timestamp = TimeSync.getTime();

            // One ContentValues is reused. The shared columns are set once, and the per-row
            // columns plus a fresh SyncKey are put again on each pass of the loop below.
            cv.put("UserId", userId);
            cv.put("Timestamp", timestamp);
            cv.put("DbVersion", dbVersion);
            cv.put("SyncState", 1);

            int count = quantitaComponentiScartate.size();
            for (int i = 0; i < count; i++) {
                RejectedComponentQuantity quantitaComponenteScartata = (RejectedComponentQuantity) quantitaComponentiScartate.get(i);
                cv.put("ParentArticleStageId", quantitaComponenteScartata.parentArticleStageId);
                cv.put("ArticleId", quantitaComponenteScartata.articleId);
                cv.put("Quantity", quantitaComponenteScartata.quantity);
                cv.put("CausalId", quantitaComponenteScartata.causalId);
                cv.put("SyncKey", AppSettings.newSyncKey());
                operations.add(ContentProviderOperation.newInsert(IridayProvider.UriTarget.ARTICLE_REJECTED_QUANTITIES.getUri()).withValues(cv).build());
            }

            try {
                // All inserts go in one applyBatch call. On failure the exception is only logged,
                // and the method still refreshes, syncs and dismisses.
                contentResolver.applyBatch("it.mimedex.iriday.mes.contentprovider", operations);
            } catch (RemoteException | OperationApplicationException e) {
                ErrorLogger.saveException(e, true);
            }
        }

        // Runs after the lock is released, so the refresh and the sync start are not serialized
        // with other database writers.
        activity.refreshList();
        (new MainSync()).syncNow();
        dialog.activityData.getClass();

        dialog.dismiss();
    }

    /**
     * Writes the edited quantity of one history entry back to the table that matches the dialog's
     * edit type. It then syncs, reloads the details activity and dismisses.
     */
    private final void updateQuantity(View view) {
        StoriaEditDialogFragment dialog = (StoriaEditDialogFragment) target;
        int defaultFlag = StoriaEditDialogFragment.DEFAULT_FLAG;
        dialog.commitPendingInput();
        UiUtils.hideKeyboard(dialog.positiveButton);
        // Shows the validation errors and stops without saving
        if (!dialog.presenter.isValid()) {
            dialog.showValidationError();
            return;
        }
        ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
        ContentValues values = new ContentValues();

        synchronized (DatabaseHelper.LOCK) {
            // Each branch updates exactly one row, matched by the SyncKey of the history item
            // being edited. It sets the new Quantity, the update time and user, the DbVersion and
            // SyncState 1.
            switch (dialog.editType) {
                case COMPONENT_USED_QUANTITY:
                    Uri uri = IridayProvider.UriTarget.COMPONENT_USED_QUANTITIES.getUri();
                    String syncKey = ((HistoryItem) dialog.presenter.historyItem).syncKey;
                    String selection = "SyncKey = ?";
                    values.put("Quantity", ((QuantityInput) dialog.presenter.quantityInput).value);
                    values.put("UpdateTimestamp", TimeSync.getTime());
                    values.put("UpdateUserId", dialog.activityCallback.userId);
                    values.put("DbVersion", DatabaseHelper.getDbVersion());
                    values.put("SyncState", 1);
                    contentResolver.update(uri, values, selection, new String[]{syncKey});
                    break;
                case COMPONENT_REJECTED_QUANTITY:
                    uri = IridayProvider.UriTarget.ARTICLE_REJECTED_QUANTITIES.getUri();
                    syncKey = ((HistoryItem) dialog.presenter.historyItem).syncKey;
                    selection = "SyncKey = ?";
                    values.put("Quantity", ((QuantityInput) dialog.presenter.quantityInput).value);
                    values.put("UpdateTimestamp", TimeSync.getTime());
                    values.put("UpdateUserId", dialog.activityCallback.userId);
                    values.put("DbVersion", DatabaseHelper.getDbVersion());
                    values.put("SyncState", 1);
                    contentResolver.update(uri, values, selection, new String[]{syncKey});
                    break;
                case ARTICLE_STAGE_PRODUCED_QUANTITY:
                    // Group items are rejected with a RuntimeException thrown inside the lock. The
                    // exception releases the monitor and leaves the dialog open, with nothing
                    // written.
                    if ((WorkItemType) dialog.detailsModel.itemType == WorkItemType.GROUP) {
                        throw new RuntimeException("Edit gruppi non implementato");
                    }

                    uri = IridayProvider.UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri();
                    values.put("UpdateTimestamp", TimeSync.getTime());
                    values.put("UpdateUserId", dialog.activityCallback.userId);
                    values.put("DbVersion", DatabaseHelper.getDbVersion());
                    values.put("SyncState", 1);
                    syncKey = ((HistoryItem) dialog.presenter.historyItem).syncKey;
                    selection = "tArticleStageProducedQuantities.SyncKey = ?";
                    values.put("Quantity", ((QuantityInput) dialog.presenter.quantityInput).value);
                    contentResolver.update(uri, values, selection, new String[]{syncKey});
                    break;
                case ARTICLE_STAGE_REJECTED_QUANTITY:
                    if ((WorkItemType) dialog.detailsModel.itemType == WorkItemType.GROUP) {
                        throw new RuntimeException("Edit gruppi non implementato");
                    }

                    uri = IridayProvider.UriTarget.ARTICLE_STAGE_REJECTED_QUANTITIES.getUri();
                    syncKey = ((HistoryItem) dialog.presenter.historyItem).syncKey;
                    selection = "SyncKey = ?";
                    values.put("Quantity", ((QuantityInput) dialog.presenter.quantityInput).value);
                    values.put("UpdateTimestamp", TimeSync.getTime());
                    values.put("UpdateUserId", dialog.activityCallback.userId);
                    values.put("DbVersion", DatabaseHelper.getDbVersion());
                    values.put("SyncState", 1);
                    contentResolver.update(uri, values, selection, new String[]{syncKey});
                    break;
                // Any other edit type writes nothing, yet the code below still syncs, reloads and
                // dismisses.
                default:
                    break;
            }

        }

        // With no attached activity the sync and reload are skipped, but the dialog is still
        // dismissed.
        DettagliLavoroActivity activity = (DettagliLavoroActivity) dialog.getActivity();
        if (activity != null) {
            (new MainSync()).syncNow();
            activity.reload(true);
        }

        dialog.dismiss();
    }

    /**
     * Reads the new value from the input that matches the attribute's type and compares it with
     * the current value. Only when they differ does it insert the value, sync and reload the
     * details activity.
     */
    private final void saveAttributeValue(View view) {
        EditAttributeDialog dialog = (EditAttributeDialog) this.target;
        int unsetId = EditAttributeDialog.UNSET_ID;
        // A null current value becomes the empty string, so an unset datetime (new value "")
        // compares equal to a null old value and nothing is written.
        String value = dialog.attribute.currentValue != null ? dialog.attribute.currentValue : "";

        String newValue;
        switch (dialog.attribute.type) {
            case DATETIME:
                // Datetime values are stored as the decimal string of the selected epoch millis,
                // or as the empty string when none is selected.
                newValue = dialog.selectedMillis == null ? "" : dialog.selectedMillis.toString();
                break;
            case TEXTAREA:
                newValue = dialog.textArea.getText().toString().trim();
                // A required field that is blank after trimming gets an error and the method
                // returns, keeping the dialog open.
                if (dialog.attribute.required && newValue.isEmpty()) {
                    dialog.textArea.setError(dialog.getString(R.string.required_field));
                    return;
                }
                break;
            case CHECKBOX:
                newValue = dialog.checkBox.isChecked() ? "true" : "false";
                // Both sides of a checkbox comparison are reduced to "true" or "false". For
                // example, an old value " TRUE " becomes "true", and any other text, such as "1",
                // becomes "false".
                value = value.trim().toLowerCase();
                value = value.equals("true") ? "true" : "false";
                break;
            case TEXTBOX:
                newValue = dialog.textBox.getText().toString().trim();
                if (dialog.attribute.required && newValue.isEmpty()) {
                    dialog.textBox.setError(dialog.getString(R.string.required_field));
                    return;
                }
                break;
            // Attribute types without a branch are closed without saving.
            default:
                dialog.dismiss();
                return;
        }

        String finalNewValue = newValue;
        // An unchanged value skips the write, the sync and the reload, and only dismisses.
        if (!newValue.equals(value)) {
            ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
            // The new value is sent as an insert to the attribute values URI with the query
            // parameter replace=true added by appendQueryParameter.
            Uri valuesUri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.ATTRIBUTE_VALUES.getUri(), "replace", "true");

            synchronized (DatabaseHelper.LOCK) {
                ContentValues valuesForCreate = new ContentValues();
                valuesForCreate.put("AttributeId", dialog.attribute.id);
                valuesForCreate.put("ReferenceTableRowId", dialog.attribute.referenceRowId);
                valuesForCreate.put("Value", finalNewValue);
                valuesForCreate.put("Timestamp", TimeSync.getTime());
                // The updating user comes from the fragment arguments. Bundle.getInt returns 0
                // when the "userId" key is absent.
                valuesForCreate.put("UpdatedUserId", dialog.getArguments().getInt("userId"));
                valuesForCreate.put("DbVersion", DatabaseHelper.getDbVersion());
                contentResolver.insert(valuesUri, valuesForCreate);
            }

            DettagliLavoroActivity dettagliLavoroActivity = (DettagliLavoroActivity) dialog.getActivity();
            if (dettagliLavoroActivity != null) {
                (new MainSync()).syncNow();
                dettagliLavoroActivity.reload(true);
            }
        }

        dialog.dismiss();
    }

    /**
     * Makes the tapped expertise area the user's selected area, or clears the selection, then
     * refreshes the PIN prompt and closes the dialog. The whole comparison and write run under
     * DatabaseHelper.lock.
     */
    private final void selectExpertiseArea(View view) {
        // The tag may be null. A null tag is treated as id -1 in the comparison below and always
        // leads to the delete branch.
        ExpertiseAreaTag expertiseAreaTag = (ExpertiseAreaTag) view.getTag();
        ExpertiseAreaDialogFragment dialog = ((ExpertiseAreaAdapter) this.target).dialog;
        synchronized (DatabaseHelper.lock) {
            FormState2 state = dialog.pinSession.session.state.expertiseAreaSelection;
            ExpertiseAreaTag expertiseAreaTagSelected;
            if (state.hasSelection) {
                expertiseAreaTagSelected = (ExpertiseAreaTag) state.selected;
            } else {
                expertiseAreaTagSelected = null;
            }

            int selectedId;
            if (expertiseAreaTagSelected != null) {
                selectedId = expertiseAreaTagSelected.id;
            } else {
                // -1 marks "no current selection" and is compared against the tapped area's id,
                // which is also -1 when the tag is null.
                selectedId = -1;
            }

            // Nothing to do when the same area is picked again
            if (selectedId != (expertiseAreaTag != null ? expertiseAreaTag.id : -1)) {
                ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
                Uri uri = IridayProvider.UriTarget.USER_EXPERTISE_AREA_SELECTED.getUri();
                // Inserts when the tapped area is in the allowed set, or when nothing is selected
                // yet. Any other case, including a null tag, deletes the user's selection rows
                // instead.
                if (expertiseAreaTag != null && (((HashSet) dialog.pinSession.session.state.expertiseAreaSelection.allowedIds).contains(expertiseAreaTag.id) || selectedId == -1)) {
                    // Without a session user id, nothing is inserted and no change is notified,
                    // but the prompt is still refreshed and the dialog dismissed.
                    if (dialog.pinSession.session.getUserId() != null) {
                        ContentValues values = new ContentValues();
                        values.put("UserId", dialog.pinSession.session.getUserId());
                        values.put("ExpertiseAreaId", Integer.valueOf(expertiseAreaTag.id));
                        contentResolver.insert(uri, values);
                        dialog.pinSession.session.notifySelectionChanged();
                    }
                } else {
                    // The user id is concatenated into the where clause rather than passed as a
                    // selection argument.
                    contentResolver.delete(uri, "UserId = " + dialog.pinSession.session.getUserId(), null);
                    // When exactly one area is allowed, the selected object is kept and only
                    // hasSelection is cleared. With zero or several allowed areas, the selected
                    // object is also set to null.
                    if (((HashSet) dialog.pinSession.session.state.expertiseAreaSelection.allowedIds).size() != 1) {
                        dialog.pinSession.session.state.expertiseAreaSelection.selected = null;
                    }

                    dialog.pinSession.session.state.expertiseAreaSelection.hasSelection = false;
                }

                // Refreshes the fragment in R.id.container only when its tag is
                // "PinPromptFragment". This assumes the container holds a fragment, because getTag
                // is called on the result without a null check.
                if (dialog.getActivity() != null) {
                    Fragment fragment = ((PinActivity) dialog.getActivity()).getFragmentManager()
                            .findFragmentById(R.id.container);
                    if ("PinPromptFragment".equals(fragment.getTag())) {
                        ((PinPromptFragment) fragment).refresh();
                    }
                }
            }
        }

        dialog.dismiss();
    }

    /**
     * Saves a maintenance session and its per-item reports for a machine or an equipment serial
     * number. It compares the edited form against the original and batches only the inserts,
     * updates and deletes that differ. If anything was written, it reloads, syncs and dismisses.
     */
    private final void saveMaintenance(View view) {
        MaintenanceRecordDialog dialog = (MaintenanceRecordDialog) this.target;
        int noValue = MaintenanceRecordDialog.NO_VALUE;
        // When validateInput fails, the method does nothing further and the dialog stays open.
        if (dialog.validateInput()) {
            SparseStateHolder formState = dialog.formData;
            ItemType itemType = dialog.maintenanceItemType;
            Integer userId = dialog.activityState.getUserId();
            int userIdValue = userId;
            // The form's enabled flag decides between editing an existing session, which is keyed
            // by the source syncKey, and creating a new one with a new SyncKey.
            boolean isEditOperation = dialog.formData.enabled;
            formState.getClass();
            Uri rowsUri;
            Uri reportsUri;
            // The item type picks both the session table URI and the report table URI. Types other
            // than MACHINE and EQUIPMENT are reported and nothing is saved.
            switch (itemType) {
                case MACHINE:
                    rowsUri = IridayProvider.UriTarget.MAINTENANCE_MACHINE_SESSIONS.getUri();
                    reportsUri = IridayProvider.UriTarget.MAINTENANCE_MACHINE_REPORTS.getUri();
                    break;
                case EQUIPMENT:
                    rowsUri = IridayProvider.UriTarget.MAINTENANCE_SERIAL_NUMBER_SESSIONS.getUri();
                    reportsUri = IridayProvider.UriTarget.MAINTENANCE_SERIAL_NUMBER_REPORTS.getUri();
                    break;
                default:
                    ErrorLogger.reportUnsupported(itemType, " non supportato", "MaintenanceItemType ");
                    return;
            }

            SaveResult saveResult;
            // The labelled block lets a parse failure deep inside jump out with a failed
            // SaveResult. Leaving the block also releases the lock, and since the batch is applied
            // only at the end of the block, nothing is written on such a failure.
            label113:
            {
                // A processed quantity that is present but invalid fails the save before the lock
                // is taken.
                if (formState.firstList.processedQuantity != null && !formState.firstList.processedQuantity.isValid()) {
                    saveResult = new SaveResult(false, false);
                } else {
                    synchronized (DatabaseHelper.LOCK) {
                        ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
                        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
                        ContentValues values = new ContentValues();
                        long dbVersion = DatabaseHelper.getDbVersion();
                        long timestamp = TimeSync.getTime();
                        ChangeType sessionChange = ChangeType.NONE;
                        String sessionRelId;
                        if (isEditOperation) {
                            sessionRelId = (String) formState.sourceData.syncKey;
                            // An edited session is updated only when the two form snapshots
                            // differ. Otherwise only the report changes below are batched.
                            sessionChange = !formState.firstList.equals(formState.secondList) ? ChangeType.UPDATE : sessionChange;
                        } else {
                            sessionChange = ChangeType.INSERT;
                            sessionRelId = AppSettings.newSyncKey();
                            values.put("SyncKey", sessionRelId);
                            switch (itemType) {
                                case MACHINE:
                                    // For a new session, maxSize is written as the machine or
                                    // serial number id that the session belongs to.
                                    values.put("MachineId", formState.maxSize);
                                    break;
                                case EQUIPMENT:
                                    values.put("SerialNumberId", formState.maxSize);
                                    break;
                                default:
                                    throw new RuntimeException("MaintenanceItemType " + itemType + " non supportato");
                            }

                            values.put("UserId", userId);
                            values.put("Timestamp", timestamp);
                        }

                        if (sessionChange != ChangeType.NONE) {
                            Double timeWorked = null;
                            if (!StringUtils.isNullOrEmpty(formState.firstList.timeWorked)) {
                                try {
                                    // A blank TimeWorked is stored as null. A number such as "1.5"
                                    // is stored as 1.5, while text such as "abc" makes the whole
                                    // save fail with nothing written.
                                    timeWorked = Double.parseDouble(formState.firstList.timeWorked);
                                } catch (NumberFormatException ex) {
                                    saveResult = new SaveResult(false, false);
                                    break label113;
                                }
                            }

                            values.put("TimeWorked", timeWorked);
                            // An absent processed quantity is left out of an insert but explicitly
                            // nulled on an update, so editing can clear a previously stored value.
                            if (formState.firstList.processedQuantity == null || !formState.firstList.processedQuantity.hasValue()) {
                                if (sessionChange == ChangeType.UPDATE) {
                                    values.putNull("ProcessedQuantity");
                                }
                            } else {
                                values.put("ProcessedQuantity", formState.firstList.processedQuantity.scaledValue);
                            }

                            values.put("DbVersion", dbVersion);
                            values.put("SyncState", 1);
                            if (sessionChange == ChangeType.INSERT) {
                                batch.add(ContentProviderOperation.newInsert(rowsUri).withValues(values).build());
                            } else {
                                String whereClause;
                                switch (itemType) {
                                    case MACHINE:
                                        whereClause = "SyncKey = ?";
                                        break;
                                    case EQUIPMENT:
                                        whereClause = "SyncKey = ?";
                                        break;
                                    default:
                                        throw new RuntimeException("MaintenanceItemType " + itemType + " non supportato");
                                }

                                batch.add(ContentProviderOperation.newUpdate(rowsUri).withValues(values).withSelection(whereClause, new String[]{sessionRelId}).build());
                            }
                        }

                        // Walks the current reports by object id. In edit mode each is paired with
                        // the original report under the same id, and a new session has no
                        // originals.
                        for (int i = 0; i < formState.secondaryFlags.size(); ++i) {
                            int objectId = formState.secondaryFlags.keyAt(i);
                            MaintenanceReport currentReport = (MaintenanceReport) formState.secondaryFlags.valueAt(i);
                            MaintenanceReport originalReport;
                            if (isEditOperation) {
                                originalReport = (MaintenanceReport) formState.primaryFlags.get(objectId);
                            } else {
                                originalReport = null;
                            }

                            // Notes are trimmed and empty notes become null before the comparison,
                            // so whitespace-only edits count as no note.
                            if (currentReport.notes != null) {
                                currentReport.notes = currentReport.notes.trim();
                                if (currentReport.notes.length() == 0) {
                                    currentReport.notes = null;
                                }
                            }

                            ChangeType reportChange = ChangeType.NONE;
                            // Only selected reports are written: an insert when there is no
                            // original, an update when the report differs from its original, and
                            // nothing when they are equal.
                            if (currentReport.selected) {
                                if (originalReport == null) {
                                    reportChange = ChangeType.INSERT;
                                } else if (!currentReport.equals(originalReport)) {
                                    reportChange = ChangeType.UPDATE;
                                }
                            }

                            if (reportChange != ChangeType.NONE) {
                                ContentValues reportValues = new ContentValues();
                                if (reportChange == ChangeType.INSERT) {
                                    reportValues.put("SyncKey", AppSettings.newSyncKey());
                                    switch (itemType) {
                                        case MACHINE:
                                            reportValues.put("MaintenanceMachineSessionSyncKey", sessionRelId);
                                            reportValues.put("MaintenanceForMachineId", objectId);
                                            break;
                                        case EQUIPMENT:
                                            reportValues.put("MaintenanceSerialNumberSessionSyncKey", sessionRelId);
                                            reportValues.put("MaintenanceForSerialNumberId", objectId);
                                            break;
                                        default:
                                            throw new RuntimeException("MaintenanceItemType " + itemType + " non supportato");
                                    }
                                }

                                reportValues.put("IsExtraordinary", currentReport.extraordinary);
                                // On insert, hours and notes are added only when present. On
                                // update they are always put, so a cleared field is stored as
                                // null.
                                if (currentReport.hoursText != null || reportChange == ChangeType.UPDATE) {
                                    Double value = null;
                                    if (!StringUtils.isNullOrEmpty(currentReport.hoursText)) {
                                        try {
                                            value = Double.parseDouble(currentReport.hoursText);
                                        } catch (NumberFormatException ex) {
                                            saveResult = new SaveResult(false, false);
                                            break label113;
                                        }
                                    }

                                    reportValues.put("MaintenanceHours", value);
                                }

                                if (currentReport.notes != null || reportChange == ChangeType.UPDATE) {
                                    reportValues.put("Notes", currentReport.notes);
                                }

                                reportValues.put("DbVersion", dbVersion);
                                reportValues.put("SyncState", 1);
                                if (reportChange == ChangeType.INSERT) {
                                    batch.add(ContentProviderOperation.newInsert(reportsUri).withValues(reportValues).build());
                                } else {
                                    String whereClause;
                                    switch (itemType) {
                                        case MACHINE:
                                            // An update is matched on the session SyncKey, which
                                            // is bound as an argument, and the object id, which is
                                            // concatenated. This way it hits only this session's
                                            // report for that machine.
                                            whereClause = "MaintenanceMachineSessionSyncKey = ? AND MaintenanceForMachineId = " + objectId;
                                            break;
                                        case EQUIPMENT:
                                            whereClause = "MaintenanceSerialNumberSessionSyncKey = ? AND MaintenanceForSerialNumberId = " + objectId;
                                            break;
                                        default:
                                            throw new RuntimeException("MaintenanceItemType " + itemType + " non supportato");
                                    }

                                    batch.add(ContentProviderOperation.newUpdate(reportsUri).withValues(reportValues).withSelection(whereClause, new String[]{sessionRelId}).build());
                                }
                            }
                        }

                        // Reports no longer selected are deleted and the deletion is recorded
                        if (isEditOperation) {
                            for (int i = 0; i < formState.primaryFlags.size(); ++i) {
                                int objectId = formState.primaryFlags.keyAt(i);
                                MaintenanceReport currentReport = (MaintenanceReport) formState.primaryFlags.valueAt(i);
                                MaintenanceReport newReport = (MaintenanceReport) formState.secondaryFlags.get(objectId);
                                if (newReport == null || !newReport.selected) {
                                    String whereClause;
                                    String tableName;
                                    switch (itemType) {
                                        case MACHINE:
                                            whereClause = "MaintenanceMachineSessionSyncKey = ? AND MaintenanceForMachineId = " + objectId;
                                            tableName = "tMaintenanceMachineReports";
                                            break;
                                        case EQUIPMENT:
                                            // For each original report that is now missing or
                                            // deselected, the batch gets a delete plus the
                                            // operation from DbUtils.buildDeletedInsertOperation,
                                            // built from the table name, the report's rowId, the
                                            // user, the version and the timestamp.
                                            whereClause = "MaintenanceSerialNumberSessionSyncKey = ? AND MaintenanceForSerialNumberId = " + objectId;
                                            tableName = "tMaintenanceSerialNumberReports";
                                            break;
                                        default:
                                            throw new RuntimeException("MaintenanceItemType " + itemType + " non supportato");
                                    }

                                    batch.add(ContentProviderOperation.newDelete(reportsUri).withSelection(whereClause, new String[]{sessionRelId}).build());
                                    batch.add(DbUtils.buildDeletedInsertOperation(tableName, currentReport.rowId, userIdValue, dbVersion, timestamp));
                                }
                            }
                        }

                        // An empty batch skips applyBatch. A batch failure is logged and rethrown
                        // as a RuntimeException, so the dialog is neither dismissed nor refreshed.
                        if (!batch.isEmpty()) {
                            try {
                                contentResolver.applyBatch("it.mimedex.iriday.mes.contentprovider", batch);
                            } catch (RemoteException | OperationApplicationException e) {
                                ErrorLogger.saveException(e, true);
                                throw new RuntimeException("applyBatch error");
                            }
                        }

                        // changed is true exactly when at least one operation was queued. For
                        // example, when editing originals 7 and 9 into 7 (unchanged), 9
                        // (deselected) and 12 (new), the batch holds an insert, a delete and a
                        // deleted-record insert, so changed is true.
                        saveResult = new SaveResult(true, !batch.isEmpty());
                    }
                }
            }

            boolean success = saveResult.success;
            // A successful save that wrote something clears the editing item, reloads, syncs and
            // dismisses. A failure calls validateInput again, and a save with no changes only
            // shows a toast and leaves the dialog open.
            if (success && saveResult.changed) {
                dialog.activityState.editingItem = null;
                MaintenancesActivity activity = (MaintenancesActivity) dialog.getActivity();
                if (activity != null) {
                    activity.reload(true);
                    (new MainSync()).syncNow();
                }

                dialog.dismiss();
            } else if (!success) {
                dialog.validateInput();
            } else {
                int toastFlag = UiUtils.DEFAULT_INT;
                UiUtils.showToast(MyApplication.appContext.getString(R.string.no_changes_to_register));
            }
        }
    }

    /**
     * Records one quality control entry with its quantity and notes, plus one value row per
     * enabled control, all in a single batch. It then syncs, notifies the dialog and closes it.
     */
    private final void saveQualityControl(View view) {
        ((QualityDialogFragment) this.target).commitPendingInput();

        QualityDialogFragment dialog = (QualityDialogFragment) this.target;
        // A quantity error stops the save. The save button helper is reset and a popup shows the
        // quantity message.
        if (((QuantityState) dialog.formModel.quantityState).error != null) {
            dialog.itemList.i0(0);
            dialog.saveButtonHelper.reset();
            PopupMessage popup = dialog.dialogTitleHelper;
            popup.getClass();
            popup.show(MyApplication.appContext.getString(R.string.quality_control_error_message_quantity_not_valid), null);
            return;
        }

        ArrayList qualityControlItems = new ArrayList<>();
        ArrayList items = (ArrayList) dialog.formModel.items;
        int itemCount = items.size();

        Integer errorMessageId = null;
        boolean enabledItemsFound = false;
        int itemIndex = 0;

        while (itemIndex < itemCount) {
            RecordItem itemsGroupElement = (RecordItem) items.get(itemIndex);
            itemIndex++;
            // Only CONTROL items that are enabled take part. Their notes are trimmed in place, so
            // the trimmed text is also what stays in the form state.
            if (itemsGroupElement.type == RecordItemType.CONTROL) {
                ControlState pageElement = (ControlState) ((SparseArray) dialog.formModel.itemStates).get(itemsGroupElement.control.id);
                if (pageElement.enabled) {
                    enabledItemsFound = true;

                    String note = pageElement.note;
                    if (note != null) {
                        note = note.trim();
                        pageElement.note = note;
                    }

                    // Only the first missing required note sets the error. After that, no more
                    // values are collected, but the loop still trims the remaining notes.
                    if (itemsGroupElement.control.noteRequired && StringUtils.isNullOrEmpty(note) && errorMessageId == null) {
                        if (TextUtils.isEmpty(pageElement.note)) {
                            errorMessageId = R.string.quality_control_error_message_note_required_empty;
                        }
                    }

                    if (errorMessageId == null) {
                        ControlValue nuovoItem = new ControlValue();
                        nuovoItem.articleStageId = itemsGroupElement.control.articleStageId;
                        boolean valid = pageElement.valid;
                        // Validity is stored twice, as Value 1.0 or 0.0 and as the IsValid flag.
                        nuovoItem.value = valid ? 1.0D : 0.0D;
                        nuovoItem.valid = valid;
                        nuovoItem.note = StringUtils.nullIfEmpty(pageElement.note);
                        qualityControlItems.add(nuovoItem);
                    }
                }
            }
        }

        // When no control is enabled, this message replaces any earlier one.
        if (!enabledItemsFound) {
            errorMessageId = R.string.quality_control_error_message_no_enabled;
        }

        // On any error the popup shows it and the save button is reset, so the user can correct
        // the form and tap again.
        if (errorMessageId != null) {
            PopupMessage popup = dialog.dialogTitleHelper;
            int messageId = errorMessageId;
            popup.getClass();
            popup.show(MyApplication.appContext.getString(messageId), null);
            dialog.saveButtonHelper.reset();
            return;
        }

        LavoriActivity activity = (LavoriActivity) dialog.getActivity();
        int userId = dialog.userId;
        Long quantity = ((QuantityState) dialog.formModel.quantityState).quantity;
        // getClass throws NullPointerException if no quantity was parsed. The same applies to the
        // activity below, before any database work begins.
        quantity.getClass();

        String note = StringUtils.nullIfEmpty((String) dialog.formModel.note);
        String note2 = StringUtils.nullIfEmpty((String) dialog.formModel.note2);

        activity.getClass();
        int eventFlag = EventStatics.DEFAULT;
        ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        synchronized (DatabaseHelper.LOCK) {
            ContentValues values = new ContentValues();
            long dbVersion = DatabaseHelper.getDbVersion();
            long timestamp = TimeSync.getTime();
            // The key generated here is both the record's SyncKey and the
            // QualityControlRecordSyncKey of every value row, which links the values to the
            // record.
            String newSyncKey = AppSettings.newSyncKey();

            values.put("SyncKey", newSyncKey);
            values.put("Quantity", quantity);
            values.put("Note", note);
            values.put("Note2", note2);
            values.put("Timestamp", timestamp);
            values.put("UserId", userId);
            values.put("DbVersion", dbVersion);
            values.put("SyncState", 1);
            operations.add(ContentProviderOperation.newInsert(IridayProvider.UriTarget.QUALITY_CONTROL_RECORDS.getUri()).withValues(values).build());

            int count = qualityControlItems.size();
            for (int i = 0; i < count; i++) {
                ControlValue item = (ControlValue) qualityControlItems.get(i);
                // The ContentValues is cleared for each value row, so no column from the record or
                // from a previous value carries over.
                values.clear();

                values.put("SyncKey", AppSettings.newSyncKey());
                values.put("QualityControlRecordSyncKey", newSyncKey);
                values.put("QualityControlForArticleStageId", item.articleStageId);
                values.put("Value", item.value);
                values.put("IsValid", item.valid);
                values.put("Note", item.note);
                values.put("DbVersion", dbVersion);
                values.put("SyncState", 1);
                operations.add(ContentProviderOperation.newInsert(IridayProvider.UriTarget.QUALITY_CONTROL_VALUES.getUri()).withValues(values).build());
            }

            try {
                // A batch failure is logged and rethrown, so the sync, onSaved and dismiss calls
                // below run only after a successful write.
                contentResolver.applyBatch("it.mimedex.iriday.mes.contentprovider", operations);
            } catch (RemoteException | OperationApplicationException ex) {
                ErrorLogger.saveException(ex, true);
                throw new RuntimeException("applyBatch error");
            }
        }

        (new MainSync()).syncNow();
        // onSaved is called before dismiss, while the fragment is still attached.
        dialog.onSaved();
        dialog.dismiss();
    }


    /**
     * Dispatches on action. Save-style cases delegate to the private methods above, and the rest
     * handle small selection, close and navigation steps inline.
     */
    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ((ProgressToast) this.target).close();
                break;
            case 1: {
                // The clicked view is compared with three view fields in turn. For the first match
                // whose paired field is non-null, Message.obtain builds a message that is then
                // sent. A second message with code 1 is always sent afterwards, whether or not a
                // match was found.
                z2 controller = (z2) this.target;
                Message message = null;
                if (view == controller.i && controller.k != null) {
                    message = Message.obtain(controller.k);
                } else if (view == controller.l && controller.n != null) {
                    message = Message.obtain(controller.n);
                } else if (view == controller.o && controller.q != null) {
                    message = Message.obtain(controller.q);
                }

                if (message != null) {
                    message.sendToTarget();
                }

                controller.F.obtainMessage(1, controller.b).sendToTarget();
                break;
            }
            case 2:
                saveRejectedQuantities(view);
                break;
            case 3:
                updateQuantity(view);
                break;
            case 4: {
                // The tapped row's tag is stored as the activity's selected history item before
                // the edit dialog is shown with an empty argument Bundle under the tag
                // "StoriaEditDF".
                HistoryItem quantity = (HistoryItem) view.getTag();
                DettagliLavoroActivity dettagliLavoroActivity = ((HistoryAdapter) this.target).activity;
                dettagliLavoroActivity.detailState.selectedHistoryItem = quantity;
                StoriaEditDialogFragment editDialog = new StoriaEditDialogFragment();
                editDialog.setArguments(new Bundle());
                editDialog.show(dettagliLavoroActivity.getFragmentManager(), "StoriaEditDF");
                break;
            }
            case 5:
                saveAttributeValue(view);
                break;
            case 6:
                selectExpertiseArea(view);
                break;
            case 7: {
                // Clears the view model's editing item and opens the maintenance record dialog for
                // the fragment's item. When the fragment has no activity, nothing happens.
                MaintenanceHistoryFragment fragment = (MaintenanceHistoryFragment) ((MaintenanceAdapter) this.target).owner;
                MaintenancesActivity activity = (MaintenancesActivity) fragment.getActivity();
                if (activity != null) {
                    fragment.viewModel.editingItem = null;
                    ItemType maintenanceType = fragment.maintenanceType;
                    MaintenanceRecordDialog.show(
                            activity,
                            maintenanceType,
                            fragment.item.id,
                            (String) fragment.item.description,
                            false);
                }
                break;
            }
            case 8:
                saveMaintenance(view);
                break;
            case 9: {
                bm0 calendar = (bm0) this.target;
                // Swaps the two enum values: YEAR leads to a call with DAY and DAY leads to a call
                // with YEAR. Any other value does nothing.
                bm0.a selector = calendar.X;
                bm0.a yearSelector = bm0.a.YEAR;
                if (selector == yearSelector) {
                    calendar.I(bm0.a.DAY);
                } else if (selector == bm0.a.DAY) {
                    calendar.I(yearSelector);
                }
                break;
            }
            case 10: {
                PasswordEntryDialogFragment passwordDialog = (PasswordEntryDialogFragment) this.target;
                String password = passwordDialog.passwordInput.getText().toString();
                String logTag = StringUtils.TAG;
                String hash;
                try {
                    // The password is hashed with SHA1 over its UTF-8 bytes and compared with the
                    // hex hash stored in the arguments under "passwordSha1Hash".
                    MessageDigest digest = MessageDigest.getInstance("SHA1");
                    digest.update(password.getBytes("UTF-8"));
                    byte[] bytes = digest.digest();
                    hash = "";
                    // Hex string, two digits per byte
                    for (int i = 0; i < bytes.length; i++) {
                        // Adding 256 forces three hex digits, and substring drops the leading 1.
                        // For example, byte 0x0A gives 266, which is "10a" and becomes "0a", and
                        // byte -1 gives 255+256=511, which is "1ff" and becomes "ff".
                        hash = hash.concat(Integer.toString((bytes[i] & 0xff) + 256, 16).substring(1));
                    }
                } catch (Exception e) {
                    Log.e(StringUtils.TAG, "getSha1Checksum", e);
                    // A digest or encoding failure leaves hash null, and the code below treats
                    // that the same as a wrong password.
                    hash = null;
                }

                // On a match the dialog closes, the settings idle timer restarts and the advanced
                // settings fragment replaces R.id.container. Otherwise the input shows the
                // wrong-password error and the dialog stays.
                if (hash != null && hash.equals(passwordDialog.getArguments().getString("passwordSha1Hash"))) {
                    passwordDialog.dismiss();
                    LocalSettingsActivity settingsActivity = passwordDialog.settingsActivity;
                    passwordDialog.getArguments().getInt("requestCode");
                    settingsActivity.restartIdleTimer();
                    z30 fragmentManager = ((l30) settingsActivity.q.b).w;
                    ya transaction = new ya(fragmentManager);
                    transaction.g(R.id.container, new AdvancedSettingsFragment(), "LocalSettingsAdvancedFragment");
                    if (transaction.h) {
                        transaction.g = true;
                        transaction.i = null;
                        transaction.d(false);
                    } else {
                        e6.d("This FragmentTransaction is not allowed to be added to the back stack.");
                    }
                } else {
                    passwordDialog.passwordInput.setError(passwordDialog.getString(R.string.password_entry_dialog_fragment_wrong_password));
                }
                break;
            }
            case 11: {
                ArticleElement articleAdapterElement = (ArticleElement) view.getTag();
                PickingListDialog pickingListDialog = (PickingListDialog) ((ListItemAdapter) this.target).owner;
                // The selected article is stored on the dialog before onArticleSelected runs.
                pickingListDialog.selectedArticle = articleAdapterElement;
                pickingListDialog.onArticleSelected();
                break;
            }
            case 12:
                ((PinNotValidDialogFragment) this.target).dismiss();
                break;
            case 13:
                ((PopupMessage) this.target).hide(true);
                break;
            case 14:
                ((Preference) this.target).s(view);
                break;
            case 15: {
                PrintFieldHolder fieldHolder = (PrintFieldHolder) this.target;
                EditText editText = fieldHolder.editText;
                // The field is emptied, its error cleared and focus requested. Barcode fields hide
                // the soft keyboard and every other field type shows it.
                editText.setText("");
                editText.setError(null);
                editText.requestFocus();
                if (fieldHolder.fieldType == PrintFieldType.ID_BARCODE) {
                    UiUtils.hideKeyboard(editText);
                } else {
                    UiUtils.showKeyboard(editText);
                }
                break;
            }
            case 16:
                saveQualityControl(view);
                break;
            case 17:
                ((DialogLauncher) this.target).searchField.setText("");
                break;
            case 18: {
                SelectionItemHolder itemHolder = (SelectionItemHolder) this.target;
                // The row's tag is passed to the listener first, and the dialog is dismissed only
                // afterwards.
                itemHolder.listener.onItemSelected(view.getTag());
                itemHolder.dialog.dismiss();
                break;
            }
            case 19: {
                SelectEquipmentDialog selectEquipmentDialog = (SelectEquipmentDialog) this.target;
                int noValue = SelectEquipmentDialog.NO_VALUE;
                // Confirms the current equipment selection as it stands.
                selectEquipmentDialog.confirmSelection();
                break;
            }
            case 20: {
                Integer selectedEquipmentTag = (Integer) view.getTag();
                // getClass throws NullPointerException when the row has no Integer tag.
                selectedEquipmentTag.getClass();

                EquipmentRowHolder rowHolder = (EquipmentRowHolder) this.target;
                SelectEquipmentDialog dialog = rowHolder.dialog;
                ConstraintLayoutHelper selection = rowHolder.selection;

                // Toggle the item, without going past the allowed count
                if (((HashSet) selection.secondary).contains(selectedEquipmentTag)) {
                    ((HashSet) selection.secondary).remove(selectedEquipmentTag);
                } else if (((HashSet) selection.secondary).size() < ((SelectionConfig) selection.primary).maxCount) {
                    ((HashSet) selection.secondary).add(selectedEquipmentTag);
                }

                // In multiple mode the row, the count text and the list are refreshed, and OK is
                // enabled only when exactly maxCount ids are chosen. In single mode a tap confirms
                // immediately.
                if (selection.isMultiple()) {
                    rowHolder.updateRow();
                    int noValue = SelectEquipmentDialog.NO_VALUE;
                    dialog.selectedCountText.setText(Integer.toString(((HashSet) dialog.selectionState.secondary).size()));
                    dialog.refresh();
                    ConstraintLayoutHelper selectionState = dialog.selectionState;
                    boolean complete;
                    if (selectionState != null && ((SelectionConfig) selectionState.primary).maxCount == ((HashSet) selectionState.secondary).size()) {
                        complete = true;
                    } else {
                        complete = false;
                    }

                    dialog.okButton.setEnabled(complete);
                } else {
                    int noValue = SelectEquipmentDialog.NO_VALUE;
                    dialog.confirmSelection();
                }
                break;
            }
            case 21: {
                SelectDateTimeUnsupervisedDialog selectDateTimeUnsupervisedDialog = (SelectDateTimeUnsupervisedDialog) this.target;
                int initialValue = SelectDateTimeUnsupervisedDialog.INITIAL_VALUE;
                // The chosen time must not be later than TimeSync's current time nor earlier than
                // startTimestamp. Otherwise an error is shown and the dialog stays.
                if (selectDateTimeUnsupervisedDialog.calendar.getTimeInMillis() > TimeSync.getTime()) {
                    selectDateTimeUnsupervisedDialog.showError(selectDateTimeUnsupervisedDialog.getString(R.string.seleziona_data_ora_non_presidiata_dialog_error_timestamp_future));
                } else if (selectDateTimeUnsupervisedDialog.calendar.getTimeInMillis() < selectDateTimeUnsupervisedDialog.startTimestamp) {
                    selectDateTimeUnsupervisedDialog.showError(selectDateTimeUnsupervisedDialog.getString(R.string.seleziona_data_ora_non_presidiata_dialog_error_timestamp_prec));
                } else {
                    ActionQueueHandler actionQueueHandler = selectDateTimeUnsupervisedDialog.lavoriState.actionQueue;
                    LavoriActivity lavoriActivity = (LavoriActivity) selectDateTimeUnsupervisedDialog.getActivity();
                    // The chosen time is stored on the current queue item before processNext runs,
                    // so the next queued step receives it.
                    actionQueueHandler.currentItem.unsupervisedTimestamp = selectDateTimeUnsupervisedDialog.calendar.getTimeInMillis();
                    actionQueueHandler.processNext(lavoriActivity);
                    selectDateTimeUnsupervisedDialog.dismiss();
                }
                break;
            }
            case 22: {
                DeferredPopup deferredPopup = (DeferredPopup) this.target;
                int noValue = DeferredPopup.NO_VALUE;
                HeadlessTimerFragment headlessTimerFragment = deferredPopup.timerFragment;
                if (headlessTimerFragment != null) {
                    // The refresh is scheduled before validation, so it happens even when the
                    // input is invalid.
                    headlessTimerFragment.scheduleRefresh();
                }
                UiUtils.hideKeyboard(deferredPopup.reasonInput);
                if (!deferredPopup.validate()) {
                    deferredPopup.showError();
                } else {
                    // An empty or null note is stored as null. The selected reason id and the note
                    // go on the current queue item, and then the queue continues.
                    String note = !StringUtils.isNullOrEmpty((String) deferredPopup.selection.note) ? (String) deferredPopup.selection.note : null;
                    ActionQueueHandler actionQueueHandler = deferredPopup.timerFragment.actionQueue;
                    LavoriActivity lavoriActivity = (LavoriActivity) deferredPopup.getActivity();
                    int reasonId = ((ConfigEntry) deferredPopup.selection.selectedReason).id;
                    actionQueueHandler.currentItem.reasonId = reasonId;
                    actionQueueHandler.currentItem.reasonNote = note;
                    actionQueueHandler.processNext(lavoriActivity);
                    deferredPopup.dismiss();
                }
                break;
            }
            case 23: {
                UiUtils.hideKeyboard(view);
                ReasonRowHolder reasonRow = (ReasonRowHolder) this.target;
                WorkRequestBuilder reasonSelection = reasonRow.reasonSelection;
                ConfigEntry previousReason = (ConfigEntry) reasonSelection.selectedReason;
                // couaReason holds the previous reason id, or null when no reason was selected
                // before.
                Integer couaReason = null;
                if (previousReason != null) {
                    couaReason = previousReason.id;
                }

                reasonSelection.selectedReason = (ConfigEntry) view.getTag();
                // The new tag is always stored, but the row refresh, the timer refresh and the
                // revalidation run only when the reason actually changed. For example, going from
                // previous id 4 to tapped id 4 skips them.
                if (couaReason == null || couaReason.intValue() != ((ConfigEntry) reasonSelection.selectedReason).id) {
                    reasonRow.refreshSelection();
                    DeferredPopup deferredPopup = reasonRow.popup;
                    HeadlessTimerFragment headlessTimerFragment = deferredPopup.timerFragment;
                    if (headlessTimerFragment != null) {
                        headlessTimerFragment.scheduleRefresh();
                    }
                    deferredPopup.validate();
                }
                break;
            }
            case 24: {
                SelectionState selectionState = (SelectionState) view.getTag();
                TicketTypeSelectionDialogFragment ticketTypeSelectionDialogFragment = ((TicketTypeAdapter) this.target).dialog;
                ((TicketsActivity) ticketTypeSelectionDialogFragment.getActivity()).openTickets(false, (String) null, selectionState.typeId);
                ticketTypeSelectionDialogFragment.dismiss();
                break;
            }
            case 25: {
                TicketsHost ticketsHost = (TicketsHost) ((ListItemAdapter) this.target).owner;
                String searchText = (String) view.getTag();
                ((TicketsActivity) ticketsHost).openTickets(false, searchText, null);
                break;
            }
            case 26: {
                bk1 presenter = ((Toolbar) this.target).N;
                vm expandedItem = presenter != null ? presenter.c : null;
                if (expandedItem != null) {
                    expandedItem.collapseActionView();
                }
                break;
            }
            default: {
                // Records stock usage. After the refresh and validation, a positive amount is
                // drawn from the stock lots in list order, and the full amount is credited as
                // produced quantity to each article stage in the set.
                UseStockDialogFragment useStockDialogFragment = (UseStockDialogFragment) this.target;
                int noValue = UseStockDialogFragment.NO_VALUE;
                HeadlessTimerFragment activityState = useStockDialogFragment.activityState;
                if (activityState != null) {
                    activityState.scheduleRefresh();
                }
                useStockDialogFragment = (UseStockDialogFragment) this.target;
                useStockDialogFragment.validateQuantity();
                // An invalid quantity leaves the dialog open. A valid zero amount writes nothing
                // but still resumes any sequence and dismisses.
                if (useStockDialogFragment.quantityValid) {
                    if (useStockDialogFragment.quantityInput.amount.compareTo(BigDecimal.ZERO) > 0) {
                        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
                        synchronized (DatabaseHelper.LOCK) {
                            long dbVersion = DatabaseHelper.getDbVersion();
                            long timestamp = TimeSync.getTime();
                            BigDecimal remainingQuantity = useStockDialogFragment.quantityInput.amount;
                            ArrayList lots = (ArrayList) useStockDialogFragment.quantityRange.f;
                            int lotCount = lots.size();

                            // Take the quantity from the lots in order until it is used up
                            for (int i = 0; i < lotCount; i++) {
                                StockLot selectedQuantityRangeElement = (StockLot) lots.get(i);
                                // Each lot gives the smaller of what remains and what it has
                                // available. For example, 10 over lots with 4 and 8 available
                                // gives movements of 4 and 6, and the loop stops once nothing
                                // remains.
                                BigDecimal subtractEntry = remainingQuantity.min(selectedQuantityRangeElement.available);
                                ContentValues values = new ContentValues();
                                values.put("ArticleId", useStockDialogFragment.stage.article.articleId);
                                values.put("ProductionArticleId", useStockDialogFragment.stage.article.productionArticleId);
                                values.put("LotId", selectedQuantityRangeElement.lotId);
                                values.put("SourceStoreId", selectedQuantityRangeElement.storeId);
                                values.put("Quantity", DbUtils.toDbValue(subtractEntry));
                                values.put("UnitId", useStockDialogFragment.stage.article.unit.id);
                                values.put("UserId", useStockDialogFragment.activityState.currentUser.getUserId());
                                values.put("SyncKey", AppSettings.newSyncKey());
                                values.put("Timestamp", timestamp);
                                values.put("DbVersion", dbVersion);
                                values.put("SyncState", 1);
                                batch.add(ContentProviderOperation.newInsert(IridayProvider.UriTarget.STORE_MOVEMENTS.getUri()).withValues(values).build());
                                remainingQuantity = remainingQuantity.subtract(subtractEntry);
                                if (remainingQuantity.compareTo(BigDecimal.ZERO) <= 0) {
                                    break;
                                }
                            }

                            for (Integer articleStageId : (HashSet<Integer>) useStockDialogFragment.quantityRange.e) {
                                articleStageId.getClass();
                                ContentValues valuesIncremental = new ContentValues();
                                valuesIncremental.put("SyncKey", AppSettings.newSyncKey());
                                valuesIncremental.put("ArticleStageId", articleStageId);
                                // Each article stage gets the whole entered amount, not a per-lot
                                // share.
                                valuesIncremental.put("Quantity", DbUtils.toDbValue(useStockDialogFragment.quantityInput.amount));
                                valuesIncremental.put("UserId", useStockDialogFragment.activityState.currentUser.getUserId());
                                valuesIncremental.put("Timestamp", timestamp);
                                valuesIncremental.put("SyncState", 1);
                                valuesIncremental.put("DbVersion", dbVersion);
                                batch.add(ContentProviderOperation.newInsert(IridayProvider.UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri()).withValues(valuesIncremental).build());
                            }

                            try {
                                // On a batch failure the error is logged and the method returns
                                // without resuming or dismissing. The finally block still starts a
                                // sync in both outcomes.
                                MyApplication.appContext.getContentResolver().applyBatch("it.mimedex.iriday.mes.contentprovider", batch);
                            } catch (RemoteException | OperationApplicationException e) {
                                ErrorLogger.saveException(e, true);
                                return;
                            } finally {
                                (new MainSync()).syncNow();
                            }
                        }
                    }

                    // Only sequence operations resume the activity's sequence handler, and this
                    // happens before the dialog is dismissed.
                    if (useStockDialogFragment.isSequenceOperation) {
                        useStockDialogFragment.activityState.sequenceHandler.resume((LavoriActivity) useStockDialogFragment.getActivity());
                    }

                    useStockDialogFragment.dismiss();
                }
                break;
            }
        }

    }
}
