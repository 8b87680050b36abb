/*
 * Loads one accounting document for a shipment check screen on a background thread, then shows it
 * in the fragment on the UI thread. doInBackground reads the document's emission number and check
 * record. It can also resolve a typed article code to a single non-production article. It then
 * builds the list through loadArticles, which merges the document rows with the check confirmation
 * records. The results are held in checkResult, checkInfo and the found-article fields, written in
 * doInBackground and then read by onPostExecute. onPostExecute copies checkResult into the
 * fragment's model, updates the status views, and may open a dialog for the found article.
 */
package it.mimedex.iriday;

import androidx.core.widget.ImageViewCompat;
import androidx.core.content.ContextCompat;
import android.content.ContentResolver;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.ChannelState;
import unnamed.DocumentCheckStatus;
import unnamed.ItemBatch;
import unnamed.ItemEntry;
import unnamed.DocumentListItem;
import unnamed.DocumentListItemType;

/**
 * Takes no parameters and publishes no progress; everything doInBackground produces travels to
 * onPostExecute through the instance fields.
 */
public final class ShipmentCheckLoader extends AsyncTask<Void, Void, Void>
{
    /**
     * Supplies the user id in doInBackground; its controller, model and views are updated in
     * onPostExecute.
     */
    public final ShipmentsCheckDocumentFragment fragment;
    public final int accountingDocumentId;
    /**
     * When true and articleCode is non-empty, articleCode is first tried as an exact article code;
     * otherwise it is used as LIKE search text for the list.
     */
    public final boolean lookupByArticleCode;
    public final String articleCode;

    /**
     * Replaced in doInBackground by a Session for the controller's user, then handed to
     * controller.movementData in onPostExecute.
     */
    public Session checkInfo = new Session();
    /**
     * connected is set true only when the document row is missing. Otherwise address holds the
     * emission number, listener the check record, messages the displayed list items and events
     * every ARTICLE batch.
     */
    public final ChannelState checkResult = new ChannelState();

    /**
     * Stays null unless the code lookup returned exactly one row; onPostExecute opens a dialog
     * only when it is set.
     */
    public Integer foundArticleId;
    public int foundArticleUnitId;

    public final ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
    /**
     * Picks the matching rows of tArticleDescriptions and tUnitDescriptions, for example "it_IT"
     * for an Italian default locale.
     */
    public final String locale = Locale.getDefault().toString();

    public ShipmentCheckLoader(ShipmentsCheckDocumentFragment fragment, int accountingDocumentId, String articleCode, boolean lookupByArticleCode)
    {
        this.fragment = fragment;
        this.accountingDocumentId = accountingDocumentId;
        this.articleCode = articleCode;
        this.lookupByArticleCode = lookupByArticleCode;
    }

