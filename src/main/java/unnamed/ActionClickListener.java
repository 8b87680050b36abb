/*
 * Routes clicks from many dialogs, adapters and popups to one listener class, where the byte
 * `action` picks a handler and `host` is cast to the type that handler expects. Most cases only
 * move state between the clicked row's tag, the host and its owning dialog or activity, then open,
 * refresh or dismiss a dialog. Four save paths (story edit, attribute, maintenance record, quality
 * control) write through the app `ContentResolver` while holding `DatabaseHelper.lock`, stamping
 * rows with a fresh `DbVersion`. They then start `MainSync().syncNow()` and tell the activity its
 * data changed. The expertise toggle also writes under the same lock but does not start a sync.
 */
package unnamed;

import it.mimedex.iriday.MainSync;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;


import it.mimedex.iriday.ArticleSearchDialogFragment;
import it.mimedex.iriday.ComponentsRejectedDialogFragment;
import it.mimedex.iriday.DettagliLavoroActivity;
import it.mimedex.iriday.EditAttributeDialogFragment;
import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.ExpertiseAreaDialogFragment;
import it.mimedex.iriday.IridayProvider;
import it.mimedex.iriday.JobHistoryAdapter;
import it.mimedex.iriday.LavoriActivity;
import it.mimedex.iriday.LocalSettingsActivity;
import it.mimedex.iriday.MaintenanceNewRecordDialogFragment;
import it.mimedex.iriday.ItemStateRegistry;
import it.mimedex.iriday.MaintenancesActivity;
import it.mimedex.iriday.MaintenanceHistoryFragment;
import it.mimedex.iriday.MyApplication;
import it.mimedex.iriday.PickingListDialog;
import it.mimedex.iriday.PinActivity;
import it.mimedex.iriday.QualityCheckDialogFragment;
import it.mimedex.iriday.SelectDateTimeDialogFragment;
import it.mimedex.iriday.SelectEquipmentDialog;
import it.mimedex.iriday.SessionFragment;
import it.mimedex.iriday.ShipmentsCheckDocumentFragment;
import it.mimedex.iriday.ShipmentsCheckRecordDialogFragment;
import it.mimedex.iriday.ShipmentsCheckUnitSelectDialog;
import it.mimedex.iriday.DbUtils;
import it.mimedex.iriday.StepDispatcher;
import it.mimedex.iriday.StopCausalDialogFragment;
import it.mimedex.iriday.StoriaEditDialog;
import it.mimedex.iriday.TicketTypeSelectDialogFragment;
import it.mimedex.iriday.TicketsActivity;
import it.mimedex.iriday.mes.R;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Click listener shared by several screens; {@code action} selects the handler applied to {@code host}.
 */
public final class ActionClickListener implements View.OnClickListener {
   /**
    * The object this listener acts on; its runtime type must be the one the chosen action casts it
    * to, and it is fixed for the listener's lifetime.
    */
   public final Object host;
   /**
    * Handler selector, fixed at construction, so one listener instance always runs the same branch
    * of `onClick` on every click.
    */
   public final byte action;

   /**
    * No check pairs `host` with `action` here; a wrong pairing only shows up as a
    * `ClassCastException` on the first click.
    */
   public ActionClickListener(Object host, byte action) {
      this.action = action;
      this.host = host;
   }

