/*
 * Handles the ticket screen's toolbar buttons, choosing the action from the ToolbarAction stored
 * as the clicked view's tag. EDIT replaces the read-only ticket fragment with an editable one for
 * the same ticket. SAVE validates the draft, then writes the ticket and its attribute values in
 * one content-provider batch under the database lock and starts a sync. BACK defers to the
 * fragment, and ATTACHMENT opens the camera for a ticket photo once camera permission is held. The
 * draft, record and shared state all come from the fragment passed to the constructor.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import static it.mimedex.iriday.MyApplication.appContext;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import it.mimedex.iriday.mes.R;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import unnamed.DatabaseHelper;
import unnamed.FieldType;
import unnamed.IndexedLabel;
import unnamed.MainSync;
import unnamed.StringUtils;
import unnamed.TaskEntry;
import unnamed.TicketDraft;
import unnamed.TimeSync;

public final class TicketClickListener implements View.OnClickListener
{
  public final TicketFragment fragment ;




  public TicketClickListener(TicketFragment fragment)
  {
    this.fragment = fragment ;
  }


  @Override
  public final void onClick(View view)
  {
    // Each toolbar view must carry a ToolbarAction as its tag.
    switch ((ToolbarAction) view.getTag())
    {

      // -EDIT: se la fragment è in visualizzazione, si apre un fragment in modifica.

      case EDIT:

        TicketsActivity activity = (TicketsActivity) fragment.getActivity() ;
        // The sync key is read before the fragment is popped, so the editor opens the same ticket.
        String syncKey = fragment.ticketState.draft.syncKey ;
        activity.getFragmentManager().popBackStack() ; // l'altra fragment esce dallo stack
        activity.editTicket(true, syncKey, null) ;
        break ;


      // -SAVE: controlla i singoli campi e poi carica il record

      case SAVE:

        TicketDraft draft = fragment.ticketState.draft ;
        SparseArray<String> attributeValues = draft.attributeValues ;
        boolean missing = false ;

        // A blank title always counts as missing, while a blank description counts only when the
        // ticket type requires one; blank values are reset to empty strings.
        if (StringUtils.isBlank(draft.title))
        {
          missing = true ;
          draft.title = "" ;
        }

        if (StringUtils.isBlank(draft.description))
        {
          draft.description = "" ;
          if (draft.ticketType.required) missing = true ;
        }

        for (int i = 0; i < attributeValues.size(); i++)
        {
          int attributeCode = attributeValues.keyAt(i) ;
          String value = attributeValues.valueAt(i) ;
          // Every key present in attributeValues must have a definition in attributeDefs.
          TaskEntry attributeData = draft.attributeDefs.get(attributeCode) ;

          if (StringUtils.isBlank(value))
          {
            // Putting to a key that already exists replaces the value in place, so the index-based
            // loop stays valid.
            attributeValues.put(attributeCode, "") ;
            // A blank value is missing only for a visible attribute that is not a checkbox; hidden
            // attributes and unchecked checkboxes are allowed.
            if (attributeData.visible && attributeData.type != FieldType.CHECKBOX) missing = true ;
          }
        }

        // Missing fields are reported before the unmodified check, and either case returns without
        // writing anything.
        if (missing)
        {
          fragment.adapter.highlightMissing() ;
          fragment.popupView.show(appContext.getString(R.string.ticket_fragment_popup_message_required_field_missing), null) ;
          return ;
        }
        else if (!fragment.ticketState.draft.isModified())
        {
          fragment.popupView.show(appContext.getString(R.string.ticket_fragment_popup_message_not_modified), null) ;
          return ;
        }

        ContentResolver contentResolver = appContext.getContentResolver() ;
        // The shared lock is held while the db version is read, the batch is applied and the sync
        // is started, so these steps do not interleave with other code that takes the same lock.
        synchronized (DatabaseHelper.dbOperationLock)
        {
          ArrayList<ContentProviderOperation> operationList = new ArrayList<>() ;

          long dbVersion = DatabaseHelper.getDbVersion() ;
          long now = TimeSync.getTime() ;
          Integer currentUserId = fragment.sharedState.getUserId() ;

          ContentValues values = new ContentValues() ;

          values.put("TicketTypeId", fragment.ticketState.draft.ticketType.id) ;
          values.put("TicketStepId", fragment.ticketState.draft.ticketStep.id) ;
          if (fragment.ticketState.draft.priority != null)
            values.put("PriorityId", fragment.ticketState.draft.priority.id) ;
          values.put("Title", fragment.ticketState.draft.title) ;
          values.put("Description", StringUtils.trimOrNull(fragment.ticketState.draft.description)) ;
          // Empty date strings are stored as null rather than "".
          values.put("OpenDateString", !TextUtils.isEmpty(fragment.ticketState.draft.openDate.value) ? fragment.ticketState.draft.openDate.value : null) ;
          values.put("CloseDateString", !TextUtils.isEmpty(fragment.ticketState.draft.closeDate.value) ? fragment.ticketState.draft.closeDate.value : null) ;
          values.put("TicketManagerUserId", fragment.ticketState.draft.manager != null ? fragment.ticketState.draft.manager.id : null) ;
          Integer col = fragment.ticketState.draft.color ;
          // Only the low 24 bits are kept so alpha is dropped: 0xFF3366CC is stored as "#3366cc".
          // Leading zeros are padded, so 0x0000FF becomes "#0000ff".
          values.put("Color", col != null ? String.format("#%06x", 0xffffff & col) : null) ;
          values.put("ContactId", fragment.ticketState.draft.contact != null ? fragment.ticketState.draft.contact.id : null) ;
          values.put("CompletionNotes", fragment.ticketState.draft.completionNotes) ;
          values.put("LocalUpdateTimestamp", now) ;
          values.put("ArticleStageId", fragment.sharedState.articleStageId) ;
          values.put("ProductionArticleId", fragment.sharedState.productionArticleId) ;
          values.put("ProductionOrderId", fragment.sharedState.productionOrderId) ;
          values.put("SyncState", 1) ;
          values.put("DbVersion", dbVersion) ;

          // A new record gets an insert carrying its identity fields, and an existing one gets an
          // update matched by sync key.
          if (fragment.ticketState.record.isNew()) // CASO 1: inserisce il record nuovo
          {
            values.put("SyncKey", fragment.ticketState.draft.syncKey) ;

            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss") ;
            // The code is built from the device's local clock to the second, not from TimeSync, so
            // it can differ from TicketCreateTimestamp.
            values.put("TicketCode", LocalDateTime.now().format(formatter)) ;

            values.put("OpeningUserId", currentUserId) ;
            values.put("TicketCreateTimestamp", now) ;
            operationList.add(ContentProviderOperation.newInsert(IridayProvider.UriTarget.TICKETS.getUri()).withValues(values).build()) ;
          }

          else // CASO 2: aggiorna il record esistente
          {
            // On update, OpeningUserId, TicketCode and TicketCreateTimestamp are left untouched,
            // and LocalUpdateUserId records the editor instead.
            String selection = "SyncKey = '" + fragment.ticketState.draft.syncKey + "'" ;
            values.put("LocalUpdateUserId", currentUserId) ;
            operationList.add(ContentProviderOperation.newUpdate(IridayProvider.UriTarget.TICKETS.getUri()).withValues(values).withSelection(selection, null).build()) ;
          }

          // Attributi del ticket (records singoli).

          ArrayList<IndexedLabel> labels = fragment.ticketState.draft.getLabels() ;

          if (!labels.isEmpty())
          {
            // Each label becomes one insert keyed by its priority as AttributeId and by the ticket
            // sync key, sent to a URI that carries replace=true.
            Uri ticketAttributeUri = IridayProvider.UriTarget.ATTRIBUTE_VALUES_SK.getUri().buildUpon().appendQueryParameter("replace", "true").build() ;

            for (IndexedLabel label: labels)
            {
              values = new ContentValues() ;
              values.put("AttributeId", label.priority) ;
              values.put("ReferenceTableRowSyncKey", fragment.ticketState.draft.syncKey) ;
              values.put("Value", label.name) ;
              // Each attribute row reads TimeSync again, so its timestamp can be slightly later
              // than LocalUpdateTimestamp.
              values.put("Timestamp", TimeSync.getTime()) ;
              values.put("UpdatedUserId", currentUserId) ;
              values.put("DbVersion", dbVersion) ;
              operationList.add(ContentProviderOperation.newInsert(ticketAttributeUri).withValues(values).build()) ;
            }
          }

          // All operations go to the provider in a single batch; on failure the error is logged
          // and rethrown, so no sync starts and the screen stays open.
          try { contentResolver.applyBatch("it.mimedex.iriday.mes.contentprovider", operationList) ; }
          catch (RemoteException | OperationApplicationException e)
          {
            ErrorLogger.saveException(e, true) ;
            throw new RuntimeException("applyBatch error") ;
          }

          new MainSync().syncNow() ;  // Innesca la sincronizzazione
        }

        // A standalone ticket screen closes its activity; otherwise the back stack returns to the
        // previous fragment.
        if (fragment.sharedState.standalone) fragment.getActivity().finish() ;
        else fragment.getFragmentManager().popBackStack() ;
        break ;


      // - BACK

      case BACK: fragment.goBack() ; break ;


      // -CAMERA

      case ATTACHMENT:

        // Runtime permission is checked only from Android M up; older versions go straight to the
        // camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
          fragment.popupView.show(appContext.getString(R.string.pin_prompt_fragment_toast_camera_permesso), null) ;
        }
        else
        {
          TicketsActivity ticketActivity = (TicketsActivity) fragment.getActivity() ;
          // The activity's timer is stopped before leaving for the camera.
          ticketActivity.timer.running = false ;
          ticketActivity.timer.cancelScheduled() ;
          Intent cameraIntent = new Intent(ticketActivity, CameraActivity.class) ;
          cameraIntent.putExtra("CAMERA_TYPE", CameraActivity.CameraOutputType.TICKET_DOCUMENT_PHOTO) ;
          cameraIntent.putExtra("referenceRowSyncKey", fragment.ticketState.draft.syncKey) ;
          // The sync key is always sent, and the row id only when the draft already has a ticket
          // id.
          if (fragment.ticketState.draft.ticketId != null)
            cameraIntent.putExtra("referenceRowId", fragment.ticketState.draft.ticketId);
          cameraIntent.putExtra("USER_ID", fragment.sharedState.getUserId()) ;
          cameraIntent.putExtra("resizedBitmapWidth", R.dimen.ticket_fragment_document_image_width) ;
          cameraIntent.putExtra("resizedBitmapHeight", R.dimen.ticket_fragment_document_image_height) ;
          fragment.startActivityForResult(cameraIntent, 1) ;
        }
        break ;
    }
  }
}
