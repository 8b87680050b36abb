/*
 * Reads document attachments from the content provider into reusable item objects and builds
 * signature text. loadDocumentsForRow narrows loadDocuments to one referenced table row at the
 * icon size. loadDocuments maps each cursor row onto an item, reusing one from itemMap when its
 * SyncKey is known, and appends it to the caller's list. hasDocuments checks an article stage for
 * documents.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;

import it.mimedex.iriday.mes.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import unnamed.BitmapLoader;
import unnamed.ImageFiles;
import unnamed.DebugLog;
import unnamed.ViewInflater;
import unnamed.StringUtils;
import unnamed.UserAttendanceData;

public abstract class DocumentQueries {

	public static final int DEFAULT_ID;

	static {
		DEFAULT_ID = 0;
		DebugLog.makeLogTag("DocStatics");
	}


	public static void loadDocumentsForRow(ContentResolver contentResolver, String tableName, int tableRowId, ArrayList<UserAttendanceData> documents, HashMap<String, UserAttendanceData> itemMap) {
		loadDocuments(contentResolver, "TableName = '" + tableName + "' AND ReferenceTableRowId = " + tableRowId, documents, itemMap, R.dimen.dettagli_lavoro_fragment_document_icon_width, R.dimen.dettagli_lavoro_fragment_document_icon_height);
	}

	public static void loadDocuments(ContentResolver contentResolver, String whereExp, ArrayList<UserAttendanceData> documents, HashMap<String, UserAttendanceData> itemMap, int desiredWidth, int desiredHeight) {
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(IridayProvider.UriTarget.DOCUMENTS.getUri(), null, whereExp, null, "DocumentTimestamp");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					final String syncKey = cursor.getString(cursor.getColumnIndex("SyncKey"));
					// With a map, rows reuse items by SyncKey, so a repeated load updates the same
					// object and keeps its loaded photo; with a null map every row gets a new
					// item.
					UserAttendanceData item = (itemMap == null) ? null : itemMap.get(syncKey);
					final boolean userExists = (item != null);
					if (!userExists) {
						item = new UserAttendanceData();
						item.userId = DEFAULT_ID;
						item.userName = syncKey;
						if (itemMap != null) {
							itemMap.put(syncKey, item);
						}
					}
					item.user = SignatureType.get(cursor.getInt(cursor.getColumnIndex("DocumentTypologyId")));
					item.pin = cursor.getString(cursor.getColumnIndex("FileTitle"));
					item.synced = cursor.getInt(cursor.getColumnIndex("IsLink")) == 1;
					// Link rows store UrlLink in note and skip the file fields. File rows append
					// the extension to the title, and a bitmap is loaded only when none exists
					// yet, a path is present and the mime type is an image.
					if (item.synced) {
						item.note = cursor.getString(cursor.getColumnIndex("UrlLink"));
					} else {
						final String extension = cursor.getString(cursor.getColumnIndex("FileExtension"));
						if (extension != null) {
							item.pin = item.pin + extension;
						}
						item.badgeCode = cursor.getString(cursor.getColumnIndex("FileMime"));
						final String fullPath = item.departmentName = cursor.getString(cursor.getColumnIndex("Path"));
						if (item.photo == null && fullPath != null && ImageFiles.isImage(item.badgeCode)) {
							item.photo = BitmapLoader.load(item.departmentName, desiredWidth, desiredHeight);
						}
					}
					item.userId = cursor.getInt(cursor.getColumnIndex("StateId"));
					item.timestamp = cursor.getLong(cursor.getColumnIndex("DocumentTimestamp"));
					// attendanceId is the item's index in documents; the list is appended to, not
					// cleared, so the index counts items that were already there.
					item.attendanceId = documents.size();
					documents.add(item);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static boolean hasDocuments(ContentResolver contentResolver, int articleStageId, SignatureType documentTypology) {
		String query = ViewInflater.concat(
				"SELECT 1 FROM tDocuments WHERE TableName = 'tArticleStages' AND ReferenceTableRowId = ", articleStageId
		);
		// A null typology matches documents of any typology, and LIMIT 1 stops at the first match.
		if (documentTypology != null) {
			query = ViewInflater.startBuilder(
					query,
					" AND DocumentTypologyId = ").append(documentTypology.id).toString();
		}
		query += " LIMIT 1";

		return DbUtils.rawQueryExists(contentResolver, query);
	}


	public static String buildSignatureText(long timeMillis, String returnTextOnly) {
		final String SIGNED_PREFIX = MyApplication.appContext.getString(R.string.signature) + ' ';

		final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		final String strDate = dateFormat.format(calendar.getTime());

		boolean useNote = !StringUtils.isBlank(returnTextOnly);
		if (useNote) {
			returnTextOnly = returnTextOnly.trim();
			// The budget of 249 characters covers prefix, date and note, and an ordinary date here
			// is 19 characters. With a 10-character prefix and a 250-character note, diff is 30
			// and the note is cut to 220. If diff reaches the note's own length, the note is
			// dropped and only prefix and date are returned.
			final int totalSize = SIGNED_PREFIX.length() + strDate.length() + returnTextOnly.length();
			final int diff = totalSize - 249;
			if (diff > 0) {
				if (diff < returnTextOnly.length()) {
					returnTextOnly = returnTextOnly.substring(0, returnTextOnly.length() - diff);
				} else {
					useNote = false;
				}
			}
		}

		return useNote ? SIGNED_PREFIX + returnTextOnly + " " + strDate : SIGNED_PREFIX + strDate;
	}
}