   @Override
   public final void onClick(View view) {
      // Each action casts host to a fixed type, so host and action must be paired as below; a
      // mismatch throws ClassCastException. Any value above 28 falls to default, which expects a
      // CheckRecordAdapter whose listener is a TicketsActivity.
      switch(this.action) {
      case 3:
         saveStoriaEdit(view);
         break;
      // The clicked row's tag carries the history event; it is stored on the activity's
      // `dataFragment` instead of in the dialog's Bundle, which is created empty.
      case 4: {
         StageEventBase event = (StageEventBase)view.getTag();
         DettagliLavoroActivity activity = ((JobHistoryAdapter)this.host).activity;
         activity.dataFragment.articleStageFilter = event;
         StoriaEditDialog editDialog = new StoriaEditDialog(0);
         editDialog.setArguments(new Bundle());
         editDialog.show(activity.getFragmentManager(), "StoriaEditDF");
         break;
      }
      case 5:
         saveAttribute(view);
         break;
      case 6:
         toggleExpertiseArea(view);
         break;
      case 7: {
         // The adapter's fragment is cast to `MaintenanceHistoryFragment` and its activity to
         // `MaintenancesActivity`; both casts must hold for this action.
         MaintenanceHistoryFragment fragment = (MaintenanceHistoryFragment)((MaintenanceAdapter)this.host).fragment;
         MaintenancesActivity activity = (MaintenancesActivity)fragment.getActivity();
         // A detached fragment returns a null activity, and then the click does nothing at all.
         if(activity != null) {
            // The cached history adapter is dropped before the record dialog opens;
            // `saveMaintenanceRecord` also clears `historyAdapter` after a change that was
            // written.
            fragment.maintenanceState.historyAdapter = null;
            ItemType itemType = fragment.itemType;
            MaintenanceHistory selectedItem = fragment.selectedItem;
            MaintenanceNewRecordDialogFragment.showRecordDialog(activity, itemType, selectedItem.itemId, selectedItem.label, false);
         }
         break;
      }
      case 8:
         saveMaintenanceRecord(view);
         break;
      case 10: {
         // The host dialog checks the typed password against a SHA-1 hex digest passed in its
         // arguments before it opens the advanced settings.
         PasswordEntryDialogFragment dialog = (PasswordEntryDialogFragment)this.host;
         String password = dialog.passwordEditText.getText().toString();
         String hash;
         try {
            // Any failure, such as a missing algorithm or encoding, is logged and leaves `hash`
            // null; a null hash never matches, so the wrong-password error is shown.
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(password.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            hash = "";
            for(int i = 0; i < bytes.length; i++) {
               // Each byte becomes exactly two hex digits: for byte 0x0A, 10 + 256 = 266, which is
               // "10a" in base 16, and `substring(1)` keeps "0a". `Integer.toString` uses
               // lowercase digits, so the stored hash must be lowercase hex to match.
               hash = hash.concat(Integer.toString((bytes[i] & 0xff) + 256, 16).substring(1));
            }
         } catch (Exception e) {
            Log.e(StringUtils.TAG, "getSha1Checksum", e);
            hash = null;
         }

         // The dialog is dismissed only on an exact string match with the `passwordSha1Hash`
         // argument.
         if(hash != null && hash.equals(dialog.getArguments().getString("passwordSha1Hash"))) {
            dialog.dismiss();
            LocalSettingsActivity settingsActivity = dialog.settingsActivity;
            dialog.getArguments().getInt("requestCode");
            // The inactivity timer is reset before the fragment swap.
            settingsActivity.resetInactivityTimer();
            // Replaces whatever is in `R.id.container` and adds the swap to the back stack, so
            // Back returns to the previous settings fragment.
            settingsActivity.getSupportFragmentManager().beginTransaction()
                  .replace(R.id.container, new AdvancedSettingsFragment(), "LocalSettingsAdvancedFragment")
                  .addToBackStack(null).commit();
         } else {
            // On mismatch the dialog stays open and the error is shown on the password field.
            dialog.passwordEditText.setError(dialog.getString(R.string.password_entry_dialog_fragment_wrong_password));
         }
         break;
      }
      case 11: {
         // The clicked row's tag is the article; the picking dialog records it as selected and
         // then updates which controls are visible.
         ArticleItem article = (ArticleItem)view.getTag();
         PickingListDialog pickingDialog = (PickingListDialog)((CheckRecordAdapter)this.host).listener;
         pickingDialog.selectedArticle = article;
         pickingDialog.applyAddRawVisibility();
         break;
      }
      // Closes the PIN-not-valid dialog only.
      case 12:
         ((PinNotValidDialogFragment)this.host).dismiss();
         break;
      // Hides the popup by setting its container to `GONE`; the popup is not removed.
      case 13:
         ((PopupHelper)this.host).container.setVisibility(View.GONE);
         break;
      case 15: {
         // Clears the search input and any error on it, then focuses it.
         SearchFieldBinding binding = (SearchFieldBinding)this.host;
         EditText editText = binding.input;
         editText.setText("");
         editText.setError(null);
         editText.requestFocus();
         // A barcode field keeps the soft keyboard hidden after clearing; every other field opens
         // it so the user can type at once.
         if(binding.presenter == PrintField.ID_BARCODE) {
            UiUtils.hideKeyboard(editText);
         } else {
            UiUtils.showKeyboard(editText);
         }
         break;
      }
      case 16:
         saveQualityControl(view);
         break;
      case 19:
         ((SelectEquipmentDialog)this.host).confirmSelection();
         break;
      // The row tag is the equipment id; the adapter's selection set is shared with the owning
      // `SelectEquipmentDialog`.
      case 20: {
         Integer equipmentId = (Integer)view.getTag();
         EquipmentAdapter holder = (EquipmentAdapter)this.host;
         SelectEquipmentDialog equipmentDialog = (SelectEquipmentDialog)holder.changeTracker;
         EquipmentSelection selection = holder.selection;
         // The tap toggles the id: a selected id is removed, and an unselected id is added only
         // while the set is smaller than `info.quantity`. With quantity 2 and selection {5, 7},
         // tapping 9 does nothing and tapping 5 leaves {7}.
         if(((HashSet)selection.selected).contains(equipmentId)) {
            ((HashSet)selection.selected).remove(equipmentId);
         } else if(((HashSet)selection.selected).size() < selection.info.quantity) {
            ((HashSet)selection.selected).add(equipmentId);
         }

         // When the selection is loaded, the list, the counter and the confirm button are
         // refreshed; otherwise the dialog confirms at once.
         if(selection.isLoaded()) {
            holder.notifyDataSetChanged();
            equipmentDialog.selectedNumberText.setText(Integer.toString(((HashSet)equipmentDialog.selection.selected).size()));
            equipmentDialog.onChange();
            EquipmentSelection currentSelection = equipmentDialog.selection;
            // Confirm is enabled only when the count equals the quantity exactly: quantity 2 with
            // 1 selected leaves it disabled, and 2 selected enables it.
            boolean complete = currentSelection != null
                  && currentSelection.info.quantity == ((HashSet)currentSelection.selected).size();
            equipmentDialog.confirmButton.setEnabled(complete);
         } else {
            equipmentDialog.confirmSelection();
         }
         break;
      }
      case 21: {
         SelectDateTimeDialogFragment dialog = (SelectDateTimeDialogFragment)this.host;
         // The chosen time is rejected first if it is later than the synced current time, then if
         // it is earlier than `startTimestamp`. Only a time within that range reaches the
         // dispatcher.
         if(dialog.calendar.getTimeInMillis() > TimeSync.getTime()) {
            dialog.showError(dialog.getString(R.string.seleziona_data_ora_non_presidiata_dialog_error_timestamp_future));
         } else if(dialog.calendar.getTimeInMillis() < dialog.startTimestamp) {
            dialog.showError(dialog.getString(R.string.seleziona_data_ora_non_presidiata_dialog_error_timestamp_prec));
         } else {
            StepDispatcher dispatcher = dialog.activityListener.stepDispatcher;
            LavoriActivity activity = (LavoriActivity)dialog.getActivity();
            long timeInMillis = dialog.calendar.getTimeInMillis();
            // The chosen time is stored on the current step before the step is processed, and the
            // dialog closes only after processing returns.
            dispatcher.currentStep.unattendedTimestamp = timeInMillis;
            dispatcher.processCurrentStep(activity);
            dialog.dismiss();
         }
         break;
      }
      case 22: {
         // Confirms the stop cause for the current step; the session state may be null.
         StopCausalDialogFragment dialog = (StopCausalDialogFragment)this.host;
         SessionFragment session = dialog.activityState;
         // A null session skips the expiry scheduling; further down it also blocks the save even
         // when confirm is enabled.
         if(session != null) {
            session.scheduleExpiry();
         }

         UiUtils.hideKeyboard(dialog.confirmButton);
         // When `updateConfirmEnabled` reports false, the view is refreshed and nothing is saved
         // or dismissed.
         if(!dialog.updateConfirmEnabled()) {
            dialog.refreshView();
         } else if(session != null) {
            String note;
            // A blank note is stored as null, not as empty or whitespace text.
            if(!StringUtils.isBlank((String)dialog.stopCausalState.note)) {
               note = (String)dialog.stopCausalState.note;
            } else {
               note = null;
            }

            StepDispatcher dispatcher = dialog.activityState.stepDispatcher;
            LavoriActivity activity = (LavoriActivity)dialog.getActivity();
            // The selected cause must be set at this point; its id goes onto the current step
            // together with the note before the step is processed.
            int causalId = ((StopCausal)dialog.stopCausalState.selectedCausal).id;
            dispatcher.currentStep.stopCausalId = causalId;
            dispatcher.currentStep.stopNote = note;
            dispatcher.processCurrentStep(activity);
            dialog.dismiss();
         }
         break;
      }
      case 23: {
         UiUtils.hideKeyboard(view);
         // Selects the tapped stop cause in the shared state of the adapter and its dialog.
         StopCausalAdapter holder = (StopCausalAdapter)this.host;
         StopCausalState state = holder.state;
         StopCausal previous = (StopCausal)state.selectedCausal;
         Integer previousId = null;
         if(previous != null) {
            previousId = previous.id;
         }

         state.selectedCausal = (StopCausal)view.getTag();
         // Only a real change redraws the list, schedules expiry and recomputes the confirm state.
         // Tapping the cause that is already selected only hides the keyboard and reassigns the
         // same object.
         if(previousId == null || previousId.intValue() != ((StopCausal)state.selectedCausal).id) {
            holder.notifyDataSetChanged();
            StopCausalDialogFragment dialog = holder.fragment;
            SessionFragment session = dialog.activityState;
            if(session != null) {
               session.scheduleExpiry();
            }

            dialog.updateConfirmEnabled();
         }
         break;
      }
      case 24: {
         // Clears the article search box and puts focus back on it.
         ArticleSearchDialogFragment searchDialog = (ArticleSearchDialogFragment)this.host;
         searchDialog.onChange();
         // The text is reset only when something is present, so an empty box is not written to
         // again.
         if(!TextUtils.isEmpty(searchDialog.searchEditText.getText())) {
            searchDialog.searchEditText.setText("");
         }

         searchDialog.searchEditText.requestFocus();
         break;
      }
      case 25: {
         // A null tag ignores the click; otherwise the search dialog is reached through the
         // adapter's `ContentListener` owner.
         ArticleSearchItem item = (ArticleSearchItem)view.getTag();
         if(item != null) {
            ArticleSearchDialogFragment searchDialog = (ArticleSearchDialogFragment)((ContentListener)((CheckRecordAdapter)this.host).listener).owner;
            searchDialog.onChange();
            // Items that need a unit selection leave the search dialog open and do nothing here.
            // Other items open the record dialog for the document, article and unit, then close
            // the search.
            if(!item.requiresUnitSelection) {
               Activity activity = searchDialog.getActivity();
               if(activity != null) {
                  ShipmentsCheckRecordDialogFragment.show(activity, searchDialog.dialogBuilder.documentId, item.articleId, item.unitId, true, null);
               }

               searchDialog.dismiss();
            }
         }
         break;
      }
      case 26: {
         // Opens the check record dialog for the document and article stored on the unit dialog,
         // using the tapped unit.
         UnitItem unitItem = (UnitItem)view.getTag();
         ContentListener listener = (ContentListener)((CheckRecordAdapter)this.host).listener;
         int unitId = unitItem.unitId;
         ShipmentsCheckUnitSelectDialog unitDialog = (ShipmentsCheckUnitSelectDialog)listener.owner;
         Activity activity = unitDialog.getActivity();
         if(activity != null) {
            DocumentArticleRef selection = unitDialog.selection;
            ShipmentsCheckRecordDialogFragment.show(activity, selection.documentId, selection.articleId, unitId, false, null);
         }

         // The unit dialog is dismissed even when no activity is attached and no record dialog
         // opened.
         unitDialog.dismiss();
         break;
      }
      case 27: {
         // Passes the tapped batch to the owning document fragment, which shows the article
         // dialog.
         ItemBatch item = (ItemBatch)view.getTag();
         ShipmentsCheckDocumentFragment fragment = (ShipmentsCheckDocumentFragment)((CheckDocumentAdapter)this.host).listener.owner;
         fragment.showArticleDialog(item);
         break;
      }
      case 28: {
         // Opens a new ticket of the tapped type by its id, then closes the type picker.
         TicketType ticketType = (TicketType)view.getTag();
         TicketTypeSelectDialogFragment dialog = ((TicketTypeAdapter)this.host).fragment;
         ((TicketsActivity)dialog.getActivity()).openTicketFragment(ticketType.id, null, false);
         dialog.dismiss();
         break;
      }
      // The fallback opens a ticket from the row tag's string, passing a null type id, the reverse
      // of case 28.
      default:
         ((TicketsActivity)((CheckRecordAdapter)this.host).listener).openTicketFragment(null, (String)view.getTag(), false);
      }

   }

   /**
    * Saves an edited quantity for one production history event. The row is located by the event's
    * `SyncKey`, and the new value, user, timestamp, a new `DbVersion` and `SyncState` 1 are
    * written. A stage not listed in the switch writes nothing but still syncs, refreshes and
    * dismisses.
    */
   private final void saveStoriaEdit(View view) {
      StoriaEditDialog dialog = (StoriaEditDialog)this.host;
      dialog.onChange();
      UiUtils.hideKeyboard(dialog.confirmButton);
      // Invalid input redraws the dialog and keeps it open; no database access happens.
      if(!dialog.controller.isValid()) {
         dialog.refreshViews();
         return;
      }

      ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
      ContentValues values = new ContentValues();
      // The lock is held so that `incrementActualDbVersion` and the update happen together with
      // respect to other writers that use the same lock.
      synchronized(DatabaseHelper.lock) {
         Uri uri;
         switch(dialog.stage) {
         case COMPONENT_USED_QUANTITY: {
            uri = IridayProvider.UriTarget.COMPONENT_USED_QUANTITIES.getUri();
            String selection = "SyncKey = '" + ((StageEventBase)dialog.controller.event).syncKey + "'";
            values.put("Quantity", DbUtils.toDbValue(((QuantityValue)dialog.controller.quantity).value));
            values.put("UpdateTimestamp", Long.valueOf(TimeSync.getTime()));
            values.put("UpdateUserId", Integer.valueOf(dialog.listener.userId));
            // Each save takes a new `DbVersion` from `DatabaseHelper`, so every edit carries a
            // version number higher than any taken before it.
            values.put("DbVersion", Long.valueOf(DatabaseHelper.incrementActualDbVersion()));
            values.put("SyncState", Integer.valueOf(1));
            contentResolver.update(uri, values, selection, null);
            break;
         }
         case COMPONENT_REJECTED_QUANTITY: {
            uri = IridayProvider.UriTarget.ARTICLE_REJECTED_QUANTITIES.getUri();
            String selection = "SyncKey = '" + ((StageEventBase)dialog.controller.event).syncKey + "'";
            values.put("Quantity", DbUtils.toDbValue(((QuantityValue)dialog.controller.quantity).value));
            values.put("UpdateTimestamp", Long.valueOf(TimeSync.getTime()));
            values.put("UpdateUserId", Integer.valueOf(dialog.listener.userId));
            values.put("DbVersion", Long.valueOf(DatabaseHelper.incrementActualDbVersion()));
            values.put("SyncState", Integer.valueOf(1));
            contentResolver.update(uri, values, selection, null);
            break;
         }
         case ARTICLE_STAGE_PRODUCED_QUANTITY: {
            // Editing a grouped selection is not supported on the two article-stage branches and
            // throws.
            if(dialog.selection.group != null) {
               throw new RuntimeException("Edit gruppi non implementato");
            }

            uri = IridayProvider.UriTarget.ARTICLE_STAGE_PRODUCED_QUANTITIES.getUri();
            values.put("UpdateTimestamp", Long.valueOf(TimeSync.getTime()));
            values.put("UpdateUserId", Integer.valueOf(dialog.listener.userId));
            values.put("DbVersion", Long.valueOf(DatabaseHelper.incrementActualDbVersion()));
            values.put("SyncState", Integer.valueOf(1));
            // Unlike the other branches, this selection qualifies `SyncKey` with the
            // `tArticleStageProducedQuantities` table name.
            String selection = "tArticleStageProducedQuantities.SyncKey = '" + ((StageEventBase)dialog.controller.event).syncKey + "'";
            values.put("Quantity", DbUtils.toDbValue(((QuantityValue)dialog.controller.quantity).value));
            contentResolver.update(uri, values, selection, null);
            break;
         }
         case ARTICLE_STAGE_REJECTED_QUANTITY: {
            if(dialog.selection.group != null) {
               throw new RuntimeException("Edit gruppi non implementato");
            }

            uri = IridayProvider.UriTarget.ARTICLE_STAGE_REJECTED_QUANTITIES.getUri();
            String selection = "SyncKey = '" + ((StageEventBase)dialog.controller.event).syncKey + "'";
            values.put("Quantity", DbUtils.toDbValue(((QuantityValue)dialog.controller.quantity).value));
            values.put("UpdateTimestamp", Long.valueOf(TimeSync.getTime()));
            values.put("UpdateUserId", Integer.valueOf(dialog.listener.userId));
            values.put("DbVersion", Long.valueOf(DatabaseHelper.incrementActualDbVersion()));
            values.put("SyncState", Integer.valueOf(1));
            contentResolver.update(uri, values, selection, null);
            break;
         }
         default:
            break;
         }
      }

      // The sync and the data refresh run only while the dialog is attached to an activity; the
      // dismiss runs in every case.
      DettagliLavoroActivity activity = (DettagliLavoroActivity)dialog.getActivity();
      if(activity != null) {
         new MainSync().syncNow();
         activity.onDataChanged(true);
      }

      dialog.dismiss();
   }

   /**
    * Writes a changed attribute value for the referenced row. The dialog's input for the
    * attribute's display type is read, compared with the stored value, and a row is inserted only
    * when they differ. Required text fields left blank keep the dialog open with an error.
    */
   private final void saveAttribute(View view) {
      EditAttributeDialogFragment dialog = (EditAttributeDialogFragment)this.host;
      AttributeData attribute = dialog.attribute;
      // A null stored value counts as empty, so leaving an unset text field empty writes nothing.
      String oldValue = attribute.value;
      if(oldValue == null) {
         oldValue = "";
      }

      String newValue;
      switch(attribute.displayType) {
      case CHECKBOX:
         if(dialog.checkBox.isChecked()) {
            newValue = "true";
         } else {
            newValue = "false";
         }

         // The stored checkbox value is normalised: only "true", after trimming and lowercasing,
         // counts as checked. For example " TRUE " becomes "true" and matches a ticked box, so
         // nothing is written, while "yes" counts as "false".
         oldValue = oldValue.trim().toLowerCase();
         if(!oldValue.equals("true")) {
            oldValue = "false";
         }
         break;
      case TEXTBOX:
         newValue = dialog.textBox.getText().toString().trim();
         // A required text field that is empty after trimming sets an error and returns, leaving
         // the dialog open.
         if(dialog.attribute.isRequired && newValue.isEmpty()) {
            dialog.textBox.setError(dialog.getString(R.string.required_field));
            return;
         }
         break;
      case TEXTAREA:
         newValue = dialog.textArea.getText().toString().trim();
         if(dialog.attribute.isRequired && newValue.isEmpty()) {
            dialog.textArea.setError(dialog.getString(R.string.required_field));
            return;
         }
         break;
      case DATETIME:
         // The date is stored as the decimal string of the selected `Long`; clearing it stores an
         // empty string.
         Long selectedDate = dialog.selectedDate;
         if(selectedDate == null) {
            newValue = "";
         } else {
            newValue = selectedDate.toString();
         }
         break;
      // Any other display type dismisses the dialog without saving anything.
      default:
         dialog.dismiss();
         return;
      }

      // Nothing is written, synced or refreshed unless the value changed; the insert goes to the
      // attribute-values URI with `replace=true` appended as a query parameter.
      if(!newValue.equals(oldValue)) {
         ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
         Uri uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.ATTRIBUTE_VALUES.getUri(), "replace", "true");
         synchronized(DatabaseHelper.lock) {
            ContentValues values = new ContentValues();
            values.put("AttributeId", Integer.valueOf(dialog.attribute.id));
            values.put("ReferenceTableRowId", dialog.attribute.referenceTableRowId);
            values.put("Value", newValue);
            values.put("Timestamp", Long.valueOf(TimeSync.getTime()));
            // The user id comes from the dialog arguments; `Bundle.getInt` returns 0 when the key
            // is absent.
            values.put("UpdatedUserId", Integer.valueOf(dialog.getArguments().getInt("userId")));
            values.put("DbVersion", Long.valueOf(DatabaseHelper.incrementActualDbVersion()));
            contentResolver.insert(uri, values);
         }

         DettagliLavoroActivity activity = (DettagliLavoroActivity)dialog.getActivity();
         if(activity != null) {
            new MainSync().syncNow();
            activity.onDataChanged(true);
         }
      }

      dialog.dismiss();
   }

