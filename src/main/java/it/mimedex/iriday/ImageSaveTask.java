/*
 * Saves a captured camera image in the background: it writes the photo bytes held by the shared
 * fragment to disk, records them through the app's content provider as a user photo, an article
 * image or a document row, and then asks the camera activity to finish. doInBackground picks file
 * paths by the fragment's camera type, writes the full-size file (and a thumbnail file for user
 * photos and article images), then calls one of the three save*Record methods. The fragment is
 * shared state: the task reads its camera type, ids and image bytes, and writes back the resized
 * thumbnail, the built document and the finish flag. Database writes take DatabaseHelper.lock
 * while DbSchema.ownerLockB is already held.
 */
package it.mimedex.iriday;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.BitmapUtil;
import unnamed.CapturedDocument;
import unnamed.DatabaseHelper;
import unnamed.FileNameUtil;
import unnamed.ImageFiles;
import unnamed.AppSettings;
import unnamed.TimeSync;

/**
 * Progress = void
 * Params = void
 * Result = void
 */
public final class ImageSaveTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Shared with the camera activity; read for cameraType, userId, articleId, modelArticleId,
	 * bitmapData and photoThumbnail, and written for document, photoThumbnail, bitmapData and
	 * finishRequested.
	 */
	public final CameraActivity.CameraHeadlessFragment fragment;
	/**
	 * Used only by saveDocumentRecord, as FileTitle and as the base of the document's file name,
	 * e.g. "scan" with a "jpg" extension gives "scan.jpg".
	 */
	public String fileTitle;
	/**
	 * For article images, chooses fragment.articleId when true and fragment.modelArticleId when
	 * false, both for the file code and for the row that is looked up.
	 */
	public boolean useAlternateDimensions;
	public boolean applyCrop;
	/**
	 * Table name, row id and sync key are written only into document rows; constructors that don't
	 * set them leave null.
	 */
	public String tableName;
	/**
	 * Integer so it can stay null; the int constructor autoboxes it, and a null value is stored as
	 * a null column.
	 */
	public Integer referenceRowId;
	public String referenceRowSyncKey;
	/**
	 * Read only by saveDocumentRecord; saveImageRecord has its own parameter of the same name that
	 * hides this field.
	 */
	public boolean uploadToModel;

	/**
	 * Sets the fields a document row needs for a given table; referenceRowSyncKey stays null.
	 */
	public ImageSaveTask(CameraActivity.CameraHeadlessFragment  fragment,
			String tableName, int referenceRowId, String fileTitle,
			boolean uploadToModel) {
		this.fragment = fragment;
		this.fileTitle = fileTitle;
		this.tableName = tableName;
		this.referenceRowId = referenceRowId;
		this.uploadToModel = uploadToModel;
	}

	/**
	 * Leaves every other field at its default (null or false), so any row saved from it gets no
	 * table reference or title.
	 */
	public ImageSaveTask(CameraActivity.CameraHeadlessFragment  fragment) {
		this.fragment = fragment;
	}

	/**
	 * Fixes the table to tickets; uploadToModel stays false.
	 */
	public ImageSaveTask(CameraActivity.CameraHeadlessFragment fragment,
			String referenceRowSyncKey, Integer referenceRowId,
			String fileTitle) {
		this.fragment = fragment;
		this.fileTitle = fileTitle;
		tableName = "tTickets";
		this.referenceRowSyncKey = referenceRowSyncKey;
		this.referenceRowId = referenceRowId;
	}

	/**
	 * Sets only the two flags that steer article image saving.
	 */
	public ImageSaveTask(CameraActivity.CameraHeadlessFragment  fragment, boolean useAlternateDimensions, boolean applyCrop) {
		this.fragment = fragment;
		this.useAlternateDimensions = useAlternateDimensions;
		this.applyCrop = applyCrop;
	}

	public void saveDocumentRecord(String syncKey, ImageFiles outputFormat,
			String filePath) {
		// The in-memory document copies fragment.photoThumbnail as it is at this moment, so any
		// resize of the thumbnail must happen before this call.
		fragment.document = new CapturedDocument();
		fragment.document.syncKey = syncKey;
		fragment.document.timestamp = TimeSync.getTime();
		fragment.document.thumbnail = fragment.photoThumbnail;
		fragment.document.fileName = fileTitle + "."
				+ outputFormat.getEstensione();
		fragment.document.mimeType = outputFormat.getMimeType();
		fragment.document.path = filePath;

		synchronized (DatabaseHelper.lock) {
			ContentResolver cr = MyApplication.appContext
					.getContentResolver();
			ContentValues v = new ContentValues();
			v.put("DocumentTypologyId",
					SignatureType.GENERIC.id);
			v.put("SyncKey", syncKey);
			v.put("TableName", tableName);
			v.put("ReferenceTableRowId",
					referenceRowId);
			v.put("ReferenceTableRowSyncKey",
					referenceRowSyncKey);
			v.put("FileTitle", fileTitle);
			// FileExtension keeps a leading dot, while fileName adds its own dot between title and
			// extension.
			v.put("FileExtension",
					"." + outputFormat.getEstensione());
			v.put("FileMime", outputFormat.getMimeType());
			v.put("StateId", 5);
			v.put("Path", filePath);
			v.put("CreatedUserId", fragment.userId);
			v.put("TransferAttempt", 0);
			v.put("DocumentTimestamp",
					fragment.document.timestamp);
			v.put("UploadToModel", uploadToModel);
			v.put("DbVersion",
					DatabaseHelper.getDbVersion());
			cr.insert(IridayProvider.UriTarget.DOCUMENTS.getUri(), v);
		}
	}

	public void saveImageRecord(int articleId, boolean uploadToModel,
			String syncKey, String imageCode, String mimeType,
			String thumbnailFilePath, String fullSizeFilePath)
			throws OperationApplicationException, RemoteException {
		ContentResolver cr = MyApplication.appContext
				.getContentResolver();
		String[] columns;
		String selection;
		Cursor cursor = null;
		// -1 means no image row exists for the article yet, which selects the insert branch below.
		int rowId = -1;

		// The article id is aliased so that the "_id" read below resolves to the tImages column,
		// not the article's.
		columns = new String[] { "tArticles._id AS articleID",
				"tImages.*" };
		selection = "articleID = " + articleId;
		try {
			cursor = cr.query(
					IridayProvider.UriTarget.IMMAGINI_ARTICOLI.getUri(),
					columns, selection, null, null);
			// Only the first matching row is used.
			if (cursor != null && cursor.moveToNext()) {
				rowId = cursor.getInt(cursor
						.getColumnIndex("_id"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// The lookup above runs before the lock is taken; only the write is serialized.
		synchronized (DatabaseHelper.lock) {
			ContentValues v = new ContentValues();
			v.put("SyncKey", syncKey);
			v.put("Code", imageCode);
			// 1 = immagine articolo
			v.put("TypeId", 1);
			v.put("StateId", 5);
			v.put("MimeType", mimeType);
			v.put("Path", thumbnailFilePath);
			v.put("FullSizeImagePath", fullSizeFilePath);
			v.put("TransferAttempt", 0);
			v.put("ImageTimestamp", TimeSync.getTime());
			v.put("UploadToModel", uploadToModel);
			v.put("DbVersion", DatabaseHelper.getDbVersion());
			v.putNull("ServerDocumentId");

			// Aggiorno o inserisco la nuova immagine
			v.put("UpdateUserId", fragment.userId);
			if (rowId != -1) {
				// Aggiorna
				cr.update(IridayProvider.UriTarget.IMAGES.getUri(), v,
						"_id = " + rowId, null);
			} else {
				// Inserisci
				ArrayList<ContentProviderOperation> operations =
						new ArrayList<ContentProviderOperation>();
				// Operation 0 inserts the image; operation 1 takes the new row id from result 0
				// and writes it into the article's ImageId, so both are applied as one batch.
				operations.add(ContentProviderOperation.newInsert(
						IridayProvider.UriTarget.IMAGES.getUri())
						.withValues(v).build());
				// imposta il riferimento tra l'articolo e il nuovo record in
				// TImages
				operations.add(ContentProviderOperation.newUpdate(
						IridayProvider.UriTarget.ARTICLES.getUri())
						.withValueBackReference("ImageId",
								0).withSelection(
								"_id = " + articleId,
								null).build());
				cr.applyBatch("it.mimedex.iriday.mes.contentprovider", operations);
			}
		}
	}

	public void saveUserPhotoRecord(String syncKey, String imageCode,
			String mimeType, String thumbnailFilePath, String fullSizeFilePath)
			throws OperationApplicationException, RemoteException {
		ContentResolver cr = MyApplication.appContext
				.getContentResolver();
		String[] columns;
		String selection;
		Cursor cursor = null;
		int rowId = -1;
		// Same update-or-insert scheme as saveImageRecord, keyed by fragment.userId; these rows
		// set neither UploadToModel nor UpdateUserId.
		columns = new String[] { "tUsers._id AS userId",
				"tImages.*" };
		selection = "userId = " + fragment.userId;

		try {
			cursor = cr.query(
					IridayProvider.UriTarget.FOTO_UTENTI.getUri(), columns,
					selection, null, null);
			if (cursor != null && cursor.moveToNext()) {
				rowId = cursor.getInt(cursor
						.getColumnIndex("_id"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		synchronized (DatabaseHelper.lock) {
			ContentValues v = new ContentValues();
			v.put("SyncKey", syncKey);
			v.put("Code", imageCode);
			// 0 = foto utente
			v.put("TypeId", 0);
			v.put("StateId", 5);
			v.put("MimeType", mimeType);
			v.put("Path", thumbnailFilePath);
			v.put("FullSizeImagePath", fullSizeFilePath);
			v.put("TransferAttempt", 0);
			v.put("ImageTimestamp", TimeSync.getTime());
			v.put("DbVersion", DatabaseHelper.getDbVersion());
			v.putNull("ServerDocumentId");
			if (rowId != -1) {
				// Aggiorna
				cr.update(IridayProvider.UriTarget.IMAGES.getUri(), v,
						"_id = " + rowId, null);
			} else {
				// Inserisci
				ArrayList<ContentProviderOperation> operations =
						new ArrayList<ContentProviderOperation>();
				operations.add(ContentProviderOperation.newInsert(
						IridayProvider.UriTarget.IMAGES.getUri())
						.withValues(v).build());
				// imposta il riferimento tra l'utente e il nuovo record in TImages
				operations.add(ContentProviderOperation.newUpdate(
						IridayProvider.UriTarget.USERS.getUri())
						.withValueBackReference("PhotoId", 0)
						.withSelection(
								"_id = " + fragment.userId,
								null).build());
				cr.applyBatch("it.mimedex.iriday.mes.contentprovider", operations);
			}
		}
	}

	@Override
	public Void doInBackground(Void... params) {
		String ownerCode;
		String imageCode;
		ImageFiles outputFormat = ImageFiles.JPEG;
		String filePath = null;
		String fullSizeFilePath = null;
		File fullSizeImageFile;
		FileOutputStream outputStream = null;
		FileOutputStream thumbnailOutputStream = null;
		// The new sync key becomes the SyncKey of whichever row is saved and, for documents, also
		// names the file.
		synchronized (DbSchema.ownerLockB) {
			ownerCode = AppSettings.newSyncKey();
			switch (fragment.cameraType) {
			// User photos and article images get both a thumbnail path and a full-size path.
			// Documents write only the full-size file, named from the new row's sync key.
			case USER_PHOTO:
				imageCode = Integer.toString(fragment.userId);
				// The 0 matches the TypeId that saveUserPhotoRecord stores; the same code and type
				// with the last flag false or true give the thumbnail and full-size paths.
				filePath = FileNameUtil.buildImagePathFor(imageCode,
						0,
						outputFormat.getMimeType(), false);
				fullSizeFilePath = FileNameUtil.buildImagePathFor(imageCode,
						0,
						outputFormat.getMimeType(), true);
				break;
			case ARTICLE_IMAGE:
				if (useAlternateDimensions) {
					imageCode = Integer.toString(fragment.articleId);
				} else {
					imageCode = Integer.toString(fragment.modelArticleId);
				}
				// Type 1 matches the TypeId written by saveImageRecord.
				filePath = FileNameUtil.buildImagePathFor(imageCode,
						1,
						outputFormat.getMimeType(), false);
				fullSizeFilePath = FileNameUtil.buildImagePathFor(imageCode,
						1,
						outputFormat.getMimeType(), true);
				break;
			case DETTAGLI_LAVORO_DOCUMENT_PHOTO:
			case TICKET_DOCUMENT_PHOTO:
				imageCode = null;
				filePath = null;
				// Documents have no thumbnail file, so filePath stays null and no thumbnail stream
				// is opened.
				fullSizeFilePath = FileNameUtil.getDocumentPath(ownerCode);
				break;
			default:
				throw new RuntimeException("CameraOutputType "+ fragment.cameraType+
						" non supportato");
			}

			fullSizeImageFile = new File(fullSizeFilePath);
			File thumbnailFile = null;
			try {
				outputStream = new FileOutputStream(fullSizeImageFile, false);
				outputStream.write(fragment.bitmapData);
				// The thumbnail file is written only for the two types that computed a filePath.
				if (fragment.cameraType == CameraActivity.CameraOutputType.USER_PHOTO ||
						fragment.cameraType == CameraActivity.CameraOutputType.ARTICLE_IMAGE) {
					thumbnailFile = new File(filePath);
					thumbnailOutputStream = new FileOutputStream(thumbnailFile, false);
					thumbnailOutputStream.write(fragment.photoThumbnail);
				}
				Resources resources = MyApplication.appContext
						.getResources();
				switch (fragment.cameraType) {
				case USER_PHOTO:
					saveUserPhotoRecord(ownerCode, imageCode,
							outputFormat.getMimeType(),
							filePath, fullSizeFilePath);
						// Declared inside the switch block, so the ticket case below reuses these
						// variables and assigns them itself.
						int newWidth, newHeight;
						// The arguments hold dimension resource ids, converted to pixels; e.g. a
						// 48dp dimension at density 1.5 gives 72.
						newWidth = resources.getDimensionPixelOffset(
								fragment.getArguments()
								.getInt("resizedBitmapWidth"));
						newHeight = resources.getDimensionPixelOffset(
								fragment.getArguments()
								.getInt("resizedBitmapHeight"));
						// Resized after the thumbnail file was written, so the file keeps the
						// unresized bytes and only the in-memory copy shrinks.
						fragment.photoThumbnail =
								BitmapUtil.resize(fragment.photoThumbnail, newWidth, newHeight);
					break;
				case ARTICLE_IMAGE:
					// The row is flagged for upload only when alternate dimensions and cropping
					// are both on.
					saveImageRecord(useAlternateDimensions ?
							fragment.articleId : fragment.modelArticleId,
							useAlternateDimensions && applyCrop,
							ownerCode, imageCode, outputFormat.getMimeType(),
							filePath, fullSizeFilePath);
					break;
				case TICKET_DOCUMENT_PHOTO:
					/* redimensiono il thumbnail */
					newWidth = resources.getDimensionPixelOffset(
							fragment.getArguments()
							.getInt("resizedBitmapWidth"));
					newHeight = resources.getDimensionPixelOffset(
							fragment.getArguments()
							.getInt("resizedBitmapHeight"));
					// Ticket documents build the thumbnail from the full bitmap data, unlike user
					// photos, which resize the existing thumbnail.
					fragment.photoThumbnail = BitmapUtil
							.resize(fragment.bitmapData, newWidth, newHeight);
					// il thumbnail va nel documento: prosegue col salvataggio
				case DETTAGLI_LAVORO_DOCUMENT_PHOTO:
					// Ticket photos fall through to here after resizing, so the document gets the
					// new thumbnail.
					saveDocumentRecord(ownerCode, outputFormat, fullSizeFilePath);
					break;
				default:
					throw new RuntimeException("CameraOutputType "+ fragment.cameraType+
							" non supportato");
				}
			} catch (IOException | RemoteException | OperationApplicationException ex) {
				// On any write or provider failure the fragment's image data is cleared and the
				// written files are removed, so no file is left without a row.
				fragment.bitmapData = null;
				fullSizeImageFile.delete();
				fragment.photoThumbnail = null;
				if (thumbnailFile != null) {
					thumbnailFile.delete();
				}
				ErrorLogger.saveException(ex, true);
			} finally {
				// Streams are closed here on success and failure alike; a close error is logged
				// without stopping the other close.
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException ex) {
						ErrorLogger.saveException(ex, true);
					}
				}
				if (thumbnailOutputStream != null) {
					try {
						thumbnailOutputStream.close();
					} catch (IOException ex) {
						ErrorLogger.saveException(ex, true);
					}
				}
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		// The flag is set before the activity check, so it is recorded even when the fragment has
		// no activity at this point; finishing happens whether or not the save succeeded.
		fragment.finishRequested = true;
		if (fragment.getActivity() != null) {
			((CameraActivity) fragment.getActivity()).finishWithResult();
		}
	}

}
