/*
 * Sends the request in outputData to the server to add a raw material under a parent article, then
 * writes the server's answer into the local content provider. The work runs on a background
 * thread: it serializes outputData to JSON, POSTs it, maps the HTTP status and the response status
 * into the shared state object, and on success applies one batch of provider operations. On the UI
 * thread, onPostExecute marks the state EXECUTED, triggers a sync, and finalizes the picking
 * dialog if it is resumed. onCancelled marks the state CANCELLED instead.
 */
package it.mimedex.iriday;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.google.gson.reflect.TypeToken;

import it.mimedex.iriday.serverquery.Models$ArticleDescription;
import it.mimedex.iriday.serverquery.Models$PickingListAddRawHttpInput;
import it.mimedex.iriday.serverquery.Models$PickingListAddRawHttpOutput;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.ApiEndpoint;
import unnamed.ArticleItem;
import unnamed.HttpResponse;
import unnamed.HttpClient;
import unnamed.HttpMethod;
import unnamed.ItemResult;
import com.google.gson.Gson;
import unnamed.LoadState;
import com.google.gson.JsonParseException;
import unnamed.SyncResult;
import unnamed.AddRawRequestState;
import unnamed.JsonRequestTask;

/**
 * task che utilizza i dati presenti in outputData per inviare al server le informazioni per aggiungere una nuova materia prima ad
 * un articleStage della vista di picking
 */
public final class AddRawMaterialTask extends AsyncTask<Void, Void, Void> {
    //il ContentResolver usato per aggiornare il database
    public ContentResolver resolver;
    //dati inviati al server
    public volatile Models$PickingListAddRawHttpOutput outputData;
    /**
     * Shared with the picking dialog; the background thread writes requestResult and itemResult,
     * and the UI thread reads them in onPostExecute, hence volatile.
     */
    public volatile AddRawRequestState state;
    /**
     * HTTP client handed to JsonRequestTask.send for the POST.
     */
    public volatile HttpClient request;

    /**
     * Runs on the worker thread. It checks isCancelled before and after the network call, so a
     * task cancelled in either window writes nothing to state or the database. Parse and database
     * failures are logged and only change requestResult. The exceptions caught here come from the
     * JSON parse and from applyBatch.
     */
    public final void addRawMaterial() {
        //effettua la richiesta http con i dati serializzati in json
        String s = new Gson().toJson(outputData);
        if (!isCancelled()) {
            final HttpResponse response = JsonRequestTask.send(HttpMethod.POST, request, ApiEndpoint.ADD_RAW_MATERIAL.getUrl(), s);
            if (!isCancelled()) {
                // Derives the request outcome from the HTTP status alone. The body is parsed only
                // when this maps to SUCCESSO.
                state.requestResult = SyncResult.getFromStatusCode(response.statusCode);
                if (state.requestResult == SyncResult.SUCCESSO) {
                    // The TypeToken gives Gson the concrete target type for the response body.
                    final Type targetType = new TypeToken<Models$PickingListAddRawHttpInput>() {}.getType();
                    try {
                        final Models$PickingListAddRawHttpInput risultato = (Models$PickingListAddRawHttpInput) new Gson().fromJson(response.body, targetType);
                        // A second, item-level result comes from the status field in the body. The
                        // local database is touched only when this is OK, even after a successful
                        // HTTP call.
                        state.itemResult = ItemResult.get(risultato.status);
                        if (state.itemResult == ItemResult.OK) {
                            //aggiorno il database
                            final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                            // The "upsert" query parameter goes to the provider together with the
                            // update. The row is selected by the returned article id, so the
                            // article is written under that id.
                            final Uri uriTarget1 = IridayProvider.UriTarget.ARTICLES.getUri().buildUpon().appendQueryParameter("upsert", "true").build();
                            final ContentValues affer1 = new ContentValues();
                            final String where1 = "_id = " + risultato.article._id;
                            affer1.put("_id", risultato.article._id);
                            affer1.put("ArticleTypeId", risultato.article.articleTypeId);
                            affer1.put("ArticleCode", risultato.article.articleCode);
                            affer1.put("IsProduction", true);
                            affer1.put("ModelArticleId", risultato.article.modelArticleId);
                            affer1.put("UnitId", risultato.article.unitId);
                            affer1.put("Quantity", DbUtils.parseDbValue(risultato.article.quantity));
                            affer1.put("Notes", risultato.article.notes);
                            affer1.put("ProductionLotId", risultato.article.productionLotId);
                            affer1.put("Guidelines", risultato.article.guidelines);
                            affer1.put("RootArticleId", risultato.article.rootArticleId);
                            // The row is stored as a production article of raw-material BOM type,
                            // whatever the server sent.
                            affer1.put("BomType", BomType.RAW_MATERIAL.id);
                            ops.add(ContentProviderOperation.newUpdate(uriTarget1).withValues(affer1).withSelection(where1, null).build());
                            // Descriptions are added only when the server returned a non-empty
                            // list. Each one becomes a separate insert with the "replace"
                            // parameter.
                            final Uri uriTarget2 = IridayProvider.UriTarget.ARTICLE_DESCRIPTIONS.getUri().buildUpon().appendQueryParameter("replace", "true").build();
                            if (risultato.articleDescriptions != null && risultato.articleDescriptions.size() > 0) {
                                for (final Models$ArticleDescription articleDescription : risultato.articleDescriptions) {
                                    final ContentValues affer2 = new ContentValues();
                                    affer2.put("_id", articleDescription._id);
                                    affer2.put("Locale", articleDescription.locale);
                                    affer2.put("Description", articleDescription.description);
                                    ops.add(ContentProviderOperation.newInsert(uriTarget2).withValues(affer2).build());
                                }
                            }
                            // A BOM row links the new article as a child of the parent article
                            // from the request. Its quantity and visual order come from the
                            // response.
                            final Uri uriTarget3 = IridayProvider.UriTarget.BOM.getUri().buildUpon().appendQueryParameter("replace", "true").build();
                            final ContentValues affer3 = new ContentValues();
                            // The parent id is taken from the outgoing request, not from the
                            // response, so outputData must still hold it here.
                            affer3.put("ParentArticleId", outputData.parentArticleId);
                            affer3.put("ChildArticleId", risultato.article._id);
                            affer3.put("ChildQuantity", DbUtils.parseDbValue(risultato.bomChildQuantity));
                            affer3.put("IsChildUsageManual", true);
                            affer3.put("IsAddedByApp", true);
                            affer3.put("VisualOrder", risultato.bomVisualOrder);
                            ops.add(ContentProviderOperation.newInsert(uriTarget3).withValues(affer3).build());
                            // The required-quantity row for the article stage is written only when
                            // the server sent a value.
                            if (risultato.articleStageRequiredQuantity != null) {
                                final Uri uriTarget4 = IridayProvider.UriTarget.ARTICLE_STAGE_REQUIRED_QUANTITIES.getUri().buildUpon().appendQueryParameter("replace", "true").build();
                                final ContentValues affer4 = new ContentValues();
                                affer4.put("ArticleStageId", outputData.parentArticleStageId);
                                affer4.put("ArticleId", risultato.article._id);
                                long quantità = DbUtils.parseDbValue(risultato.articleStageRequiredQuantity);
                                // Negative parsed quantities are stored as zero. For example, a
                                // value of -2 is stored as 0, while 5 stays 5.
                                if (quantità < 0) quantità = 0;
                                affer4.put("Quantity", quantità);
                                ops.add(ContentProviderOperation.newInsert(uriTarget4).withValues(affer4).build());
                            }
                            // All operations go in one batch, in the order added: article,
                            // descriptions, BOM, then required quantity.
                            resolver.applyBatch("it.mimedex.iriday.mes.contentprovider", ops);
                        }
                        if (isCancelled()) return;
                    } catch (final JsonParseException ex) {
                        // A body that does not match the expected model is reported as a parse
                        // failure. No database write has been attempted at this point.
                        ErrorLogger.logException(ex);
                        state.requestResult = SyncResult.PARSE_EXCEPTION;
                    } catch (final RemoteException | OperationApplicationException | SQLException ex) {
                        // A provider or SQL failure in applyBatch is reported as a database error.
                        ErrorLogger.logException(ex);
                        state.requestResult = SyncResult.DATABASE_ERROR;
                    }
                }
            }
        }
    }