   /**
    * Runs under DatabaseHelper.lock. -1 stands for "none" on both sides, so tapping the current area,
    * or "none" when nothing is selected, only dismisses.
    */
   private final void toggleExpertiseArea(View view) {
      // A null tag stands for the "none" entry; the dialog, its PIN session and the cached
      // expertise state are reached through the adapter.
      Expertise tag = (Expertise)view.getTag();
      ExpertiseAreaDialogFragment dialog = ((ExpertiseAreaAdapter)this.host).dialog;
      synchronized(DatabaseHelper.lock) {
         PinController.ExpertiseState expertiseSelection = dialog.pinSession.pinState.menuData.details;
         Expertise selected = null;
         // A stored expertise counts as selected only while `highlighted` is set; otherwise the
         // current choice is treated as none.
         if(expertiseSelection.highlighted) {
            selected = (Expertise)expertiseSelection.expertise;
         }

         int selectedId = -1;
         if(selected != null) {
            selectedId = selected.id;
         }

         int tagId = -1;
         if(tag != null) {
            tagId = tag.id;
         }

         if(selectedId != tagId) {
            ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
            Uri uri = IridayProvider.UriTarget.USER_EXPERTISE_AREA_SELECTED.getUri();
            // The tapped area is inserted when it is one of the user's `items`, or when nothing is
            // selected. Tapping "none", or an area outside `items` while one is selected, deletes
            // instead. With selected 4 and items {4, 6}, tapping 6 inserts and tapping "none"
            // deletes.
            if(tag != null && (((HashSet)expertiseSelection.items).contains(tag.id) || selectedId == -1)) {
               // The insert happens only for a known user id; afterwards the PIN session reloads
               // its state.
               if(dialog.pinSession.session.getUserId() != null) {
                  ContentValues values = new ContentValues();
                  values.put("UserId", dialog.pinSession.session.getUserId());
                  values.put("ExpertiseAreaId", Integer.valueOf(tag.id));
                  contentResolver.insert(uri, values);
                  dialog.pinSession.refresh(true);
               }
            } else {
               // The delete matches on `UserId` alone, so every selected-area row of that user is
               // removed.
               contentResolver.delete(uri, "UserId = " + dialog.pinSession.session.getUserId(), null);
               // When the user has exactly one area, that expertise is kept in memory but loses
               // its highlight; otherwise it is cleared.
               if(((HashSet)expertiseSelection.items).size() != 1) {
                  expertiseSelection.expertise = null;
               }

               expertiseSelection.highlighted = false;
            }

            // The PIN prompt is redrawn only if it is the fragment currently in the container.
            if(dialog.getActivity() != null) {
               Fragment fragment = ((PinActivity)dialog.getActivity()).getFragmentManager().findFragmentById(R.id.container);
               if("PinPromptFragment".equals(fragment.getTag())) {
                  ((it.mimedex.iriday.PinPromptFragment)fragment).updatePinPrompt();
               }
            }
         }
      }

      dialog.dismiss();
   }

