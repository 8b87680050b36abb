/*
 * Loads, off the main thread, the equipment and protective items required by the owner dialog's
 * article stage, and fills an EquipmentList for its list. doInBackground queries the content
 * provider and builds a flat row list: one leading header, then type headers and item rows. It
 * also tracks a width template for the quantity column. onPostExecute hands the list to the dialog
 * and switches it from the progress bar to the list.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import unnamed.EquipmentList;
import unnamed.ItemModel;
import unnamed.ModelHolder;
import unnamed.ModelListener;

public final class EquipmentStagesLoadTask extends AsyncTask<Void, Void, Void> {

	public final RequiredEquipmentDialog owner;
	public final ContentResolver resolver;
	public final EquipmentList rows = new EquipmentList(1);
	public final String locale;

	public EquipmentStagesLoadTask(RequiredEquipmentDialog owner) {
		this.owner = owner;
		resolver = MyApplication.instance.getContentResolver();
		Locale currentLocale = Locale.getDefault();
		locale = currentLocale.toString();
	}

	@Override
	public final Void doInBackground(Void... params) {
		ArrayList<ModelHolder> data = rows.items;

		data.add(new ModelHolder(ItemModel.HEADER));

		// Selects non-production, untracked equipment articles linked to the stage with a positive
		// quantity, plus their description for the default locale when one exists. Ordering by
		// IsPpe keeps each kind contiguous.
		final String sql = new StringBuilder(
			"SELECT")
			.append(" _ar._id AS _articleId").append(", _ar.IsPpe")
			.append(", _de.Description AS _articleDescription").append(", _ar.ArticleCode").append(", _eq.Quantity").append(" FROM tArticleStagesForEquipments _eq ")
			.append(" JOIN tArticles _ar ON ").append(" _eq.EquipmentId = _ar._id").append(" LEFT JOIN tArticleDescriptions")
			.append(" _de ON _ar._id = _de._id").append(" AND _de.Locale = ").append('\'').append(locale).append('\'')
			.append(" WHERE _ar.IsProduction = 0 AND _ar.IsEquipment = 1 AND _ar.TrackUse = 0 AND _eq.ArticleStageId = ")
			.append(owner.lavoro.articleStageId)
			.append(" AND _eq.Quantity > 0")
			.append(" ORDER BY _ar.IsPpe, _ar.ArticleCode, _ar._id")
			.toString();

		Cursor equipmentCursor = null;

		try {
			equipmentCursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null,
					sql, null, null);

			if (equipmentCursor != null) {

				// Crea un header ad ogni cambio di tipo (PPE / attrezzatura)
				int lastIsPpe = -1;

				while (equipmentCursor.moveToNext()) {
					final int isPpe = equipmentCursor.getInt(equipmentCursor.getColumnIndex("IsPpe"));

					// The first row always differs from -1, so it opens a header. Because rows are
					// sorted by IsPpe with 0 before 1, at most two type headers appear: equipment
					// first, then PPE.
					if (isPpe != lastIsPpe) {
						data.add(new ModelHolder(isPpe == 1 ? ItemModel.TYPE_PPE :ItemModel.TYPE_EQUIPMENT));
						lastIsPpe = isPpe;
					}

					ModelListener model = new ModelListener();

					equipmentCursor.getInt(equipmentCursor.getColumnIndex("_articleId"));
					model.articleCode = equipmentCursor.getString(equipmentCursor.getColumnIndex("ArticleCode"));
					model.description = equipmentCursor.getString(equipmentCursor.getColumnIndex("_articleDescription"));
					model.quantity = equipmentCursor.getInt(equipmentCursor.getColumnIndex("Quantity"));

					ModelHolder modelHolder = new ModelHolder(ItemModel.EQUIPMENT);
					data.add(modelHolder);
					modelHolder.item = model;

					// Calcola la larghezza minima della quantità (max 4 cifre)
					final int count = String.valueOf(model.quantity).length();
					if (count <= 4 && count > rows.widthTemplate.length()) {
						char zeroArr[] = new char[count];
						Arrays.fill(zeroArr, '0');
						rows.widthTemplate = new String(zeroArr);
					}
				}
			}

		} finally {
			if (equipmentCursor != null) equipmentCursor.close();
		}

		return null;
	}

	@Override
	public final void onPostExecute(Void result) {
		// Runs on the main thread after the query. Setting loading to true is what makes the lines
		// below hide the progress bar and show the list.
		owner.itemCallback.data = rows;
		owner.loading = true;
		owner.titleText.setText(owner.lavoro.getTitle());
		owner.adapter.notifyDataSetChanged();
		owner.progressBar.setVisibility(owner.loading ? View.GONE : View.VISIBLE);
		owner.recycler.setVisibility(owner.loading ? View.VISIBLE : View.GONE);
	}
}