    @Override
    public final Void doInBackground(Void... arg0) {
		addRawMaterial();
		return null;
	}

	@Override
	public final void onPostExecute(final Void arg) {
		super.onPostExecute(arg);
        // EXECUTED means the result is ready but not yet applied to the dialog. It only moves to
        // FINALIZED below.
        state.loadState = LoadState.EXECUTED;
        final PickingListDialog fragment = state.fragment;
        // A sync starts only while the dialog is still attached to an activity.
        if (fragment.getActivity() != null) new MainSync().syncNow();
		if (fragment.resumed) {
            final AddRawRequestState addRawState = fragment.addRawRequestState;
            // The check uses the state object the fragment holds now. Moving it to FINALIZED means
            // the result is handled once. If the fragment is not resumed, the state is left
            // EXECUTED.
            if (addRawState.loadState == LoadState.EXECUTED) {
                addRawState.loadState = LoadState.FINALIZED;
                // Both the HTTP result and the item result must be successful to close the panel.
                // Any other combination refreshes the selected article instead.
                if (addRawState.requestResult == SyncResult.SUCCESSO && addRawState.itemResult == ItemResult.OK) {
                    final ArticleItem selectedArticle = fragment.selectedArticle;
                    if (selectedArticle != null) {
                        //aggiorno l'holder del picking list
                        fragment.pickingHolder = selectedArticle.id;
                    }
                    // the list is marked not loaded, so closing the panel reloads it with the added material
                    fragment.completedOnly = false;
                    // The argument false is passed as-is to closeAddRawLayout.
                    fragment.closeAddRawLayout(false);
                } else {
                    //occorso un errore, aggiorno la view concludendo l'aggiunta della materia
                    fragment.refreshSelectedArticle();
                }
            }
		}
	}

    @Override
    public final void onCancelled() {
        // AsyncTask calls onCancelled instead of onPostExecute after cancellation, so this is the
        // only place the state leaves the running phase in that case.
        this.state.loadState = LoadState.CANCELLED;
        super.onCancelled();
    }
}