   /**
    * Saves a maintenance session and its per-item reports as a single content-provider batch. A
    * new session gets a fresh sync key; an edited one keeps its key. Each report is inserted,
    * updated or deleted by comparing the current states with the saved ones. On success with
    * changes the activity refreshes, a sync starts and the dialog closes; with no changes a toast
    * appears; on failure the OK button state is recomputed.
    */
   private final void saveMaintenanceRecord(View view) {
      MaintenanceNewRecordDialogFragment dialog = (MaintenanceNewRecordDialogFragment)this.host;
      // `updateOkButton` returning false means the input is not ready, and the click is ignored.
      if(!dialog.updateOkButton()) {
         return;
      }

      ItemStateRegistry editor = dialog.recordState;
      ItemType itemType = dialog.maintenanceItemType;
      Integer userId = dialog.headless.getUserId();
      // `getUserId` must not be null here, because unboxing a null `Integer` throws.
      int userIdValue = userId;
      // `multiSelect` on the record state acts as the edit flag: when true, an existing session
      // and its saved reports are changed instead of created.
      boolean editing = dialog.recordState.multiSelect;
      Uri sessionsUri;
      Uri reportsUri;
      // The item type picks the sessions and reports URIs; any other type is reported through
      // `ErrorLogger` and nothing is saved.
      switch(itemType) {
      case MACHINE:
         sessionsUri = IridayProvider.UriTarget.MAINTENANCE_MACHINE_SESSIONS.getUri();
         reportsUri = IridayProvider.UriTarget.MAINTENANCE_MACHINE_REPORTS.getUri();
         break;
      case EQUIPMENT:
         sessionsUri = IridayProvider.UriTarget.MAINTENANCE_SERIAL_NUMBER_SESSIONS.getUri();
         reportsUri = IridayProvider.UriTarget.MAINTENANCE_SERIAL_NUMBER_REPORTS.getUri();
         break;
      default:
         ErrorLogger.reportUnsupported(itemType, " non supportato", "MaintenanceItemType ");
         return;
      }

      QuantityValue processedQuantity = editor.primaryRef.processedQuantity;
      MaintenanceSaveResult result;
      // The labeled block lets a parse failure leave with MaintenanceSaveResult(false, false) from inside the
      // lock. The batch has not been applied at that point, so nothing is written.
      save: {
         // An invalid processed quantity fails before the lock is taken and before any version
         // number is used.
         if(processedQuantity != null && !processedQuantity.isValid()) {
            result = new MaintenanceSaveResult(false, false);
            break save;
         }

         synchronized(DatabaseHelper.lock) {
            ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            ContentValues values = new ContentValues();
            // One version number and one timestamp are shared by every operation in this save, so
            // the whole batch carries the same `DbVersion`.
            long dbVersion = DatabaseHelper.incrementActualDbVersion();
            long timestamp = TimeSync.getTime();
            DbOperation sessionOperation;
            String sessionSyncKey;
            // An edited session is updated only when its current data differs from the saved copy.
            // Its reports can still change while the session row itself stays untouched.
            if(editing) {
               sessionSyncKey = editor.selection.syncKey;
               if(!editor.primaryRef.equals(editor.secondaryRef)) {
                  sessionOperation = DbOperation.UPDATE;
               } else {
                  sessionOperation = DbOperation.NONE;
               }
            } else {
               // A new session gets a fresh sync key, and `editor.kind` is written as the machine
               // or serial-number id.
               sessionOperation = DbOperation.INSERT;
               sessionSyncKey = AppSettings.newSyncKey();
               values.put("SyncKey", sessionSyncKey);
               switch(itemType) {
               case MACHINE:
                  values.put("MachineId", Integer.valueOf(editor.kind));
                  break;
               case EQUIPMENT:
                  values.put("SerialNumberId", Integer.valueOf(editor.kind));
                  break;
               default:
                  throw new RuntimeException("MaintenanceItemType " + itemType + " non supportato");
               }

               values.put("UserId", userId);
               values.put("Timestamp", Long.valueOf(timestamp));
            }

            if(sessionOperation != DbOperation.NONE) {
               Double timeWorked;
               // Blank worked time is stored as null; text that does not parse as a double fails
               // the whole save, with no rows written.
               if(!StringUtils.isBlank(editor.primaryRef.timeWorked)) {
                  try {
                     timeWorked = Double.parseDouble(editor.primaryRef.timeWorked);
                  } catch (NumberFormatException e) {
                     result = new MaintenanceSaveResult(false, false);
                     break save;
                  }
               } else {
                  timeWorked = null;
               }

               values.put("TimeWorked", timeWorked);
               QuantityValue quantity = editor.primaryRef.processedQuantity;
               // A non-empty processed quantity is stored as its `scaledValue`. When empty, an
               // update writes NULL to clear the old value, while an insert leaves the column out.
               if(quantity != null && !quantity.isNullOrEmpty()) {
                  values.put("ProcessedQuantity", Long.valueOf(editor.primaryRef.processedQuantity.scaledValue));
               } else if(sessionOperation == DbOperation.UPDATE) {
                  values.putNull("ProcessedQuantity");
               }

               values.put("DbVersion", Long.valueOf(dbVersion));
               values.put("SyncState", Integer.valueOf(1));
               if(sessionOperation == DbOperation.INSERT) {
                  operations.add(ContentProviderOperation.newInsert(sessionsUri).withValues(values).build());
               } else {
                  String selection;
                  switch(itemType) {
                  // Machines and equipment use the same `SyncKey` selection for the session row;
                  // only the URI differs.
                  case MACHINE:
                     selection = "SyncKey = '" + sessionSyncKey + "'";
                     break;
                  case EQUIPMENT:
                     selection = "SyncKey = '" + sessionSyncKey + "'";
                     break;
                  default:
                     throw new RuntimeException("MaintenanceItemType " + itemType + " non supportato");
                  }

                  operations.add(ContentProviderOperation.newUpdate(sessionsUri).withValues(values).withSelection(selection, null).build());
               }
            }

            // `primaryStates` maps report item ids to their current state; `secondaryStates` holds
            // the saved state used for comparison when editing.
            for(int i = 0; i < editor.primaryStates.size(); i++) {
               int reportItemId = editor.primaryStates.keyAt(i);
               MaintenanceReport report = (MaintenanceReport)editor.primaryStates.valueAt(i);
               MaintenanceReport originalReport;
               if(editing) {
                  originalReport = (MaintenanceReport)editor.secondaryStates.get(reportItemId);
               } else {
                  originalReport = null;
               }

               String notes = report.notes;
               // Notes are trimmed in place on the report object, and text that is only whitespace
               // becomes null. For example "  " becomes null, while " ok " becomes "ok".
               if(notes != null && (report.notes = notes.trim()).length() == 0) {
                  report.notes = null;
               }

               DbOperation reportOperation;
               // A selected report with no saved copy is inserted, one that differs from its copy
               // is updated, and an unchanged or unselected one is skipped here.
               if(report.selected) {
                  if(originalReport == null) {
                     reportOperation = DbOperation.INSERT;
                  } else if(!report.equals(originalReport)) {
                     reportOperation = DbOperation.UPDATE;
                  } else {
                     reportOperation = DbOperation.NONE;
                  }
               } else {
                  reportOperation = DbOperation.NONE;
               }

               if(reportOperation != DbOperation.NONE) {
                  ContentValues reportValues = new ContentValues();
                  // A new report is linked to the session by `sessionSyncKey`. For a new session
                  // the session insert was added to `operations` first, so it comes earlier in the
                  // batch.
                  if(reportOperation == DbOperation.INSERT) {
                     reportValues.put("SyncKey", AppSettings.newSyncKey());
                     switch(itemType) {
                     case MACHINE:
                        reportValues.put("MaintenanceMachineSessionSyncKey", sessionSyncKey);
                        reportValues.put("MaintenanceForMachineId", Integer.valueOf(reportItemId));
                        break;
                     case EQUIPMENT:
                        reportValues.put("MaintenanceSerialNumberSessionSyncKey", sessionSyncKey);
                        reportValues.put("MaintenanceForSerialNumberId", Integer.valueOf(reportItemId));
                        break;
                     default:
                        throw new RuntimeException("MaintenanceItemType " + itemType + " non supportato");
                     }
                  }

                  reportValues.put("IsExtraordinary", Boolean.valueOf(report.extraordinary));
                  String hours = report.hours;
                  // On insert, a null hours value leaves the column out. On update, blank hours
                  // write NULL, and unparsable hours fail the whole save.
                  if(hours != null || reportOperation == DbOperation.UPDATE) {
                     Double maintenanceHours;
                     if(!StringUtils.isBlank(hours)) {
                        try {
                           maintenanceHours = Double.parseDouble(report.hours);
                        } catch (NumberFormatException e) {
                           result = new MaintenanceSaveResult(false, false);
                           break save;
                        }
                     } else {
                        maintenanceHours = null;
                     }

                     reportValues.put("MaintenanceHours", maintenanceHours);
                  }

                  String reportNotes = report.notes;
                  // Notes follow the same rule as hours: omitted on insert when null, and written
                  // as NULL on update.
                  if(reportNotes != null || reportOperation == DbOperation.UPDATE) {
                     reportValues.put("Notes", reportNotes);
                  }

                  reportValues.put("DbVersion", Long.valueOf(dbVersion));
                  reportValues.put("SyncState", Integer.valueOf(1));
                  if(reportOperation == DbOperation.INSERT) {
                     operations.add(ContentProviderOperation.newInsert(reportsUri).withValues(reportValues).build());
                  } else {
                     // An update targets the report row by session sync key plus item id, since
                     // report rows are keyed by both.
                     String selection;
                     switch(itemType) {
                     case MACHINE:
                        selection = "MaintenanceMachineSessionSyncKey = '" + sessionSyncKey
                              + "' AND MaintenanceForMachineId = " + reportItemId;
                        break;
                     case EQUIPMENT:
                        selection = "MaintenanceSerialNumberSessionSyncKey = '" + sessionSyncKey
                              + "' AND MaintenanceForSerialNumberId = " + reportItemId;
                        break;
                     default:
                        throw new RuntimeException("MaintenanceItemType " + itemType + " non supportato");
                     }

                     operations.add(ContentProviderOperation.newUpdate(reportsUri).withValues(reportValues).withSelection(selection, null).build());
                  }
               }
            }

            // Reports that were saved before but are no longer selected get deleted
            if(editing) {
               // Each saved report that is now missing or unselected produces two operations: a
               // delete of its row, and a deletion record built by `DbUtils` from the table name
               // and the original sync key.
               for(int i = 0; i < editor.secondaryStates.size(); i++) {
                  int reportItemId = editor.secondaryStates.keyAt(i);
                  MaintenanceReport originalReport = (MaintenanceReport)editor.secondaryStates.valueAt(i);
                  MaintenanceReport report = (MaintenanceReport)editor.primaryStates.get(reportItemId);
                  if(report == null || !report.selected) {
                     String selection;
                     String table;
                     switch(itemType) {
                     case MACHINE:
                        selection = "MaintenanceMachineSessionSyncKey = '" + sessionSyncKey
                              + "' AND MaintenanceForMachineId = " + reportItemId;
                        table = "tMaintenanceMachineReports";
                        break;
                     case EQUIPMENT:
                        selection = "MaintenanceSerialNumberSessionSyncKey = '" + sessionSyncKey
                              + "' AND MaintenanceForSerialNumberId = " + reportItemId;
                        table = "tMaintenanceSerialNumberReports";
                        break;
                     default:
                        throw new RuntimeException("MaintenanceItemType " + itemType + " non supportato");
                     }

                     operations.add(ContentProviderOperation.newDelete(reportsUri).withSelection(selection, null).build());
                     operations.add(DbUtils.buildDeletedInsertOperation(table, originalReport.syncKey, userIdValue, dbVersion, timestamp));
                  }
               }
            }

            // With no operations nothing is applied, and the result reports no change, which leads
            // to the "no changes" toast.
            if(!operations.isEmpty()) {
               try {
                  // A batch failure is saved by `ErrorLogger` and rethrown as a
                  // `RuntimeException`; leaving the synchronized block releases the lock.
                  contentResolver.applyBatch("it.mimedex.iriday.mes.contentprovider", operations);
               } catch (RemoteException | OperationApplicationException e) {
                  ErrorLogger.saveException(e, true);
                  throw new RuntimeException("applyBatch error");
               }
            }

            // The result counts as changed whenever any operation was queued, even if a queued
            // update matched no row.
            result = new MaintenanceSaveResult(true, !operations.isEmpty());
         }
      }

      // Only a save that was applied and changed something clears the history cache, refreshes,
      // syncs and closes the dialog.
      if(result.success) {
         if(result.changed) {
            dialog.headless.historyAdapter = null;
            MaintenancesActivity activity = (MaintenancesActivity)dialog.getActivity();
            if(activity != null) {
               activity.onDataChanged(true);
               new MainSync().syncNow();
            }

            dialog.dismiss();
         } else {
            UiUtils.showToast(MyApplication.appContext.getString(R.string.no_changes_to_register));
         }
      } else {
         dialog.updateOkButton();
      }
   }

