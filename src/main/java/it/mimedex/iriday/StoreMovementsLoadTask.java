/*
 * Loads the latest store movements for the history fragment off the main thread and then shows
 * them. doInBackground queries the movement-history provider for movements not tied to a picking
 * list, newest first. It maps each row to a StoreMovement with optional source and destination
 * locations. onPostExecute runs on the main thread, hands the finished list to the fragment and
 * switches its progress, list and empty views. The two steps share only the movements field.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.TransferType;
import unnamed.LoadState;
import unnamed.StoreLocation;
import unnamed.StoreMovement;
import unnamed.ViewInflater;

public final class StoreMovementsLoadTask extends AsyncTask<Void, Void, Void> {
	/**
	 * The fragment whose list, adapter and views are updated once loading finishes.
	 */
	public final StoreHistoryFragment fragment;

	/**
	 * Starts empty, and doInBackground replaces it only after the whole cursor has been read, so
	 * onPostExecute receives a complete list.
	 */
	public ArrayList<StoreMovement> movements = new ArrayList<StoreMovement>();


	public StoreMovementsLoadTask(StoreHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final Void doInBackground(Void... params) {

		final ArrayList<StoreMovement> _items = new ArrayList<>();

		final ContentResolver contentResolver = MyApplication.appContext.getContentResolver();

		final String[] projection = new String[]{
				"tStoreMovements.*",
				"tArticles.ArticleCode AS _articleCode",
				"tArticles.Traceability AS _articleTraceability",
				"tArticleDescriptions.Description AS _articleDescription",
				"COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode",
				"aSourceStorse.Code AS sourceStoreCode",
				"aSourceStorse.PathPrefixFormatted AS sourceStorePathPrefixFormatted",
				"aSourceStoreDescriptions.Description AS sourceStoreDescription",
				"aDestinationStores.Code AS destinationStoreCode",
				"aDestinationStores.PathPrefixFormatted AS destinationStorePathPrefixFormatted",
				"aDestinationStoreDescriptions.Description AS destinationStoreDescription",
				"vUsersWrap.FirstName",
				"vUsersWrap.LastName",
				"tLots.Code AS _lotCode"
		};

		final String lightGray = UiUtils.colorToHex(R.color.grigio_material_850);
		final String lightArrow = ViewInflater.concat("<font color=\"", UiUtils.colorToHex(R.color.grigio), "\"> > </font>");

		Cursor cursor = null;
		try {
			// The row limit of 30 and the default locale travel as URI query parameters, so the
			// provider decides how they are applied.
			cursor = contentResolver.query(
					IridayProvider.UriTarget.STORE_MOVEMENT_HISTORY.getUri().buildUpon()
							.appendQueryParameter("limit", "30")
							.appendQueryParameter("locale", java.util.Locale.getDefault().toString()).build(),
					projection, "tStoreMovements.PickingListSyncKey IS NULL", null, "tStoreMovements.Timestamp DESC"
			);

			if (cursor != null) {
				while (cursor.moveToNext()) {

					final StoreMovement storeMovement = new StoreMovement();

					// Source Store
					final boolean hasSource = !cursor.isNull(cursor.getColumnIndex("SourceStoreId"));
					// A store side exists only when its id column is non-null. Its label uses the
					// path prefix as a format string with the gray HTML arrow as the argument,
					// followed by the code in bold gray.
					if (hasSource) {
						final StoreLocation source = storeMovement.source = new StoreLocation();
						source.storeId = cursor.getInt(cursor.getColumnIndex("SourceStoreId"));
						source.code = cursor.getString(cursor.getColumnIndex("sourceStoreCode"));
						source.pathPrefix = cursor.getString(cursor.getColumnIndex("sourceStorePathPrefixFormatted"));
						source.description = cursor.getString(cursor.getColumnIndex("sourceStoreDescription"));
						source.label = String.format(source.pathPrefix, lightArrow) + "<font color=\"" + lightGray + "\"><b>" + source.code + "</b></font>";
						String.format(source.pathPrefix, " > ");
					}
					// Destination Store
					final boolean hasDestination = !cursor.isNull(cursor.getColumnIndex("DestinationStoreId"));
					if (hasDestination) {
						final StoreLocation destination = storeMovement.destination = new StoreLocation();
						destination.storeId = cursor.getInt(cursor.getColumnIndex("DestinationStoreId"));
						destination.code = cursor.getString(cursor.getColumnIndex("destinationStoreCode"));
						destination.pathPrefix = cursor.getString(cursor.getColumnIndex("destinationStorePathPrefixFormatted"));
						destination.description = cursor.getString(cursor.getColumnIndex("destinationStoreDescription"));
						destination.label = String.format(destination.pathPrefix, lightArrow) + "<font color=\"" + lightGray + "\"><b>" + destination.code + "</b></font>";
						String.format(destination.pathPrefix, " > ");
					}
					// Azione HISTORY
					if (!hasSource) {
						// Destination only means LOAD, source only means UNLOAD, and both mean
						// MOVING. A row with neither is logged as an error and skipped, so it
						// never reaches the list.
						if (hasDestination) {
							storeMovement.type = TransferType.LOAD;
						} else {
							//magazzini STORAGE nulli
							ErrorLogger.logError("Situazione non prevista", "Nessun magazzino", "it.mimedex.iriday.StoreMovementsHistoryFragment", "getHistoyEvents");
							continue;
						}
					} else {
						if (!hasDestination) {
							storeMovement.type = TransferType.UNLOAD;
						} else {
							storeMovement.type = TransferType.MOVING;
						}
					}

					storeMovement.id = cursor.getInt(cursor.getColumnIndex("_id"));

					storeMovement.articleCode = cursor.getString(cursor.getColumnIndex("_articleCode"));
					storeMovement.traceabilityType = Traceability.get(cursor.getInt(cursor.getColumnIndex("_articleTraceability")));
					storeMovement.traceabilityCode = cursor.getString(cursor.getColumnIndex("_lotCode"));
					cursor.getString(cursor.getColumnIndex("_articleDescription"));
					storeMovement.unitCode = cursor.getString(cursor.getColumnIndex("_unitCode"));


					// A null quantity becomes zero, so every movement in the list has a quantity.
					if (!cursor.isNull(cursor.getColumnIndex("Quantity"))) {
						storeMovement.quantity = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("Quantity")));
					} else {
						storeMovement.quantity = BigDecimal.ZERO;
					}

					storeMovement.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));
					storeMovement.userName = UiUtils.joinNonEmpty(cursor.getString(cursor.getColumnIndex("FirstName")), cursor.getString(cursor.getColumnIndex("LastName")), true);
					storeMovement.syncState = cursor.getInt(cursor.getColumnIndex("SyncState"));

					_items.add(storeMovement);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		movements = _items;

		return null;
	}


	@Override
	public final void onPostExecute(Void param) {

		// The list is handed over and loadState is set to FINALIZED before the visibility checks,
		// so showProgressBar comes out false here. The progress bar is hidden, the recycler view
		// shows when the list has items, and the empty view shows when it has none.
		fragment.items.list = movements;
		fragment.loadState = LoadState.FINALIZED;
		fragment.adapter.notifyDataSetChanged();

		final boolean showProgressBar = fragment.loadState == LoadState.NOT_EXECUTED || fragment.loadState == LoadState.ONGOING;
		fragment.progressBar.setVisibility(showProgressBar ? VISIBLE : GONE);
		fragment.recyclerView.setVisibility(!showProgressBar && fragment.items.list.size() > 0 ? VISIBLE : GONE);
		fragment.emptyView.setVisibility(showProgressBar || fragment.items.list.size() > 0 ? GONE : VISIBLE);
	}
}