    /**
     * Builds the list in two passes. First comes one ARTICLE item per document article, in
     * document order, holding one ItemEntry per display unit. Then confirmation quantities are
     * merged into those entries, and articles that are not in the document are appended after an
     * UNEXPECTED_ARTICLES_TITLE item.
     */
    public final ArrayList<DocumentListItem> loadArticles(String searchText)
    {
        ArrayList<DocumentListItem> items = new ArrayList<>();

        String searchQuery;
        // Null or empty text means no filter; otherwise the same LIKE pattern is matched against
        // the article code or the localized description.
        if (!TextUtils.isEmpty(searchText))
        {
            String searchKey = DbUtils.buildLikePattern(searchText, false);
            searchQuery = " WHERE (_ar.ArticleCode LIKE " + searchKey + " OR _ard.Description LIKE " + searchKey + ")";
        }
        else
            searchQuery = "";

        //region Righe del documento

        String query =
                " SELECT " +
                "  _adr.ArticleId, " +
                "  _ar.ArticleCode AS _articleCode, " +
                "  _ard.Description AS _articleDescription, " +
                "  _adr._articleQuantity, " +
                "  _adr._unitId, " +
                "  _adr._accountingDocumentRowHasProductionArticle, " +
                "  _adr._accountingDocumentRowHasUnitMismatch, " +
                "  _adr._accountingDocumentRowHasUnconvertibleUnit, " +
                "  COALESCE(_ud.TranslatedCodeForCompany, _ud.TranslatedCode, _un.Code) AS _unitCode, " +
                "  _un.IsInteger AS _unitIsInteger " +
                " FROM ( " +
                    "SELECT " +
                    " _row.ArticleId, " +
                    " _row.DisplayUnitId AS _unitId, " +
                    " MAX(CASE WHEN _rowar.IsProduction = 0 THEN 0 ELSE 1 END) AS _accountingDocumentRowHasProductionArticle, " +
                    " MAX(CASE WHEN _rowar.IsProduction = 0 AND _row.UnitId <> _rowar.UnitId THEN 1 ELSE 0 END) AS _accountingDocumentRowHasUnitMismatch, " +
                    " MAX(CASE " +
                        "WHEN _rowar.IsProduction <> 0 OR _row.UnitId <> _rowar.UnitId THEN 0 " + //solo documenti non di produzione e con stessa unità dell'articolo
                        "WHEN " +
                            "_row.DisplayUnitId = _row.UnitId OR " + //stessa unità del documento
                            "(_rowdu.UnitTypeId = _rowu.UnitTypeId AND _rowdu.IsFactorValid = 1 AND _rowu.IsFactorValid = 1) OR " + //stesso tipo di unità col fattore valido
                            "(_rowdu.UnitTypeId <> _rowu.UnitTypeId AND _rowdu.IsFactorValid = 1 AND _rowaut.IsNumeratorValid = 1 AND _rowaut.IsDenominatorValid = 1) " + //altro tipo di unità col coefficiente valido
                            "THEN 0 " +
                        "ELSE 1 " +
                        "END) AS _accountingDocumentRowHasUnconvertibleUnit, " +
                    " SUM(_row.DisplayQuantity) AS _articleQuantity, " +
                    " MIN(_row.VisualOrder) AS VisualOrder " +
                    "FROM tAccountingDocumentRows _row " +
                    "JOIN tArticles _rowar ON (_row.ArticleId = _rowar._id) " +
                    "JOIN tUnits _rowu ON (_row.UnitId = _rowu._id) " +
                    "JOIN tUnits _rowdu ON (_row.DisplayUnitId = _rowdu._id) " +
                    "LEFT JOIN tArticleUnitTypes _rowaut ON (_rowar._id = _rowaut.ArticleId AND _rowdu.UnitTypeId = _rowaut.UnitTypeId) " +
                    "WHERE " +
                    " _row.AccountingDocumentId = " + accountingDocumentId + " AND " +
                    " _row.ArticleId IS NOT NULL " +
                    " GROUP BY _row.ArticleId, _row.DisplayUnitId " +
                " ) _adr " +
                " JOIN tArticles _ar ON (_adr.ArticleId = _ar._id) " +
                " LEFT JOIN tArticleDescriptions _ard ON (_ar._id = _ard._id AND _ard.Locale = '" + locale + "') " +
                " LEFT JOIN tUnits _un ON (_adr._unitId = _un._id) " +
                " LEFT JOIN tUnitDescriptions _ud ON (_un._id = _ud._id AND _ud.Locale = '" + locale + "') " +
                searchQuery +
                " ORDER BY " +
                " _adr.VisualOrder ASC";

        Cursor cursor = null;
        try
        {
            // The inner query groups document rows by article and display unit. An article with
            // rows in two display units therefore gives two cursor rows, and each MAX flag is 1 if
            // any row in its group qualifies. The unconvertible flag is 0 for groups already
            // flagged as production or unit mismatch.
            cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
            if (cursor != null)
            {
                // Keyed by article id, because rows are ordered by VisualOrder rather than by
                // article. Two groups of the same article need not be adjacent, so they are joined
                // through this map.
                SparseArray<ItemBatch> batchesMap = new SparseArray<>();
                int articleCodeColumn = cursor.getColumnIndex("_articleCode");
                int articleDescriptionColumn = cursor.getColumnIndex("_articleDescription");
                int articleIdColumn = cursor.getColumnIndex("ArticleId");
                int articleQuantityColumn = cursor.getColumnIndex("_articleQuantity");
                int accountingDocumentRowHasProductionArticleColumn = cursor.getColumnIndex("_accountingDocumentRowHasProductionArticle");
                int accountingDocumentRowHasUnitMismatchColumn = cursor.getColumnIndex("_accountingDocumentRowHasUnitMismatch");
                int accountingDocumentRowHasUnconvertibleUnitColumn = cursor.getColumnIndex("_accountingDocumentRowHasUnconvertibleUnit");
                while (cursor.moveToNext())
                {
                    int articleId = cursor.getInt(articleIdColumn);

                    // The first group seen for an article creates its batch and list item. The
                    // item's position therefore follows that article's lowest VisualOrder.
                    ItemBatch batch = batchesMap.get(articleId);
                    if (batch == null)
                    {
                        batch = new ItemBatch();
                        batchesMap.put(articleId, batch);

                        DocumentListItem listItem = new DocumentListItem(DocumentListItemType.ARTICLE);
                        listItem.batch = batch;
                        items.add(listItem);

                        // The confirmation merge and the dialog lookup in onPostExecute both match
                        // on the article id.
                        batch.articleId = articleId;
                        batch.articleCode = cursor.getString(articleCodeColumn);
                        batch.description = cursor.getString(articleDescriptionColumn);
                    }

                    ItemEntry item = new ItemEntry();

                    // The unit record is built from the group's display unit id, localized code
                    // and integer flag.
                    item.unit = CursorRecord.fromCursor(cursor, "_unitId", "_unitCode", "_unitIsInteger");
                    // The quantity is the SUM of DisplayQuantity over every row of the group,
                    // converted from the stored long.
                    item.quantity = DbUtils.toDecimal(cursor.getLong(articleQuantityColumn));

                    // Each flag marks this entry invalid and records the reason on the whole
                    // batch. One production group is enough to set hasProductionArticleRows, even
                    // when the article's other units are fine.
                    if (cursor.getInt(accountingDocumentRowHasProductionArticleColumn) == 1)
                    {
                        batch.hasProductionArticleRows = true;
                        item.valid = false;
                    }
                    if (cursor.getInt(accountingDocumentRowHasUnitMismatchColumn) == 1)
                    {
                        batch.hasUnitMismatchRows = true;
                        item.valid = false;
                    }
                    if (cursor.getInt(accountingDocumentRowHasUnconvertibleUnitColumn) == 1)
                    {
                        batch.hasUnconvertibleUnitRows = true;
                        item.valid = false;
                    }

                    batch.entries.add(item);
                }
            }
        }
        finally
        {
            // Closed in finally so the cursor is released even if reading a column throws.
            if (cursor != null)
                cursor.close();
        }

        //endregion

        //region Conferme

        String saOrder = "EXISTS (SELECT 1 FROM tAccountingDocumentRows _row WHERE _row.AccountingDocumentId = " + accountingDocumentId + " AND _row.ArticleId = _adcr.ArticleId)";

        // With search text, records for articles present in the document pass regardless of the
        // text. They are later dropped if their batch was filtered out of items. Only unexpected
        // articles are filtered by code or description here.
        String saArticleQuery;
        if (!TextUtils.isEmpty(searchText))
        {
            String searchKey = DbUtils.buildLikePattern(searchText, false);
            saArticleQuery = " AND (" + saOrder + " OR _ar.ArticleCode LIKE " + searchKey + " OR _ard.Description LIKE " + searchKey + ")";
        }
        else
            saArticleQuery = "";

        // Check records are summed per article and display unit, skipping those with SyncState 3.
        // For example, records of 5 and 2 for the same unit, where the 2 has a RejectedCausalId,
        // give declared 7 and rejected 2. Document articles sort first, so unexpected batches
        // arrive ordered by code, id and unit code.
        query =
                " SELECT " +
                "  _adcr.ArticleId, " +
                "  _adcr.DisplayUnitId, " +
                "  SUM(_adcr.DisplayQuantity) AS _accountingDocumentCheckDeclaredQuantity, " +
                "  SUM(CASE WHEN _adcr.RejectedCausalId IS NOT NULL THEN _adcr.DisplayQuantity ELSE 0 END) AS _accountingDocumentCheckRejectedQuantity, " +
                "  CASE WHEN " + saOrder + " THEN 1 ELSE 0 END AS _articleIsInAccountingDocument, " +
                "  _ar.ArticleCode AS _articleCode, " +
                "  _ard.Description AS _articleDescription, " +
                "  _ar.UnitId AS _articleUnitId, " +
                "  COALESCE(_ud.TranslatedCodeForCompany, _ud.TranslatedCode, _un.Code) AS _unitCode, " +
                "  _un.IsInteger AS _unitIsInteger " +
                " FROM tAccountingDocumentCheckRecords _adcr " +
                " LEFT JOIN tArticles _ar ON (_adcr.ArticleId = _ar._id) " +
                " LEFT JOIN tArticleDescriptions _ard ON (_ar._id = _ard._id AND _ard.Locale = '" + locale + "') " +
                " LEFT JOIN tUnits _un ON (_adcr.DisplayUnitId = _un._id) " +
                " LEFT JOIN tUnitDescriptions _ud ON (_un._id = _ud._id AND _ud.Locale = '" + locale + "') " +
                " WHERE " +
                " _adcr.AccountingDocumentId = " + accountingDocumentId + " AND " +
                " _adcr.SyncState <> 3" +
                saArticleQuery +
                " GROUP BY _adcr.ArticleId, _adcr.DisplayUnitId " +
                " ORDER BY _articleIsInAccountingDocument DESC, _ar.ArticleCode ASC, _adcr.ArticleId ASC, _unitCode ASC";

        // Kept apart so that unexpected articles end up after the title item, below all document
        // articles.
        ArrayList<DocumentListItem> unexpectedItems = new ArrayList<>();
        {
            // Holds only unexpected-article batches; document batches are found by scanning items
            // instead.
            SparseArray<ItemBatch> batchesMap = new SparseArray<>();
            Cursor saCursor = null;
            try
            {
                saCursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null);
                if (saCursor != null)
                {
                    int articleIdColumn = saCursor.getColumnIndex("ArticleId");
                    int unitIdColumn = saCursor.getColumnIndex("DisplayUnitId");
                    int declaredQuantityColumn = saCursor.getColumnIndex("_accountingDocumentCheckDeclaredQuantity");
                    int rejectedQuantityColumn = saCursor.getColumnIndex("_accountingDocumentCheckRejectedQuantity");
                    int articleIsInAccountingDocumentColumn = saCursor.getColumnIndex("_articleIsInAccountingDocument");
                    int articleCodeColumn = saCursor.getColumnIndex("_articleCode");
                    int articleDescriptionColumn = saCursor.getColumnIndex("_articleDescription");
                    int articleUnitIdColumn = saCursor.getColumnIndex("_articleUnitId");

                    while (saCursor.moveToNext())
                    {
                        int articleId = saCursor.getInt(articleIdColumn);
                        int unitId = saCursor.getInt(unitIdColumn);

                        ItemBatch batch;
                        if (saCursor.getInt(articleIsInAccountingDocumentColumn) == 1)
                        {
                            batch = null;
                            // Linear search of the document batches built above. Only a batch
                            // whose enforceLimit is set and whose article id matches can receive
                            // this record.
                            for (DocumentListItem item : items)
                            {
                                if (item.type == DocumentListItemType.ARTICLE && item.batch.enforceLimit && item.batch.articleId == articleId)
                                {
                                    batch = item.batch;
                                    break;
                                }
                            }

                            if (batch == null) //Scarto conferme su altre righe non previste dal documento
                                continue;
                        }
                        else //Articoli non previsti dal documento
                        {
                            // One batch per unexpected article; each of its units becomes a
                            // separate entry through the lookup below.
                            batch = batchesMap.get(articleId);
                            if (batch == null)
                            {
                                batch = new ItemBatch();
                                // Unexpected batches never enforce a limit. defaultDisplayUnitId
                                // carries the article's own unit id, set only here.
                                batch.enforceLimit = false;
                                batch.articleId = articleId;
                                batch.articleCode = saCursor.getString(articleCodeColumn);
                                batch.description = saCursor.getString(articleDescriptionColumn);
                                batch.defaultDisplayUnitId = saCursor.getInt(articleUnitIdColumn);
                                batchesMap.put(articleId, batch);

                                DocumentListItem listItem = new DocumentListItem(DocumentListItemType.ARTICLE);
                                listItem.batch = batch;
                                unexpectedItems.add(listItem);
                            }
                        }

                        // Confirmations attach to the entry with the same unit id. This relies on
                        // unit.optionalNumber holding the unit id.
                        ItemEntry batchItem = null;
                        for (ItemEntry item : batch.entries)
                        {
                            if (item.unit != null && item.unit.optionalNumber != null && item.unit.optionalNumber == unitId)
                            {
                                batchItem = item;
                                break;
                            }
                        }

                        // A confirmed unit that has no document entry gets a new invalid entry
                        // carrying only the confirmed quantities. Every entry of an unexpected
                        // batch is created here.
                        if (batchItem == null)
                        {
                            batchItem = new ItemEntry();
                            batchItem.valid = false;
                            batchItem.unit = CursorRecord.fromCursor(saCursor, "DisplayUnitId", "_unitCode", "_unitIsInteger");
                            batch.entries.add(batchItem);
                        }

                        // The query groups by article and unit, so each entry receives at most one
                        // row. These assignments set the totals rather than add to them.
                        batchItem.declaredQuantity = DbUtils.toDecimal(saCursor.getLong(declaredQuantityColumn));
                        batchItem.rejectedQuantity = DbUtils.toDecimal(saCursor.getLong(rejectedQuantityColumn));
                    }
                }
            }
            finally
            {
                // Closed in finally, as with the first cursor.
                if (saCursor != null)
                    saCursor.close();
            }
        }

