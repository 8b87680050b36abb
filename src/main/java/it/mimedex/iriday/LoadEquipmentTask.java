/*
 * Loads the equipment and protective gear listed for the host's selected article stage off the
 * main thread, then hands the rows to the host's list. The constructor captures the content
 * resolver and the locale tag. doInBackground runs one raw query through IridayProvider and builds
 * the rows: a header, then a group row each time IsPpe changes, then one row per article.
 * onPostExecute publishes the data, marks the selection as made and replaces the progress bar with
 * the list.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import unnamed.EquipmentData;
import unnamed.EquipmentItem;
import unnamed.EquipmentRow;
import unnamed.EquipmentRowType;

public final class LoadEquipmentTask extends AsyncTask<Void, Void, Void> {

	public final EquipmentRequestDialogFragment host;
	public final EquipmentData rows;
	public final ContentResolver resolver;
	public final String localeTag;

	public LoadEquipmentTask(EquipmentRequestDialogFragment host) {
		super();
		this.host = host;
		this.rows = new EquipmentData();
		this.resolver = MyApplication.appContext.getContentResolver();
		// A tag such as it_IT, compared with tArticleDescriptions.Locale; through the LEFT JOIN,
		// articles with no description in that locale still appear, with a null description.
		this.localeTag = Locale.getDefault().toString();
	}

	@Override
	public Void doInBackground(Void... params) {
		ArrayList<EquipmentRow> list = this.rows.items;
		list.add(new EquipmentRow(EquipmentRowType.HEADER));
		String query =
			new StringBuilder("SELECT ")
			.append("_ar._id AS _articleId, ")
			.append("_ar.IsPpe, ")
			.append("_de.Description AS _articleDescription, ")
			.append("_ar.ArticleCode, ")
			.append("_eq.Quantity FROM tArticleStagesForEquipments _eq ")
			.append(" JOIN tArticles _ar ON ")
			.append(" _eq.EquipmentId = _ar._id ")
			.append("LEFT JOIN tArticleDescriptions _de ON ")
			.append("_ar._id = _de._id AND _de.Locale = '")
			.append(this.localeTag)
				.append("' WHERE _ar.IsProduction = 0 AND _ar.IsEquipment = 1 AND _ar.TrackUse = 0 AND _eq.ArticleStageId = ")
				.append(this.host.selectedArticleStage.sequence)
			.append(" AND _eq.Quantity > 0 ORDER BY _ar.IsPpe, _ar.ArticleCode, _ar._id")
		.toString();
		Cursor cursor = null;
		// -1 matches no IsPpe flag, so the first row always opens a group.
		int mgpPreviousVal = -1;
		try {
			cursor = this.resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int mgpVal = cursor.getInt(cursor.getColumnIndex("IsPpe"));
					if (mgpVal != mgpPreviousVal) {
						// Because the query orders by IsPpe, each flag value gets a single group
						// row; any value other than 1 is labelled as equipment.
						EquipmentRowType rowType = mgpVal == 1 ? EquipmentRowType.TYPE_PPE : EquipmentRowType.TYPE_EQUIPMENT;
						EquipmentRow newEmgRow = new EquipmentRow(rowType);
						list.add(newEmgRow);
						mgpPreviousVal = mgpVal;
					}

					EquipmentItem equipmentItem = new EquipmentItem();
					int equipmentArticleId = cursor.getInt(cursor.getColumnIndex("_articleId"));
					equipmentItem.code = cursor.getString(cursor.getColumnIndex("ArticleCode"));
					equipmentItem.description = cursor.getString(cursor.getColumnIndex("_articleDescription"));
					equipmentItem.quantity = cursor.getInt(cursor.getColumnIndex("Quantity"));

					EquipmentRow equipmentRow = new EquipmentRow(EquipmentRowType.EQUIPMENT);
					list.add(equipmentRow);
					equipmentRow.item = equipmentItem;

					/* Maschera di zeri per allineare le quantità (al massimo 4 cifre) */
					int tmpl = Integer.toString(equipmentItem.quantity).length();
					// The mask widens only for a quantity with more digits than the current mask
					// and at most 4 digits. For example, starting from a one-character mask,
					// reading 42 and then 305 gives 00 and then 000, while 12345 has five digits
					// and leaves it unchanged.
					if (tmpl > this.rows.quantityMask.length() && tmpl <= 4) {
						char[] tmpa = new char[tmpl];
						Arrays.fill(tmpa, '0');
						this.rows.quantityMask = new String(tmpa);
					}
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
		EquipmentRequestDialogFragment host = this.host;
		host.listModel.data = this.rows;
		host.selectionMade = true;
		host.titleView.setText(host.selectedArticleStage.getLabel());
		host.adapter.notifyDataSetChanged();
		// selectionMade was just set to true, so this always hides the progress bar and shows the
		// list.
		host.progressBar.setVisibility(host.selectionMade ? View.GONE : View.VISIBLE);
		host.recyclerView.setVisibility(host.selectionMade ? View.VISIBLE : View.GONE);
	}

}
