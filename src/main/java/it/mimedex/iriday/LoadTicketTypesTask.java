/*
 * Loads all ticket types in the background, grouped by typology, and hands them to the host
 * dialog's list. doInBackground runs one raw query through IridayProvider, ordered by typology and
 * then by description. It adds a TYPOLOGY header whenever the typology id differs from the
 * previous row's, followed by a TYPE item carrying the id, the parsed color and the description.
 * onPostExecute installs the list, marks a type as selected, refreshes the adapter and replaces
 * the progress bar with the list.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.TicketTypeList;
import unnamed.TicketListItem;
import unnamed.TicketListItemType;
import unnamed.TicketType;

public final class LoadTicketTypesTask extends AsyncTask<Void, Void, Void> {

	public final TicketTypeSelectDialogFragment host;
	public final TicketTypeList rows;
	public final ContentResolver resolver;
	public final String localeTag;

	public LoadTicketTypesTask(TicketTypeSelectDialogFragment host) {
		super();
		this.host = host;
		this.rows = new TicketTypeList();
		this.resolver = MyApplication.appContext.getContentResolver();
		this.localeTag = Locale.getDefault().toString();
	}

	@Override
	public Void doInBackground(Void... params) {
		String localeTag = this.localeTag;
		// The description uses the current locale when available and otherwise falls back to the
		// ticket type code; the typology description stays null when there is none for the locale.
		String query = "SELECT _ty._id AS _ticketTypeId, _ty.TicketTypologyId, _ty.Color, IFNULL(_de.Description, _ty.TicketTypeCode) AS _ticketTypeDescription, _gy.Description AS _ticketTypologyDescription FROM tTicketTypes _ty " +
			" LEFT JOIN tTicketTypeDescriptions _de ON _ty._id = _de._id AND _de.Locale = '" + localeTag + "'" +
			" LEFT JOIN tTicketTypologyDescriptions _gy ON _ty.TicketTypologyId = _gy._id AND _gy.Locale = '" + localeTag + "'" +
			" ORDER BY _ty.TicketTypologyId, IFNULL(_de.Description, _ty.TicketTypeCode)";
		Cursor cursor = null;
		// Starts at -1 rather than null so that a first row with a null typology still gets a
		// header. For example, typology ids null, null, 3 put headers before the first and third
		// rows only.
		Integer previousTicketTypologyId = -1;
		try {
			cursor = this.resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Integer ticketTypologyId = null;
					if (!cursor.isNull(cursor.getColumnIndex("TicketTypologyId"))) {
						ticketTypologyId = cursor.getInt(cursor.getColumnIndex("TicketTypologyId"));
					}

					ArrayList<TicketListItem> ticketListItemsList = this.rows.items;
					/* Nuova tipologia: aggiunge la riga di intestazione del gruppo */
					if (previousTicketTypologyId == null ? (ticketTypologyId != null) : !previousTicketTypologyId.equals(ticketTypologyId)) {
						TicketListItem groupListItem = new TicketListItem(TicketListItemType.TYPOLOGY);
						groupListItem.typologyDescription = cursor.getString(cursor.getColumnIndex("_ticketTypologyDescription"));
						ticketListItemsList.add(groupListItem);
					} else {
						ticketTypologyId = previousTicketTypologyId;
					}

					TicketType ticketType = new TicketType();
					ticketType.id = cursor.getInt(cursor.getColumnIndex("_ticketTypeId"));
					String colorString = cursor.getString(cursor.getColumnIndex("Color"));
					if (colorString != null) {
						// A color string that Color.parseColor cannot read is logged and leaves
						// the type's color at its default, so one bad row does not abort the load.
						try {
							ticketType.color = Color.parseColor(colorString);
						} catch (Exception e) {
							ErrorLogger.saveException(e, true);
						}
					}
					ticketType.description = cursor.getString(cursor.getColumnIndex("_ticketTypeDescription"));

					TicketListItem ticketListItem = new TicketListItem(TicketListItemType.TYPE);
					ticketListItem.ticketType = ticketType;
					ticketListItemsList.add(ticketListItem);

					previousTicketTypologyId = ticketTypologyId;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		TicketTypeSelectDialogFragment host = this.host;
		host.listModel = this.rows;
		host.typeSelected = true;
		host.adapter.refresh();
		// typeSelected is always true at this point, so the list is shown and the progress bar
		// hidden.
		host.progressBar.setVisibility(host.typeSelected ? View.GONE : View.VISIBLE);
		host.recyclerView.setVisibility(host.typeSelected ? View.VISIBLE : View.GONE);
	}

}
