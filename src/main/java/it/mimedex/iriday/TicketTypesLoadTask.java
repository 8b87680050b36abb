/*
 * Loads, off the main thread, every ticket type with its localized description and colour, grouped
 * under typology headers, for the owner selection dialog. doInBackground runs one raw query and
 * turns the sorted rows into a flat list of typology and type holders. onPostExecute hands that
 * list to the dialog's ticketTypeList, marks it loaded and shows the list instead of the progress
 * bar.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.DataSourceHolder;
import unnamed.ItemKind;
import unnamed.ItemList;
import unnamed.SelectionState;

public final class TicketTypesLoadTask extends AsyncTask<Void, Void, Void> {

	public final TicketTypeSelectionDialogFragment owner;
	public final ContentResolver resolver;
	public final ItemList types = new ItemList(3);
	public final String locale;

	public TicketTypesLoadTask(TicketTypeSelectionDialogFragment owner) {
		this.owner = owner;
		resolver = MyApplication.instance.getContentResolver();
		Locale currentLocale = Locale.getDefault();
		locale = currentLocale.toString();
	}

	@Override
	public final Void doInBackground(Void... params) {
		ArrayList<DataSourceHolder> holders = types.items;

		// Falls back to TicketTypeCode when no description exists for the default locale. Sorting
		// by typology keeps each group's types contiguous.
		final String sql = new StringBuilder("SELECT").append(" _ty._id AS _ticketTypeId")
				.append(", _ty.TicketTypologyId").append(", _ty.Color")
				.append(", IFNULL(_de.Description, _ty.TicketTypeCode) AS _ticketTypeDescription").append(", _gy.Description AS _ticketTypologyDescription")
				.append(" FROM tTicketTypes _ty ").append(" LEFT JOIN tTicketTypeDescriptions _de ON _ty._id = _de._id AND _de.Locale = '").append(locale).append('\'')
				.append(" LEFT JOIN tTicketTypologyDescriptions _gy ON _ty.TicketTypologyId = _gy._id AND _gy.Locale = '").append(locale).append('\'')
				.append(" ORDER BY _ty.TicketTypologyId, IFNULL(_de.Description, _ty.TicketTypeCode)").toString();

		Cursor typeCursor = null;

		try {
			typeCursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);

			if (typeCursor != null) {

				// Crea i raggruppamenti di tipi ticket
				Integer lastGroupId = -1;

				while (typeCursor.moveToNext()) {
					// Crea un header se il gruppo è cambiato
					final Integer ticketTypologyId = !typeCursor.isNull(typeCursor.getColumnIndex("TicketTypologyId")) ?
							typeCursor.getInt(typeCursor.getColumnIndex("TicketTypologyId")) : null;

					// A header is added whenever the typology changes, including a change to or
					// from null. Starting from -1, a first row with typology 2 adds a header. A
					// later row with a null typology adds one more, since 2 differs from null, and
					// further null rows add none.
					if (lastGroupId == null && ticketTypologyId != null || lastGroupId != null && !lastGroupId.equals(ticketTypologyId)) {
						DataSourceHolder typologyModel = new DataSourceHolder(ItemKind.TYPOLOGY);
						lastGroupId = ticketTypologyId;
						typologyModel.typologyDescription = typeCursor.getString(typeCursor.getColumnIndex("_ticketTypologyDescription"));
						holders.add(typologyModel);
					}

					SelectionState ticketTypeState = new SelectionState();
					ticketTypeState.id = typeCursor.getInt(typeCursor.getColumnIndex("_ticketTypeId"));

					// Gestisce il colore
					final String colorStr = typeCursor.getString(typeCursor.getColumnIndex("Color"));
					// A colour that Color.parseColor rejects is logged and leaves the state's
					// colour unchanged, so one bad value does not stop the load.
					if (colorStr != null) {
						try {
							ticketTypeState.color = Color.parseColor(colorStr);
						}
						catch(Exception err) {
							ErrorLogger.saveException(err, true);
						}
					}
					ticketTypeState.description = typeCursor.getString(typeCursor.getColumnIndex("_ticketTypeDescription"));

					DataSourceHolder typeHolder = new DataSourceHolder(ItemKind.TYPE);
					holders.add(typeHolder);
					typeHolder.ticketType = ticketTypeState;
				}
			}

		} finally {
			if (typeCursor != null) typeCursor.close();
		}

		return null;
	}

	@Override
	public final void onPostExecute(Void result) {
		// Runs on the main thread. loaded is set before the visibility lines, so they always show
		// the list and hide the progress bar.
		owner.ticketTypeList.data = types;
		owner.loaded = true;
		owner.adapter.notifyDataSetChanged();
		owner.progressBar.setVisibility(owner.loaded ? View.GONE : View.VISIBLE);
		owner.recyclerView.setVisibility(owner.loaded ? View.VISIBLE : View.GONE);
	}
}
