/*
 * Loads an image bitmap off the UI thread for the details screen, in one of two modes set by the
 * constructor. Mode 1 decodes a cached attachment file. Mode 3 loads a scaled bitmap for the
 * fragment entry found by key, but only if that entry was judged an image at construction. On the
 * UI thread, onPostExecute stores the bitmap and rotation into whichever fragment entries still
 * match, then reloads the affected list sections if the fragment is attached.
 */
package it.mimedex.iriday;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import it.mimedex.iriday.mes.R;

import unnamed.ArticleImageInfo;
import unnamed.BitmapLoader;
import unnamed.ImageFiles;
import unnamed.SelectionState;
import unnamed.UserAttendanceData;

/**
 * Task per il caricamento in background dell'immagine di un allegato in cache o di un elemento del fragment identificato da una chiave
 */
public final class ThumbnailLoadTask extends AsyncTask<Void, Integer, Bitmap> {
	//cache key, utilizzata per gli allegati principali
	public int cacheKey = 0;
	//key nella mappa degli elementi del fragment
	public String key = null;
	//1: allegato in cache, 3: elemento identificato da key
	public final byte mode;
	//file path immagine allegato
	public final String filePath;
	//rotazione dell'immagine
	public final int rotation;
	/**
	 * Decided once, in the key constructor. It stays false for cache-key tasks and for keys with
	 * no entry.
	 */
	public boolean isImage = false;
	public final DettagliLavoroActivity.DetailsOptions fragment;

	/**
	 * costruttore usato per l'immagine di un elemento identificato da key
	 */
	public ThumbnailLoadTask(final DettagliLavoroActivity.DetailsOptions fragment, final String key, final String filePath, final int rotazione) {
		this.fragment = fragment;
		this.mode = 3;
		this.key = key;
		this.filePath = filePath;
		this.rotation = rotazione;
		// The entry is read when the task is built. A key with no entry leaves isImage false, so
		// doInBackground returns null.
		final UserAttendanceData tsUtente = (UserAttendanceData) fragment.attendanceDataByKey.get(key);
		if (tsUtente != null) {
			this.isImage = ImageFiles.isImage(tsUtente.badgeCode);
		}
	}

	/**
	 * usato per le immagini degli allegati in cache
	 */
	public ThumbnailLoadTask(final DettagliLavoroActivity.DetailsOptions fragment, final int cacheKey, final String filePath, final int rotazione) {
		this.fragment = fragment;
		this.mode = 1;
		this.cacheKey = cacheKey;
		this.filePath = filePath;
		this.rotation = rotazione;
	}

	@Override
	public final Bitmap doInBackground(final Void... arg0) {
		final String filePath = this.filePath;
		final byte mode = this.mode;
		// Only modes 1 and 3 produce a bitmap. Anything else returns null.
		switch (mode) {
			case 1:
				return DettagliLavoroActivity.DetailsOptions.decodeBitmap(filePath);
			case 3: {
				// Non-image entries fall out of the switch and return null.
				if (isImage) {
					return BitmapLoader.load(filePath, R.dimen.dettagli_lavoro_fragment_document_icon_width, R.dimen.dettagli_lavoro_fragment_document_icon_height);
				}
			}
		}
		return null;
	}

	@Override
	public final void onPostExecute(final Bitmap result) {
		boolean ricaricaListaAllegati = false;
		boolean ricaricaListaAllegatiComponente = false;
		final int rotation = this.rotation;
		final DettagliLavoroActivity.DetailsOptions fragment = this.fragment;
		final byte mode = this.mode;
		switch (mode) {
			case 1:
				final SelectionState selectionState = (SelectionState) fragment.selectedAttachments.data;
				// The bitmap is stored in data only if its selected index equals this task's cache
				// key. A result for an attachment no longer selected is not stored there.
				if (cacheKey == selectionState.selectedIndex) {
					final ArticleImageInfo articleAttachmentCacheItem = (SelectionState) fragment.selectedAttachments.data;
					articleAttachmentCacheItem.rotation = rotation;
					articleAttachmentCacheItem.bitmap = result;
					ricaricaListaAllegati = true;
				}
				// The same match is checked independently for value, so both holders can be
				// updated by one result.
				if (cacheKey == ((SelectionState) fragment.selectedAttachments.value).selectedIndex) {
					final ArticleImageInfo articleAttachmentCacheItem = (SelectionState) fragment.selectedAttachments.value;
					articleAttachmentCacheItem.rotation = rotation;
					articleAttachmentCacheItem.bitmap = result;
					ricaricaListaAllegati = true;
				}
				/* anche l'allegato del componente ha bisogno di essere aggiornato */
				final ArticleImageInfo articleComponentAttachmentCacheItem = (ArticleImageInfo) fragment.componentAttachmentCache.get(cacheKey);
				// A match in the component attachment cache also marks the components section for
				// reload.
				if (articleComponentAttachmentCacheItem != null) {
					articleComponentAttachmentCacheItem.rotation = rotation;
					articleComponentAttachmentCacheItem.bitmap = result;
					ricaricaListaAllegati = true;
					ricaricaListaAllegatiComponente = true;
				}
				break;
			case 3:
				// The entry is looked up again by key. If it was removed while loading, the result
				// is not stored.
				final UserAttendanceData tsUtente = (UserAttendanceData) fragment.attendanceDataByKey.get(key);
				if (tsUtente != null) {
					// The rotation, bitmap and file path are written to the entry's userId, photo
					// and departmentName fields.
					tsUtente.userId = rotation;
					tsUtente.photo = result;
					tsUtente.departmentName = filePath;
					ricaricaListaAllegati = true;
				}
				break;
		}
		// Without an attached activity the caches are updated but no list is reloaded.
		if (fragment.getActivity() != null) {
			if (ricaricaListaAllegati) ((DettagliLavoroActivity) fragment.getActivity()).reloadList(DettagliLavoroActivity.ListSection.DATI);
			if (ricaricaListaAllegatiComponente) ((DettagliLavoroActivity) fragment.getActivity()).reloadList(DettagliLavoroActivity.ListSection.COMPONENTI);
		}
	}
}
