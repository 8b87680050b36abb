package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import unnamed.EquipmentRow;
import unnamed.EquipmentRowType;
import unnamed.ObserverSet;
import unnamed.StoreInfo;
import unnamed.StringPair;

/**
 * Background load of the selected lots into equipment rows: a header, then a type row per IsPpe
 * group, an article row per new article and a serial row per lot.
 */
public final class LotsLoadTask extends AsyncTask<Void, Object, Void>
{
  public final ShowEquipDialog host;
  public final ArrayList<EquipmentRow> items = new ArrayList<>();

  public LotsLoadTask(final ShowEquipDialog v)
  {
    host = v;
  }

  public final ContentResolver resolver = MyApplication.appContext.getContentResolver();
  /**
   * Read once when the task is built; it picks the description locale in the join.
   */
  public final String localeTag = Locale.getDefault().toString();

  @Override
  public final Void doInBackground(final Void... params)
  {
    final EquipmentRow hi = new EquipmentRow(EquipmentRowType.HEADER);
    final ArrayList<EquipmentRow> items = this.items;
    // The header row always comes first, so the list is never empty even when the query returns
    // nothing.
    items.add(hi);
    // ORDER BY IsPpe first is what lets the loop emit one type row per group; article ordering
    // keeps each article's lots together under one article row.
    final String query = "SELECT _ar._id AS _articleId, _ar.IsPpe, _de.Description AS _articleDescription, " + "_ar.ArticleCode, _lo._id AS _lotId, _lo.Code AS _lotCode, _st._id AS _storeId, " + "_st.Code AS _storeCode, _st.PathPrefixFormatted AS _storePathPrefixFormatted FROM " + "tLots _lo JOIN vStoreStocks _ss ON _lo.ArticleId =  _ss.ArticleId AND _lo._id = _ss.LotId " + "JOIN tStores _st ON _ss.StoreId = _st._id JOIN tArticles _ar ON _lo.ArticleId = _ar._id " + "LEFT JOIN tArticleDescriptions _de ON _ar._id = _de._id AND _de.Locale = '" + localeTag + "' WHERE _lo._id IN " + DbUtils.formatIntList(host.selectedLotIds) + " AND " + "_ss.Quantity > 0 ORDER BY _ar.IsPpe, _ar.ArticleCode, _ar._id, _lo.Code, _lo._id";
    final SparseArray<StringPair> articleById = new SparseArray<>();
    Cursor cursor = null;
    try
    {
      cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
      if (cursor != null)
      {
        final HashSet<Integer> lotIds = new HashSet<>();
        final SparseArray<StoreInfo> storesById = new SparseArray<>();
        int lastIsPpe = -1;
        while (cursor.moveToNext())
        {
          final int isPpe = cursor.getInt(cursor.getColumnIndex("IsPpe"));
          // Starts at -1 so the first row always adds a type row.
          if (isPpe != lastIsPpe)
          {
            lastIsPpe = isPpe;
            items.add(new EquipmentRow(isPpe == 1 ? EquipmentRowType.TYPE_PPE:EquipmentRowType.TYPE_EQUIPMENT));
          }
          final int lotId = cursor.getInt(cursor.getColumnIndex("_lotId"));
          // A lot held in several stores yields several rows; only the first is kept, so its store
          // is the one shown.
          if (lotIds.contains(lotId))
            continue; // lotto già elaborato
          lotIds.add(lotId);
          final int articleId = cursor.getInt(cursor.getColumnIndex("_articleId"));
          StringPair e = articleById.get(articleId);
          if (e == null)
          {
            e = new StringPair();
            articleById.put(articleId, e);
            e.firstValue = cursor.getString(cursor.getColumnIndex("ArticleCode"));
            e.secondValue = cursor.getString(cursor.getColumnIndex("_articleDescription"));
            final EquipmentRow ar = new EquipmentRow(EquipmentRowType.EQUIPMENT);
            items.add(ar);
            ar.article = e;
          }
          final EquipmentRow s = new EquipmentRow(EquipmentRowType.SERIAL);
          items.add(s);
          final ObserverSet sm = new ObserverSet(16, false);
          s.serial = sm;
          sm.value = cursor.getString(cursor.getColumnIndex("_lotCode"));
          // storesById is never filled, so every lot builds its StoreInfo from the current cursor
          // row.
          final StoreInfo store = storesById.get(cursor.getInt(cursor.getColumnIndex("_storeId")));
          sm.data = store == null ? StoreInfo.fromCursor(cursor):store;
        }
      }
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return null;
  }

  @Override
  public final void onPostExecute(final Void result)
  {
    final ShowEquipDialog h = host;
    // Runs on the UI thread; hasSelection is set before the visibility lines, so the bar is always
    // hidden and the list shown.
    h.lotsStore.rows = items;
    h.hasSelection = true;
    h.titleView.setText(h.machine.getTitle());
    h.equipAdapter.refresh();
    h.loadingBar.setVisibility(h.hasSelection ? View.GONE:View.VISIBLE);
    h.itemList.setVisibility(h.hasSelection ? View.VISIBLE:View.GONE);
  }
}
