/*
 * Runs the background lookups for a store movement form (load, unload or moving). It counts
 * matching articles, lots and stores through the content provider, picks single or default
 * choices, and writes them into the shared StoreController. With no autocomplete type it makes a
 * full initial pass; with a type it updates only what a change to that field affects, either after
 * a value was chosen or, with reloadOnly, after a reset. Both paths then recompute the available
 * quantity and the serial-already-stocked flag. onPostExecute publishes the counts, clears
 * autoLoad, refreshes the views and moves focus.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.DataRecord;
import unnamed.DefaultStoreMode;
import unnamed.MovementCounts;
import unnamed.RequestType;
import unnamed.StockCount;
import unnamed.StockItem2;
import unnamed.StoreLocation;
import unnamed.StoreController;
import unnamed.Strings;
import unnamed.TaskState;
import unnamed.TransferType;

public final class StockSelectionTask
    extends AsyncTask {

    public final StoreController request;
    public final boolean reloadOnly;
    public final StoreMovementsFragment host;

    public final RequestType autocompleteType;
    public final ContentResolver resolver;

    /**
     * hasType is fixed at construction and records that an autocomplete type was given.
     * autocompleteRequested is read only in onPostExecute, where it decides whether a full pass
     * moves focus.
     */
    public boolean hasType, autocompleteRequested;

    /**
     * Volatile because doInBackground writes it on a worker thread and onPostExecute reads it on
     * the main thread.
     */
    public volatile MovementCounts result;


    public StockSelectionTask(StoreMovementsFragment host_, StoreController request_, RequestType autocompleteType_,
        boolean reloadOnly_) {

        this.resolver = MyApplication.appContext.getContentResolver();

        this.host = host_;
        this.request = request_;
        this.autocompleteType = autocompleteType_;
        this.reloadOnly = reloadOnly_;

        hasType = (autocompleteType_ != null);
    }


    /**
     * Runs one aggregate query that returns the matching row count and the shortest length of
     * orderColumn, then stores the count and a code length in result. The length is 0 for up to 10
     * rows, 1 up to 20, 2 up to 30 and 3 above that, capped by the shortest real code. For
     * example, 25 rows with a shortest code of 1 give 1, while 25 rows with a shortest code of 4
     * give 2. If the cursor has no row, result is left unchanged.
     */
    public final void queryCount(String orderColumn, Uri uri, String whereClause, StockCount result) {
        Cursor qTbl = null;
        String[] columns = { "count(*)", ViewInflater.concat("min(length(", orderColumn, "))") };

        try {
            ContentResolver resolver_ = resolver;
            qTbl = resolver_.query(uri, columns, whereClause, null, null);

            if (qTbl != null && qTbl.moveToNext()) {
                int count = qTbl.getInt(0);
                result.count = count;

                // min(length(...)) is NULL when no row has a value; it is treated as 0, which
                // turns the cap off.
                int minCodeLength = (!qTbl.isNull(1)) ? qTbl.getInt(1) : 0;

                // Code length grows with the number of records
                int length = (count <= 10) ? 0
                    : ((count <= 20) ? 1
                        : ((count <= 30) ? 2 : 3));
                if (minCodeLength > 0 && minCodeLength < length) {
                    length = minCodeLength;
                }
                result.codeLength = length;
            }
        }
        finally {
            // Closes the cursor even when the query or a read throws.
            if (qTbl != null) {
                qTbl.close();
            }
        }
    }

    /**
     * Counts the non-obsolete lots of enabled articles, limited to the request's article when one
     * is set. With selectOne and exactly one match, the lot itself is loaded and becomes
     * singleItem. The size of the loaded list replaces the count, so a change between the two
     * queries is taken into account.
     */
    public final StockCount queryArticles(boolean selectOne) {
        StockCount result = new StockCount();
        String whereClause;

        StockItem2 stockArticle = request.article;
        if (stockArticle != null) {
            whereClause = new StringBuilder("tArticles.IsDisabled = 0 AND tLots.IsObsolete = 0 AND tLots.ArticleId = ").append(stockArticle.articleId).toString();
        }
        else {
            whereClause = "tArticles.IsDisabled = 0 AND tLots.IsObsolete = 0";
        }
        queryCount("Code", IridayProvider.UriTarget.LOT_JOIN_ARTICLE.getUri(), whereClause, result);

        if (result.count == 1 && selectOne) {
            ArrayList<DataRecord> items = ArticleStageQueries.queryLots(whereClause, false);
            result.count = items.size();
            if (result.count == 1) {
                result.singleItem = items.get(0);
            }
        }

        return result;
    }

    /**
     * Counts leaf stores (HasDescendants = 0), limited to stores holding stock when withStock
     * applies. Depending on defaultMode it may then choose one store as singleItem. With
     * DefaultStoreMode.NO it only counts and never sets singleItem.
     */
    public final StockCount queryStores(boolean withStock, DefaultStoreMode defaultMode) {
        StockCount result = new StockCount();
        String whereClause;
        boolean filtered;

        StoreController request_ = this.request;

        if (withStock) {
            DataRecord lotRecord = request_.lot;
            if (lotRecord != null) {
                // Deposito selezionato quando è già definito un lotto
                whereClause = "tStores.HasDescendants = 0 AND vStoreStocks.LotId = " + lotRecord.position;
                filtered = true;
            }
            else {
                // Deposito selezionato quando non ho ancora un lotto
                if (!request_.isAllStores()) {
                    StockItem2 article = request_.article;
                    if (article != null) {
                        whereClause = "tStores.HasDescendants = 0 AND vStoreStocks.ArticleId = " + article.articleId;
                        filtered = true;
                    }
                    else {
                        whereClause = "tStores.HasDescendants = 0";
                        filtered = false;
                    }
                }
                else {
                    whereClause = "tStores.HasDescendants = 0";
                    filtered = false;
                }
            }
        }
        else {
            whereClause = "tStores.HasDescendants = 0";
            filtered = false;
        }

        // Filtered queries go to the STORE_WITH_STOCK view, which carries the vStoreStocks
        // columns, and keep only stores with a positive quantity.
        if (filtered) {
            whereClause = whereClause.concat(" AND vStoreStocks.Quantity > 0");
        }

        Uri storesUri;
        if (!filtered) {
            storesUri = IridayProvider.UriTarget.STORES.getUri();
        }
        else {
            storesUri = IridayProvider.UriTarget.STORE_WITH_STOCK.getUri();
        }
        queryCount("Code", storesUri, whereClause, result);

        if (defaultMode != DefaultStoreMode.NO) {
            ArrayList<StoreLocation> selected = null;

            // DEFAULT_STORE_ALWAYS takes the article's default store whenever it is a leaf store,
            // with or without stock. DEFAULT_STORE_IF_VALID takes it only if it also passes the
            // current filter. SINGLE_CHOICE skips this step.
            if (defaultMode == DefaultStoreMode.DEFAULT_STORE_ALWAYS || defaultMode == DefaultStoreMode.DEFAULT_STORE_IF_VALID) {
                if (request_.article != null) {
                    Integer defaultId = request_.article.defaultStoreId;
                    if (defaultId != null) {
                        if (defaultMode == DefaultStoreMode.DEFAULT_STORE_ALWAYS) {
                            selected = ArticleStageQueries.queryStores(
                                "tStores.HasDescendants = 0 AND tStores._id = " + defaultId,
                                false);
                        }
                        else {
                            selected = ArticleStageQueries.queryStores(
                                new StringBuilder(whereClause).append(" AND tStores._id = ").append(defaultId).toString(),
                                filtered);
                        }
                    }
                }
            }

            // Falls back to the only matching store when no default was found. For example, an
            // unload filtered on an article stocked in a single store, whose default store is
            // empty, gets that single store. The loaded size replaces the count.
            if (result.count == 1 && (selected == null || selected.size() == 0)) {
                // Il deposito selezionato automaticamente c'è solo se non ce n'è un altro
                // deciso dalla procedura sopra
                selected = ArticleStageQueries.queryStores(whereClause, filtered);
                result.count = selected.size();
            }

            // Only an unambiguous single store becomes singleItem; an empty or larger list leaves
            // it null.
            if (selected != null && selected.size() == 1) {
                result.singleItem = selected.get(0);
            }
        }

        return result;
    }


    @Override
    public final Object doInBackground(Object[] params) {
        TaskState status = TaskState.NOT_EXECUTED;

        RequestType autocompleteType_ = this.autocompleteType;

        // Full pass: builds a fresh MovementCounts instead of reusing the last published one.
        if (autocompleteType_ == null) {
            result = new MovementCounts();

            // Request null
            StockCount articles = new StockCount();
            // The article counter covers enabled, stockable, non-production articles, and its code
            // length comes from ArticleCode.
            queryCount("ArticleCode", IridayProvider.UriTarget.ARTICLES.getUri(),
                "tArticles.IsProduction = 0 AND tArticles.IsStockable = 1 AND tArticles.IsDisabled = 0",
                articles);

            result.articles = articles;

            // Lots are counted only with lot management on (the lot field is hidden otherwise).
            if (request.session.settings.enableLotManagement) {
                result.lots = queryArticles(false);
            }

            // Destination preselection: without autoLoad none is done. A LOAD with the load
            // preselection setting always takes the article's default store; any other case picks
            // a store only when it is the single choice.
            if (request.movementType.isDestinationEnabled()) {
                DefaultStoreMode defaultMode;
                StoreController controller = request;

                if (!controller.autoLoad) {
                    defaultMode = DefaultStoreMode.NO;
                }
                else {
                    if (controller.movementType != TransferType.LOAD || !controller.session.settings.storeLoadDefaultStorePresel) {
                        defaultMode = DefaultStoreMode.SINGLE_CHOICE;
                    }
                    else {
                        defaultMode = DefaultStoreMode.DEFAULT_STORE_ALWAYS;
                    }
                }

                result.destinationStores = queryStores(false, defaultMode);
            }

            // Source preselection works the same way, but an UNLOAD with the unload preselection
            // setting takes the default store only if it passes the stock filter.
            if (request.movementType.isSourceEnabled()) {
                DefaultStoreMode defaultMode;
                StoreController controller = request;

                if (!controller.autoLoad) {
                    defaultMode = DefaultStoreMode.NO;
                }
                else {
                    if (controller.movementType != TransferType.UNLOAD || !controller.session.settings.storeUnloadDefaultStorePresel) {
                        defaultMode = DefaultStoreMode.SINGLE_CHOICE;
                    }
                    else {
                        defaultMode = DefaultStoreMode.DEFAULT_STORE_IF_VALID;
                    }
                }
                result.sourceStores = queryStores(request.isSourceStockFiltered(), defaultMode);
            }

            // Autoloading
            if (request.getLockId(true) != null) {
                ArrayList<StoreLocation> autoStores = ArticleStageQueries.queryStores(
                    "tStores.HasDescendants = 0 AND tStores._id = " + request.getLockId(true),
                    false);

                int count = autoStores.size();

                StoreMovementsFragment host_ = host;
                TransferType movementType = host_.movementType;

                if (count == 1) {
                    if (movementType == TransferType.UNLOAD || movementType == TransferType.MOVING) {
                        request.sourceStore = autoStores.get(0);
                    }
                    else {
                        request.destinationStore = autoStores.get(0);
                    }
                }
                else {
                    if (movementType != TransferType.UNLOAD && movementType != TransferType.MOVING) {
                        StoreLocation prevStore = request.destinationStore;
                        request.destinationStore = null;
                        request.setLockId(true, null);
                    }
                    else {
                        StoreLocation prevStore = request.sourceStore;
                        request.sourceStore = null;
                        request.setLockId(true, null);
                    }
                }
            }

            // In a MOVING, the lock id for false pins the destination, with the same rule of
            // resolve or clear.
            if (host.movementType == TransferType.MOVING) {
                if (request.getLockId(false) != null) {
                    ArrayList<StoreLocation> autoStores = ArticleStageQueries.queryStores(
                        "tStores.HasDescendants = 0 AND tStores._id = " + request.getLockId(false),
                        false);

                    int count = autoStores.size();

                    if (count == 1) {
                        request.destinationStore = autoStores.get(0);
                    }
                    else {
                        StoreLocation prevStore = request.destinationStore;
                        request.destinationStore = null;
                        request.setLockId(false, null);
                    }
                }
            }

            // Autoload fills only stores that are still unset, including by the lock step above.
            // The value is the preselected singleItem, which may be null.
            if (request.autoLoad) {
                if (!request.isSourceSet() && result.sourceStores != null) {
                    // Lo cerco solo se non ce l'ho già
                    request.sourceStore = (StoreLocation) ((StockCount) result.sourceStores).singleItem;
                }

                if (!request.isDestinationSet() && result.destinationStores != null) {
                    request.destinationStore = (StoreLocation) ((StockCount) result.destinationStores).singleItem;
                }
            }
        }
        else {

            // Field path: result is the same object as request.lastResult, so the in-place updates
            // below through request.lastResult are also what onPostExecute publishes.
            result = request.lastResult;

            boolean filterChanged;

            // A real source-side change is pending and this movement type has a source.
            filterChanged = request.pendingSource && request.movementType.isSourceEnabled();

            // A value was chosen for the field, rather than the field being reset.
            if (!reloadOnly) {
                // Choosing an article while all stores are allowed auto-picks its lot when the
                // article has exactly one.
                if (autocompleteType_ == RequestType.ARTICLE && request.isAllStores()) {
                    request.lastResult.lots = queryArticles(true);
                    Object singleItem_ = ((StockCount) request.lastResult.lots).singleItem;
                    if (singleItem_ != null) {
                        request.lot = (DataRecord) singleItem_;
                    }
                }

                // Choosing a lot with no article set takes the article from the lot's details;
                // request.lot must be set here.
                if (autocompleteType_ == RequestType.TRACEABILITY && !request.isArticleSet()) {
                    StockItem2 lotArticle = request.lot.details;
                    request.article = lotArticle;
                }

                // For a LOAD with no destination yet, an article or lot choice preselects the
                // destination only when the load preselection setting is on.
                if (request.movementType == TransferType.LOAD && !request.isDestinationSet()) {
                    boolean autoDest = false;

                    switch (autocompleteType_) {
                        case ARTICLE:
                        case TRACEABILITY:
                            autoDest = request.session.settings.storeLoadDefaultStorePresel;
                            break;
                    }

                    if (autoDest) {
                        DefaultStoreMode mode;
                        mode = DefaultStoreMode.DEFAULT_STORE_ALWAYS;

                        // Se è attiva la ricerca magica sul LOTTO/ARTICOLO preselezio il singolo deposito possibile
                        request.lastResult.destinationStores = queryStores(false, mode);
                        Object singleItem_ = ((StockCount) request.lastResult.destinationStores).singleItem;
                        if (singleItem_ != null) {
                            request.destinationStore = (StoreLocation) singleItem_;
                        }
                    }
                }

                // The && binds tighter, so this runs on a pending source change, or on an UNLOAD
                // with the unload preselection setting on. A lot choice always tries a source. An
                // article choice tries one unless all stores are allowed with the lot still
                // undefined and a source change pending. The stock filter applies only when a
                // source change is pending.
                if (filterChanged || request.session.settings.storeUnloadDefaultStorePresel && request.movementType == TransferType.UNLOAD) {
                    // Se ho reali eventi sul deposito di sorgente
                    // Oppure ho attivato la ricerca magica sullo SCAN/SELEZIONE di lotti/articoli
                    // e non ho un deposito di sorgente
                    if (!request.isSourceSet()) {

                        boolean autoSource = false;
                        DefaultStoreMode mode;

                        switch (autocompleteType_) {
                            case TRACEABILITY:
                                autoSource = true;
                                break;
                            case ARTICLE:
                                if (!request.isAllStores() || request.isFullyDefined() || !filterChanged) {
                                    autoSource = true;
                                }
                                break;
                        }

                        if (autoSource) {
                            if (request.session.settings.storeUnloadDefaultStorePresel) {
                                mode = DefaultStoreMode.DEFAULT_STORE_IF_VALID;
                            }
                            else {
                                mode = DefaultStoreMode.SINGLE_CHOICE;
                            }

                            // Se è attiva la ricerca magica sul LOTTO ID o LOTTO/ARTICOLO
                            // preselezio se possibile il deposito di sorgente
                            request.lastResult.sourceStores = queryStores(filterChanged, mode);
                            Object singleItem_ = ((StockCount) request.lastResult.sourceStores).singleItem;
                            if (singleItem_ != null) {
                                request.sourceStore = (StoreLocation) singleItem_;
                            }
                        }
                    }
                }
            }
            else {
                // Reset path: clears the values that depend on the reset field.
                switch (autocompleteType_) {

                    case SOURCE_STORE:
                        // A reset source store leaves quantity at zero when the stock-filtered
                        // source list is empty, since nothing can be unloaded, and at null,
                        // meaning unknown, otherwise.
                        if (host.movementType.isSourceEnabled() && request.isArticleSet() && (request.isFullyDefined() || !request.isAllStores())) {
                            if (request.isSourceStockFiltered() && ((StockCount)result.sourceStores).count == 0) {
                                request.quantity = BigDecimal.ZERO;
                                break;
                            }
                        }

                        request.quantity = null;
                        break;

                    // A reset article also drops the lot and recounts lots. A pending source
                    // change also refreshes the stock-filtered source count.
                    case ARTICLE:
                        DataRecord oldLot = request.lot;

                        request.lot = null;

                        request.lastResult.lots = queryArticles(false);

                        if (filterChanged) {
                            // Se ho reali eventi sull'articolo
                            request.lastResult.sourceStores = queryStores(true, DefaultStoreMode.NO);
                        }

                        request.quantity = null;
                        request.alreadyStocked = false;
                        break;

                    case TRACEABILITY:
                        request.quantity = null;
                        request.alreadyStocked = false;
                        request.lastResult.lots = queryArticles(false);
                        break;
                }

            }
        }


        // Ricarico la quantità disponibile
        if (autocompleteType_ == null || !reloadOnly) {
            // Quantity is recomputed on the full pass and after a choice, but not after a reset.
            // It is known only when a source applies, an article is set, and the lot is defined or
            // the stores are restricted.
            if (host.movementType.isSourceEnabled() && request.isArticleSet() && (request.isFullyDefined() || !request.isAllStores())) {
                // With a source store, Quantity is read from the stock view for that store and
                // lot, or for that store and article when the lot is not defined.
                if (request.isSourceSet()) {
                    // selezionato un deposito specifico
                    String whereClause = "StoreId = " + request.sourceStore.storeId;

                    String selection;
                    if (request.isFullyDefined()) {
                        selection = Strings.newBuilderWith(whereClause, " AND LotId = ").append(request.lot.position).toString();
                    }
                    else {
                        selection = Strings.newBuilderWith(whereClause, " AND ArticleId = ").append(request.article.articleId).toString();
                    }

                    long value = DbUtils.queryLong(resolver, IridayProvider.UriTarget.VSTORE_STOCKS.getUri(), "Quantity", selection, false);
                    request.quantity = DbUtils.toDecimal(value);
                }
                else {
                    // With no source store, quantity is zero when the stock-filtered source list
                    // has no store, and unknown otherwise.
                    if (request.isSourceStockFiltered() && ((StockCount)result.sourceStores).count == 0) {
                        request.quantity = BigDecimal.ZERO;
                    }
                    else {
                        request.quantity = null;
                    }
                }
            }
            else {
                request.quantity = null;
            }
        }

        // Ricarico il seriale disponibile
        if (request.movementType == TransferType.LOAD && (autocompleteType_ == null || autocompleteType_ == RequestType.TRACEABILITY && !reloadOnly)) {
            // Checked for a LOAD on the full pass or after a lot choice. The flag is cleared first
            // so no stale value survives. It becomes true only when the article is serial-tracked,
            // a lot is set and STOCK_EXISTS finds a positive quantity for that article and lot.
            request.alreadyStocked = false;

            DataRecord lot_ = request.lot;
            if (lot_ != null) {
                StockItem2 article_ = request.article;
                if (article_ != null && article_.traceability == Traceability.SERIAL_NUMBER) {
                    String selection = ViewInflater.concat(
                        new StringBuilder("ArticleId = ").append(article_.articleId).append(" AND LotId = "),
                        lot_.position,
                        " AND Quantity > 0");

                    boolean flag = DbUtils.queryBooleanFlag(resolver, IridayProvider.UriTarget.STOCK_EXISTS.getUri(), selection);
                    request.alreadyStocked = flag;
                }
            }
        }

        // Results travel through result and the request rather than through the return value.
        return null;
    }  // doInBackground



    @Override
    public final void onPostExecute(Object _nothing_) {
        // Publishing the counts here lets the next field task start from them.
        request.lastResult = result;

        StoreMovementsFragment host_ = host;
        TaskState taskState = TaskState.NOT_EXECUTED;
        StoreMovementsFragment.FocusTarget nextFocus;

        // Once cleared, the autoload steps of the full pass do nothing until autoLoad is set
        // again.
        request.autoLoad = false;
        // The lookup is over: the form, disabled while it ran, can be edited again.
        request.editable = true;

        RequestType autocompleteType_ = this.autocompleteType;

        if (autocompleteType_ != null) {
            // A reset keeps focus on the reset field, and a choice moves it to the field after it.
            // A full pass moves focus only when autocompleteRequested is set.
            if (reloadOnly) {
                // Se è solo un reset
                nextFocus = StoreMovementsFragment.FocusTarget.getForAutocompleteType(autocompleteType_);
            }
            else {
                nextFocus = host_.nextFocus(StoreMovementsFragment.FocusTarget.getForAutocompleteType(autocompleteType_));
            }
        }
        else {
            if (autocompleteRequested) {
                nextFocus = host_.nextFocus(StoreMovementsFragment.FocusTarget.NONE);
            }
            else {
                nextFocus = null;
            }
        }

        if (hasType) {
            request.restored = true;
        }

        // Views are refreshed before focus moves, so focus lands on up-to-date fields.
        host_.updateViews();

        if (nextFocus != null) {
            host_.requestFocus(nextFocus, true);
        }
    }


}