        // The title item is added only when at least one unexpected article was found, so a fully
        // expected document shows no header.
        if (!unexpectedItems.isEmpty())
        {
            items.add(new DocumentListItem(DocumentListItemType.UNEXPECTED_ARTICLES_TITLE));
            items.addAll(unexpectedItems);
        }

        //endregion

        return items;
    }

    /**
     * Runs off the UI thread and only fills fields; it touches no views.
     */
    @Override
    public final Void doInBackground(Void... params)
    {
        // The session is created before the document lookup, so onPostExecute hands it to the
        // controller even when the document is missing.
        checkInfo = Session.create(fragment.controller.getUserId());

        int accountingDocumentId = this.accountingDocumentId;

        Cursor cursor = null;
        try
        {
            String routeQuery =
                    " SELECT " +
                    "  _ad.EmissionNumber " +
                    " FROM tAccountingDocuments _ad " +
                    " WHERE " +
                    " _ad._id = " + accountingDocumentId;

            // A null cursor or an empty result sets connected and skips every later step;
            // onPostExecute then shows the not-found error instead of the list.
            cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, routeQuery, null, null);

            ChannelState check = checkResult;
            if (cursor != null && cursor.moveToNext()) //Documento trovato
            {
                check.address = cursor.getString(cursor.getColumnIndex("EmissionNumber"));
            }
            else
                check.connected = true; //Documento non trovato
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        ChannelState check = checkResult;
        if (!check.connected)
        {
            // Stores the document's check record, which the fragment model receives in
            // onPostExecute.
            check.listener = AccountingDocumentSync.findCheck(contentResolver, accountingDocumentId);

            String articleCode = this.articleCode;
            if (this.lookupByArticleCode && !TextUtils.isEmpty(articleCode))
            {
                // LIMIT 2 lets getCount distinguish a unique match from an ambiguous one. With two
                // matching codes (the comparison ignores case), no article is chosen and the code
                // is used as search text instead.
                String routeQuery =
                        " SELECT " +
                        "  _ar._id, " +
                        "  _ar.UnitId " +
                        " FROM tArticles _ar " +
                        " WHERE " +
                        " _ar.IsProduction = 0 AND " +
                        " _ar.ArticleCode = " + DbUtils.quoteSql(articleCode) + " COLLATE NOCASE " +
                        " LIMIT 2";

                cursor = null;
                try
                {
                    cursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, routeQuery, null, null);
                    if (cursor != null && cursor.getCount() == 1 && cursor.moveToNext())
                    {
                        foundArticleId = cursor.getInt(cursor.getColumnIndex("_id"));
                        foundArticleUnitId = cursor.getInt(cursor.getColumnIndex("UnitId"));
                    }
                }
                finally
                {
                    if (cursor != null)
                        cursor.close();
                }

                // Once the code resolves to an article, it stops acting as a filter. The list
                // loads unfiltered and the dialog for that article opens in onPostExecute.
                if (foundArticleId != null)
                    articleCode = null;
            }

            // messages holds the list as displayed, filtered by articleCode when it is still set.
            check.messages = loadArticles(articleCode);

            // events always holds every ARTICLE batch of the unfiltered list, unexpected ones
            // included, so the status reflects the whole document. When a filter was applied,
            // loadArticles runs a second time with null. For example, searching "abc" shows only
            // matching rows but still counts every batch. Title items are skipped.
            for (DocumentListItem item : TextUtils.isEmpty(articleCode) ? (ArrayList<DocumentListItem>) check.messages : loadArticles(null))
                if (item.type == DocumentListItemType.ARTICLE)
                    check.events.add(item.batch);
        }

        return null;
    }

    /**
     * Runs on the UI thread after doInBackground returns, so it may touch the fragment's views.
     */
    @Override
    public final void onPostExecute(Void result)
    {
        ShipmentsCheckDocumentFragment fragment = this.fragment;
        ShipmentsCheckActivity.ShipmentsCheckHeadlessFragment controller = fragment.controller;

        // The session is always handed over, but notifyLoaded fires only the first time the
        // controller gets loaded.
        controller.movementData = checkInfo;
        if (!controller.loaded)
        {
            controller.loaded = true;
            controller.notifyLoaded();
        }

        ChannelState check = checkResult;
        if (check.connected)
        {
            // The activity can be null if the fragment is no longer attached; then no error is
            // shown.
            ShipmentsCheckActivity activity = (ShipmentsCheckActivity)fragment.getActivity();
            if (activity != null)
                activity.showNotFoundError();
        }
        else
        {
            // The fragment's model takes the loaded document.
            ChannelState model = fragment.model;
            model.address = check.address;
            model.listener = check.listener;
            model.messages = check.messages;
            // Cleared and refilled in place, so the model keeps its own events list instance
            // instead of sharing the one in checkResult.
            model.events.clear();
            model.events.addAll(check.events);

            if (!fragment.editable)
                fragment.editable = true;

            fragment.emissionNumberText.setText(check.address);

            if (!fragment.editable)
            {
                fragment.statusImage.setVisibility(View.INVISIBLE);
                fragment.statusBadge.setVisibility(View.GONE);
                fragment.lockImage.setVisibility(View.GONE);
            }
            else
            {
                // The status is derived from all batches and the completed flag; its color
                // resource becomes the icon's tint.
                DocumentCheckStatus status = DocumentCheckStatus.get(model.events, model.isCompleted());
                fragment.statusImage.setImageResource(status.iconResId);
                ImageViewCompat.setImageTintList(fragment.statusImage, ColorStateList.valueOf(ContextCompat.getColor(MyApplication.appContext, status.colorResId)));
                fragment.statusImage.setBackgroundResource(status.backgroundResId);
                fragment.statusImage.setVisibility(View.VISIBLE);

                // The badge appears only when hasNotInDocumentQuantities reports quantities
                // outside the document for these batches.
                fragment.statusBadge.setVisibility(DocumentCheckStatus.hasNotInDocumentQuantities(model.events) ? View.VISIBLE : View.GONE);

                // The lock icon follows isCompleted.
                fragment.lockImage.setVisibility(model.isCompleted() ? View.VISIBLE : View.GONE);
            }

            // Exactly one of recyclerView and emptyText is visible when editable, depending on
            // whether the list has any item.
            fragment.progressBar.setVisibility(!fragment.editable ? View.VISIBLE : View.GONE);
            fragment.recyclerView.setVisibility(fragment.editable && model.messages.size() > 0 ? View.VISIBLE : View.GONE);
            fragment.emptyText.setVisibility(fragment.editable && model.messages.size() <= 0 ? View.VISIBLE : View.GONE);
            // Notified after model.messages was replaced, so the adapter redraws from the new
            // list.
            fragment.adapter.notifyDataSetChanged();
            fragment.updateButtons();

            ShipmentsCheckActivity activity = (ShipmentsCheckActivity)fragment.getActivity();
            if (activity != null)
                activity.restoreProgress();

            // Set only by a unique code match, in which case model.messages is the unfiltered
            // list.
            Integer foundArticleId = this.foundArticleId;
            if (foundArticleId != null)
            {
                int articleId = foundArticleId;
                int articleUnitId = foundArticleUnitId;

                // The search field is emptied only when it has text.
                if (!TextUtils.isEmpty(fragment.searchField.getText()))
                    fragment.searchField.setText("");

                // Items without a batch are skipped. The first batch with the article id, document
                // or unexpected, opens the article dialog and ends the method.
                for (Object checkMessage : model.messages)
                {
                    ItemBatch batch = ((DocumentListItem) checkMessage).batch;
                    if (batch != null && batch.articleId == articleId)
                    {
                        fragment.showArticleDialog(batch);
                        return;
                    }
                }

                // Reached only when the article has neither document rows nor confirmations. The
                // document state is reset and a new record dialog opens for the article and its
                // own unit.
                controller.documentState = null;
                ShipmentsCheckRecordDialogFragment.show(fragment.getActivity(), fragment.documentId, articleId, articleUnitId, true, null);
            }
        }
    }
}
