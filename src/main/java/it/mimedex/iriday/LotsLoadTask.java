/*
 * Builds, off the UI thread, the row list the equipment dialog shows for the host's selected lots,
 * then hands it to the host on the UI thread. doInBackground runs one raw SQL query through the
 * content provider and turns its rows into a header, a type row at each PPE/equipment switch, one
 * row per article and one serial row per lot; onPostExecute installs the list and refreshes the
 * host's views.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import unnamed.EquipmentItem;
import unnamed.EquipmentLot;
import unnamed.EquipmentRow;
import unnamed.EquipmentRowType;
import unnamed.StoreBreadcrumb;

public final class LotsLoadTask extends AsyncTask<Void, Object, Void>
{
  public final ShowEquipDialogFragment host;
  /**
   * Its first element is the HEADER row.
   */
  public final ArrayList<EquipmentRow> items = new ArrayList<>();

  public LotsLoadTask(final ShowEquipDialogFragment v)
  {
    host = v;
  }

  public final ContentResolver resolver = MyApplication.appContext.getContentResolver();
  /**
   * Taken when the task is built; it picks which localized description the LEFT JOIN returns, and
   * an article with no row for this tag gets a null description.
   */
  public final String localeTag = Locale.getDefault().toString();

  @Override
  public final Void doInBackground(final Void... params)
  {
    final EquipmentRow hi = new EquipmentRow(EquipmentRowType.HEADER);
    final ArrayList<EquipmentRow> items = this.items;
    items.add(hi);
    // The ORDER BY keeps rows of one IsPpe value together and, within them, the lots of one
    // article together, so each article's serial rows follow its article row. Joining vStoreStocks
    // with Quantity > 0 drops unstocked lots and gives one row per store holding a lot.
    final String query = "SELECT _ar._id AS _articleId, _ar.IsPpe, _de.Description AS _articleDescription, " + "_ar.ArticleCode, _lo._id AS _lotId, _lo.Code AS _lotCode, _st._id AS _storeId, " + "_st.Code AS _storeCode, _st.PathPrefixFormatted AS _storePathPrefixFormatted FROM " + "tLots _lo JOIN vStoreStocks _ss ON _lo.ArticleId =  _ss.ArticleId AND _lo._id = _ss.LotId " + "JOIN tStores _st ON _ss.StoreId = _st._id JOIN tArticles _ar ON _lo.ArticleId = _ar._id " + "LEFT JOIN tArticleDescriptions _de ON _ar._id = _de._id AND _de.Locale = '" + localeTag + "' WHERE _lo._id IN " + DbUtils.formatIntList(host.selectedLotIds) + " AND " + "_ss.Quantity > 0 ORDER BY _ar.IsPpe, _ar.ArticleCode, _ar._id, _lo.Code, _lo._id";
    final SparseArray<EquipmentItem> articleById = new SparseArray<>();
    Cursor cursor = null;
    try
    {
      cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
      if (cursor != null)
      {
        final HashSet<Integer> lotIds = new HashSet<>();
        final SparseArray<StoreBreadcrumb> storesById = new SparseArray<>();
        // Starting at -1 makes the first row open a type section; e.g. IsPpe values 0, 0, 1 add
        // TYPE_EQUIPMENT before the first row and TYPE_PPE before the third.
        int lastIsPpe = -1;
        while (cursor.moveToNext())
        {
          final int isPpe = cursor.getInt(cursor.getColumnIndex("IsPpe"));
          if (isPpe != lastIsPpe)
          {
            lastIsPpe = isPpe;
            items.add(new EquipmentRow(isPpe == 1 ? EquipmentRowType.TYPE_PPE:EquipmentRowType.TYPE_EQUIPMENT));
          }
          final int lotId = cursor.getInt(cursor.getColumnIndex("_lotId"));
          // A lot stocked in several stores comes back once per store; only the first such row the
          // cursor returns is kept, and its store is used.
          if (lotIds.contains(lotId))
            continue; // lotto già elaborato
          lotIds.add(lotId);
          final int articleId = cursor.getInt(cursor.getColumnIndex("_articleId"));
          // Later lots of the same article reuse this item and add only SERIAL rows.
          EquipmentItem e = articleById.get(articleId);
          if (e == null)
          {
            e = new EquipmentItem();
            articleById.put(articleId, e);
            e.code = cursor.getString(cursor.getColumnIndex("ArticleCode"));
            e.description = cursor.getString(cursor.getColumnIndex("_articleDescription"));
            final EquipmentRow ar = new EquipmentRow(EquipmentRowType.EQUIPMENT);
            items.add(ar);
            ar.item = e;
          }
          final EquipmentRow s = new EquipmentRow(EquipmentRowType.SERIAL);
          items.add(s);
          // storesById is never filled, so every lot builds its store from the current cursor row.
          final StoreBreadcrumb store = storesById.get(cursor.getInt(cursor.getColumnIndex("_storeId")));
          s.lot = new EquipmentLot();
          s.lot.id = lotId;
          s.lot.code = cursor.getString(cursor.getColumnIndex("_lotCode"));
          s.lot.store = store == null ? StoreBreadcrumb.fromCursor(cursor):store;
        }
      }
    }
    finally
    {
      // The cursor is closed even if reading a row throws; a null cursor leaves just the header
      // row.
      if (cursor != null)
        cursor.close();
    }
    return null;
  }

  @Override
  public final void onPostExecute(final Void result)
  {
    final ShowEquipDialogFragment h = host;
    // Runs on the UI thread; loading is cleared before the visibility lines, so the bar is always
    // hidden and the list shown.
    h.selectionState.items = items;
    h.loading = false;
    h.titleView.setText(h.currentItem.getLabel());
    h.adapter.notifyDataSetChanged();
    h.progressBar.setVisibility(h.loading ? View.VISIBLE:View.GONE);
    h.recyclerView.setVisibility(h.loading ? View.GONE:View.VISIBLE);
  }
}