   private final void saveQualityControl(View view) {
      ((QualityCheckDialogFragment)this.host).onChange();
      // Saves a quality-control record with one value row per enabled control. Input is checked
      // first, and any error shows a popup and leaves the dialog open.
      QualityCheckDialogFragment dialog = (QualityCheckDialogFragment)this.host;
      // A quantity error (value) blocks the save and shows the quantity error popup.
      if(((LabeledValue)dialog.qualityState.quantity).value != null) {
         // The list is scrolled to the top, where the quantity field is, before the error popup is
         // shown.
         dialog.recyclerView.scrollToPosition(0);
         dialog.adapter.notifyDataSetChanged();
         PopupHelper popup = dialog.popupHelper;
         popup.show(MyApplication.appContext.getString(R.string.quality_control_error_message_quantity_not_valid), null);
         return;
      }

      ArrayList<QualityValueRow> valueRows = new ArrayList<>();
      ArrayList rows = (ArrayList)dialog.qualityState.rows;
      Integer errorMessage = null;
      boolean anyEnabled = false;
      // Only `CONTROL` rows are examined; each must have a state in `controlStates` under its
      // control id.
      for(Object item : rows) {
         RecordRow row = (RecordRow)item;
         if(row.kind == RecordKind.CONTROL) {
            ControlState qualityValue = (ControlState)((SparseArray)dialog.qualityState.controlStates).get(row.control.id);
            if(qualityValue.enabled) {
               anyEnabled = true;
               String note = qualityValue.note;
               if(note != null) {
                  note = note.trim();
                  qualityValue.note = note;
               }

               // Only the first error is kept. Once a missing required note is found, no further
               // value rows are collected, but the loop keeps checking whether any control is
               // enabled.
               if(row.control.noteRequired && StringUtils.isBlank(note) && errorMessage == null && TextUtils.isEmpty(qualityValue.note)) {
                  errorMessage = R.string.quality_control_error_message_note_required_empty;
               }

               if(errorMessage == null) {
                  QualityValueRow valueRow = new QualityValueRow();
                  valueRow.articleStageId = row.control.articleStageControlId;
                  boolean valid = qualityValue.passed;
                  // The pass or fail flag is stored both as 1.0 or 0.0 in `Value` and as the
                  // boolean `IsValid`.
                  valueRow.value = valid ? 1.0 : 0.0;
                  valueRow.valid = valid;
                  valueRow.note = StringUtils.trimOrNull(qualityValue.note);
                  valueRows.add(valueRow);
               }
            }
         }
      }

      // When no control is enabled, that error replaces any note error found in the loop.
      if(!anyEnabled) {
         errorMessage = R.string.quality_control_error_message_no_enabled;
      }

      if(errorMessage != null) {
         PopupHelper popup = dialog.popupHelper;
         int messageId = errorMessage;
         popup.show(MyApplication.appContext.getString(messageId), null);
         dialog.adapter.notifyDataSetChanged();
         return;
      }

      int userId = dialog.userId;
      // The record's `Quantity` column is filled from the `timestamp` field of the quantity
      // `LabeledValue`.
      Long quantity = ((LabeledValue)dialog.qualityState.quantity).timestamp;
      String note = StringUtils.trimOrNull((String)dialog.qualityState.recordNote);
      String note2 = StringUtils.trimOrNull((String)dialog.qualityState.recordNote2);
      ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
      ArrayList<ContentProviderOperation> operations = new ArrayList<>();
      synchronized(DatabaseHelper.lock) {
         ContentValues values = new ContentValues();
         // One version and one timestamp are shared by the record and all its value rows.
         long dbVersion = DatabaseHelper.incrementActualDbVersion();
         long timestamp = TimeSync.getTime();
         // The record's sync key links each value row back to it; `values` is cleared and reused
         // for each row.
         String recordSyncKey = AppSettings.newSyncKey();
         values.put("SyncKey", recordSyncKey);
         values.put("Quantity", quantity);
         values.put("Note", note);
         values.put("Note2", note2);
         values.put("Timestamp", Long.valueOf(timestamp));
         values.put("UserId", Integer.valueOf(userId));
         values.put("DbVersion", Long.valueOf(dbVersion));
         values.put("SyncState", Integer.valueOf(1));
         // The record insert is added first and the value inserts follow, all applied as a single
         // batch.
         operations.add(ContentProviderOperation.newInsert(IridayProvider.UriTarget.QUALITY_CONTROL_RECORDS.getUri()).withValues(values).build());
         for(QualityValueRow valueRow : valueRows) {
            values.clear();
            values.put("SyncKey", AppSettings.newSyncKey());
            values.put("QualityControlRecordSyncKey", recordSyncKey);
            values.put("QualityControlForArticleStageId", Integer.valueOf(valueRow.articleStageId));
            values.put("Value", Double.valueOf(valueRow.value));
            values.put("IsValid", Boolean.valueOf(valueRow.valid));
            values.put("Note", valueRow.note);
            values.put("DbVersion", Long.valueOf(dbVersion));
            values.put("SyncState", Integer.valueOf(1));
            operations.add(ContentProviderOperation.newInsert(IridayProvider.UriTarget.QUALITY_CONTROL_VALUES.getUri()).withValues(values).build());
         }

         // A batch failure is logged and rethrown, so the dialog stays open and no sync starts.
         try {
            contentResolver.applyBatch("it.mimedex.iriday.mes.contentprovider", operations);
         } catch (RemoteException | OperationApplicationException e) {
            ErrorLogger.saveException(e, true);
            throw new RuntimeException("applyBatch error");
         }
      }

      // The sync, the operation callback and the dismiss run only after the batch is applied and
      // the lock is released.
      new MainSync().syncNow();
      dialog.handleOperationAction();
      dialog.dismiss();
   }
}
