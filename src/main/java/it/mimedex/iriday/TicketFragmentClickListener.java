/*
 * Handles clicks on the TicketFragment toolbar, picking the action from the ToolbarAction stored
 * as each button's tag. EDIT pops the current fragment and reopens the same ticket through
 * TicketsActivity by its sync key. SAVE checks required fields, writes the ticket row and its
 * attribute values in one content-provider batch, starts a sync, then leaves the screen.
 * ATTACHMENT checks the camera permission and launches CameraActivity for a ticket photo. The
 * listener keeps only the fragment and reads its ticketData, ticketsState, adapter and popupHelper
 * at click time.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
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

import unnamed.AttributeData;
import unnamed.AttributeValue;
import unnamed.TimeSync;
import unnamed.FieldType;
import unnamed.StringUtils;
import unnamed.DatabaseHelper;
import unnamed.Ticket;
import unnamed.TicketFormMode;

/** gestisce i click dei pulsanti azione del TicketFragment */
public final class TicketFragmentClickListener implements View.OnClickListener
{
	public final TicketFragment fragment;
	
	public TicketFragmentClickListener(TicketFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View view)
	{
		// Every button handled here must carry a ToolbarAction tag: any other tag type throws
		// ClassCastException, and a null tag makes the enum switch throw NullPointerException.
		switch((ToolbarAction) view.getTag())
		{
			case BACK:
				fragment.handleBack();
				break;
			
			case EDIT:
				//apre l'editor per il ticket corrente
				TicketsActivity activity = (TicketsActivity) fragment.getActivity();
				// The sync key is read before the fragment is popped, so openTicketFragment can
				// locate the same ticket after this fragment is gone.
				String syncKey = ((Ticket) fragment.ticketData.ticket).syncKey;
				//rimuove il fragment dalla pila
				activity.getFragmentManager().popBackStack();
				activity.openTicketFragment(null, syncKey, true);
				break;
			
			case SAVE:
				Ticket ticket = (Ticket) fragment.ticketData.ticket;
				SparseArray<String> attributeValues = ticket.attributeValues;
				
				// Title is always required, description only when the ticket type sets
				// descriptionRequired, and attributes only when required and not shown as a
				// checkbox. A blank checkbox therefore never blocks saving.
				boolean missingRequiredField = false;
				//memorizza valori vuoti comunque
				if(StringUtils.isBlank(ticket.title))
				{
					ticket.title = "";
					missingRequiredField = true;
				}
				if(StringUtils.isBlank(ticket.description))
				{
					ticket.description = "";
					if(ticket.type.descriptionRequired)
						missingRequiredField = true;
				}
				// Writing "" for an existing key replaces the value in place, so the array size
				// stays fixed and index-based iteration stays valid. Every key with a blank value
				// must have an entry in ticket.attributes, or attributeData is null and the check
				// throws.
				for(int i = 0; i < attributeValues.size(); i++)
				{
					int attributeId = attributeValues.keyAt(i);
					String value = attributeValues.valueAt(i);
					AttributeData attributeData = (AttributeData) ticket.attributes.get(attributeId);
					if(StringUtils.isBlank(value))
					{
						attributeValues.put(attributeId, "");
						missingRequiredField |= attributeData.isRequired && attributeData.displayType != FieldType.CHECKBOX;
					}
				}
				
				// On a missing field nothing is written: the adapter marks the gaps, a popup
				// explains, and the break skips the database step.
				if(missingRequiredField)
				{
					fragment.adapter.highlightMissing();
					fragment.popupHelper.show(
							MyApplication.appContext.getString(R.string.ticket_fragment_popup_message_required_field_missing),
							null);
					break;
				}
				
				// An unmodified ticket is not saved, so no dbVersion is consumed and no sync
				// starts.
				if(!ticket.isModified())
				{
					fragment.popupHelper.show(
							MyApplication.appContext.getString(R.string.ticket_fragment_popup_message_not_modified),
							null);
					break;
				}
				
				//memorizza nel database
				ContentResolver cr = MyApplication.appContext.getContentResolver();
				// The whole batch is built and applied under DatabaseHelper.lock, and one dbVersion is
				// shared by the ticket row and every attribute row.
				synchronized(DatabaseHelper.lock)
				{
					ArrayList<ContentProviderOperation> operations = new ArrayList<>();
					
					long dbVersion = DatabaseHelper.incrementActualDbVersion();
					long now = TimeSync.getTime();
					Integer userID = fragment.ticketsState.getUserId();
					
					ContentValues contentValues = new ContentValues();
					contentValues.put("TicketTypeId", ticket.type.id);
					contentValues.put("TicketStepId", ticket.step.id);
					if(ticket.priority != null)
						contentValues.put("PriorityId", ticket.priority.id);
					contentValues.put("Title", ticket.title);
					contentValues.put("Description", StringUtils.trimOrNull(ticket.description));
					// Empty date text is stored as NULL rather than as an empty string.
					String openDateStr = TextUtils.isEmpty(ticket.openDate.text) ? null : ticket.openDate.text;
					contentValues.put("OpenDateString", openDateStr);
					String closeDateStr = TextUtils.isEmpty(ticket.closeDate.text) ? null : ticket.closeDate.text;
					contentValues.put("CloseDateString", closeDateStr);
					Integer managerId = ticket.manager != null ? ticket.manager.id : null;
					contentValues.put("TicketManagerUserId", managerId);
					// Only the low 24 bits are kept and zero-padded to six hex digits. For example
					// 0xFF3366CC becomes "#3366cc", and 0xFF0000FF becomes "#0000ff"; any alpha
					// byte is dropped.
					String colorStr = ticket.color == null ? null : String.format("#%06x", ticket.color & 0xffffff);
					contentValues.put("Color", colorStr);
					Integer contact = ticket.contact != null ? ticket.contact.id : null;
					contentValues.put("ContactId", contact);
					contentValues.put("CompletionNotes", ticket.completionNotes);
					
					contentValues.put("LocalUpdateTimestamp", now);
					contentValues.put("ArticleStageId", fragment.ticketsState.articleStageId);
					contentValues.put("ProductionArticleId", fragment.ticketsState.productionArticleId);
					contentValues.put("ProductionOrderId", fragment.ticketsState.productionOrderId);
					
					contentValues.put("SyncState", 1);
					contentValues.put("DbVersion", dbVersion);
					
					// A new ticket is inserted with its sync key, a code built from the current
					// local time to the second, the opening user and the creation timestamp. An
					// existing ticket is updated by sync key and records LocalUpdateUserId
					// instead.
					if(((TicketFormMode) fragment.ticketData.mode).isNew())
					{
						contentValues.put("SyncKey", ticket.syncKey);
						DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
						String code = LocalDateTime.now().format(format);
						contentValues.put("TicketCode", code);
						contentValues.put("OpeningUserId", userID);
						contentValues.put("TicketCreateTimestamp", now);
						operations.add(ContentProviderOperation
								.newInsert(IridayProvider.UriTarget.TICKETS.getUri())
								.withValues(contentValues)
								.build());
					}
					else
					{
						String selection = "SyncKey = '" + ticket.syncKey + "'";
						contentValues.put("LocalUpdateUserId", userID);
						operations.add(ContentProviderOperation
								.newUpdate(IridayProvider.UriTarget.TICKETS.getUri())
								.withValues(contentValues)
								.withSelection(selection, null)
								.build());
					}
					
					ArrayList<AttributeValue> attributeValueList = ticket.getAttributeValues();
					if(!attributeValueList.isEmpty())
					{
						Uri attributeValuesUri = IridayProvider.UriTarget.ATTRIBUTE_VALUES_SK.getUri()
								.buildUpon()
								.appendQueryParameter("replace", "true")
								.build();
						// Each attribute value becomes its own insert, tied to the ticket by its
						// sync key. Each row's Timestamp is read again per row, so it can differ
						// slightly from the ticket's `now`.
						for(AttributeValue attributeValue : attributeValueList)
						{
							contentValues = new ContentValues();
							contentValues.put("AttributeId", attributeValue.attributeId);
							contentValues.put("ReferenceTableRowSyncKey", ticket.syncKey);
							contentValues.put("Value", attributeValue.value);
							contentValues.put("Timestamp", TimeSync.getTime());
							contentValues.put("UpdatedUserId", userID);
							contentValues.put("DbVersion", dbVersion);
							operations.add(ContentProviderOperation
									.newInsert(attributeValuesUri)
									.withValues(contentValues)
									.build());
						}
					}
					
					try {
						// If the batch fails, the exception is logged and rethrown unchecked, so
						// neither the sync nor the navigation below runs.
						cr.applyBatch("it.mimedex.iriday.mes.contentprovider", operations);
					} catch(RemoteException|OperationApplicationException e) {
						ErrorLogger.saveException(e, true);
						throw new RuntimeException("applyBatch error");
					}
					
					new MainSync().syncNow();
				}
				
				// A session that started directly on a new ticket closes the whole activity after
				// saving; otherwise the fragment is popped back to the previous screen.
				if(fragment.ticketsState.startWithNewTicket)
				{
					fragment.getActivity().finish();
				}
				else
					fragment.getFragmentManager().popBackStack();
				break;
			
			case ATTACHMENT:
				// Runtime permission checks apply only from API 23; on older versions the camera
				// permission is granted at install, so the camera is opened directly.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
						ContextCompat.checkSelfPermission(MyApplication.appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
					fragment.popupHelper.show(MyApplication.appContext.getString(R.string.pin_prompt_fragment_toast_camera_permesso), null);
				else
				{
					TicketsActivity activity1 = (TicketsActivity) fragment.getActivity();
					// The session expiry is stopped while the camera is in front; onActivityResult re-arms it.
					activity1.headless.stopExpiry();
					Intent intent = new Intent(activity1, CameraActivity.class);
					intent.putExtra("CAMERA_TYPE", CameraActivity.CameraOutputType.TICKET_DOCUMENT_PHOTO);
					intent.putExtra("referenceRowSyncKey", ((Ticket) fragment.ticketData.ticket).syncKey);
					// The server id is added only when the ticket already has one, since new
					// tickets are identified by sync key alone.
					Integer referenceRowId = ((Ticket) fragment.ticketData.ticket).serverId;
					if(referenceRowId != null)
						intent.putExtra("referenceRowId", referenceRowId);
					intent.putExtra("USER_ID", fragment.ticketsState.getUserId());
					intent.putExtra("resizedBitmapWidth", R.dimen.ticket_fragment_document_image_width);
					intent.putExtra("resizedBitmapHeight", R.dimen.ticket_fragment_document_image_height);
					// Started from the fragment with request code 1, so the result comes back to
					// the fragment's onActivityResult.
					fragment.startActivityForResult(intent, 1);
				}
				break;
		}
	}
}
