package it.mimedex.iriday;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import it.mimedex.iriday.serverquery.HttpMethod;
import it.mimedex.iriday.serverquery.HttpRequest;
import it.mimedex.iriday.serverquery.Models;
import it.mimedex.iriday.serverquery.ServerCall;
import it.mimedex.iriday.serverquery.ServerEndpoint;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LavoriActivity extends BaseActivity
        implements ListPanel.ActivityListener, ActionDialog.DialogListener {
    public static class LavoriHeadless extends BaseHeadlessFragment
            implements Endpoint.ReportListener
    {
        // Monitor guarding access to the item lists
        class SyncLock {
            /**
             * Private so only this fragment creates the lock object used as a monitor.
             */
            private SyncLock() { }
        }

        public final SyncLock fetchLock = new SyncLock();

        public List contacts = new ArrayList<>();
        public List productionOrders = new ArrayList<>();
        public List articles2 = new ArrayList<>();
        public List articleStages = new ArrayList<>();
        public List groupedArticleStages = new ArrayList<>();

        ListEntityType topic;
        LoadState loadState = new LoadState();

        HashSet selectedIds = new HashSet();


        boolean dataLoaded = false;

        boolean cancelled = false;

        public static class AddRawMaterialTask extends AsyncTask<Void, Void, Void>
        {
            volatile TaskState callback;
            volatile Models.PickingListAddRawHttpOutput requestBody;

            volatile HttpRequest request = new HttpRequest();
            ContentResolver resolver = MyApplication.getAppContext().getContentResolver();

            /**
             * The ids and quantity are copied into the request body here; the task keeps no other
             * reference to them.
             */
            public AddRawMaterialTask(TaskState callback, int parentArticleId, int parentArticleStageId, int rawChildId, int rawChildQuantity) {
                this.callback = callback;
                requestBody = new Models.PickingListAddRawHttpOutput(parentArticleId, parentArticleStageId, rawChildId, rawChildQuantity);
            }

            void cancelRequest() {
                cancel(false);
                request.abort();
            }

            @Override
            protected Void doInBackground(Void... param) {
                Gson gson = new Gson();
                String requestText = gson.toJson(requestBody);

                // Checked before the network call so a request cancelled while queued never
                // reaches the server; cancelRequest uses cancel(false), so the thread is not
                // interrupted and only these checks stop the work.
                if (isCancelled()) return null;

                HttpRequest.Response response = ServerCall.execute(
                        HttpMethod.POST, request, ServerEndpoint.ADD_RAW_MATERIAL.getUrl(),
                        requestText,
                        true
                );

                // A second check after the call, because abort() in cancelRequest can end the
                // request early and its response should not be processed.
                if (isCancelled()) return null;

                // The HTTP status alone decides the outcome here; the body is parsed only when
                // this maps to SUCCESSO.
                callback.result = SyncResult.getFromStatusCode(response.statusCode);

                if (callback.result != SyncResult.SUCCESSO)
                    return null;

                Type type = new TypeToken<Models.PickingListAddRawHttpInput>() {}.getType();
                try {
                    Models.PickingListAddRawHttpInput responseBody = gson.fromJson(
                            response.body,
                            type
                    );

                    // When the server answers with any status other than OK, nothing is written
                    // locally, but the status is still reported through the callback.
                    callback.responseStatus = ResponseStatus.get(responseBody.status);

                    if (callback.responseStatus == ResponseStatus.OK) {
                        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

                        Uri articleUri;
                        // The "upsert" parameter is passed to IridayProvider on an update selected
                        // by _id, so the article row is written whether or not it already exists
                        // locally.
                        articleUri = IridayProvider.ProviderQueryUri.ARTICLES.getUri().buildUpon()
                                .appendQueryParameter("upsert", "true").build();
                        String selection = "_id = " + responseBody.article._id;

                        ContentValues values = new ContentValues();
                        values.put("_id", responseBody.article._id);
                        values.put("ArticleTypeId", responseBody.article.articleTypeId);
                        values.put("ArticleCode", responseBody.article.articleCode);
                        // Articles returned here are always stored as production articles of
                        // raw-material BOM type, whatever the response says.
                        values.put("IsProduction", true);
                        values.put("ModelArticleId", responseBody.article.modelArticleId);
                        values.put("UnitId", responseBody.article.unitId);
                        values.put("Quantity", Quantities.toLong(responseBody.article.quantity));
                        values.put("Notes", responseBody.article.notes);
                        values.put("ProductionLotId", responseBody.article.productionLotId);
                        values.put("Guidelines", responseBody.article.guidelines);
                        values.put("RootArticleId", responseBody.article.rootArticleId);
                        values.put("BomType", BomType.RAW_MATERIAL.id);

                        ops.add(ContentProviderOperation.newUpdate(articleUri).withValues(values).withSelection(selection, null).build());

                        // Descriptions are inserted with "replace", so a row already present for
                        // the same key is overwritten rather than causing a conflict.
                        Uri contentUri = IridayProvider.ProviderQueryUri.ARTICLE_DESCRIPTIONS.getUri().buildUpon().appendQueryParameter("replace", "true").build();

                        if (responseBody.articleDescriptions != null && responseBody.articleDescriptions.size() > 0)
                            for (Models.ArticleDescription desc : responseBody.articleDescriptions) {
                                values = new ContentValues();

                                values.put("_id", desc._id);
                                values.put("Locale", desc.locale);
                                values.put("Description", desc.description);

                                ops.add(ContentProviderOperation.newInsert(contentUri).withValues(values).build());
                            }

                        contentUri = IridayProvider.ProviderQueryUri.BOM.getUri().buildUpon().appendQueryParameter("replace", "true").build();
                        values = new ContentValues();

                        // The parent comes from the request, not the response, linking the new raw
                        // child to the article the user chose.
                        values.put("ParentArticleId", requestBody.parentArticleId);
                        values.put("ChildArticleId", responseBody.article._id);
                        values.put("ChildQuantity", Quantities.toLong(responseBody.bomChildQuantity));
                        values.put("IsChildUsageManual", true);
                        values.put("IsAddedByApp", true);
                        values.put("VisualOrder", responseBody.bomVisualOrder);

                        ops.add(ContentProviderOperation.newInsert(contentUri).withValues(values).build());

                        // The required-quantity row is written only when the server sends one; its
                        // stage id also comes from the request.
                        if (responseBody.articleStageRequiredQuantity != null) {
                            contentUri = IridayProvider.ProviderQueryUri.ARTICLE_STAGE_REQUIRED_QUANTITIES.getUri().buildUpon().appendQueryParameter("replace", "true").build();
                            values = new ContentValues();

                            values.put("ArticleStageId", requestBody.parentArticleStageId);
                            values.put("ArticleId", responseBody.article._id);
                            long requiredQuantity = Quantities.toLong(responseBody.articleStageRequiredQuantity);
                            // Negative required quantities are stored as 0, e.g. -3 becomes 0.
                            values.put("Quantity",
                                    requiredQuantity < 0 ? 0 : requiredQuantity
                            );

                            ops.add(ContentProviderOperation.newInsert(contentUri).withValues(values).build());
                        }

                        // All collected operations go to the provider in a single applyBatch call,
                        // after the article row they refer to has been queued first.
                        resolver.applyBatch("it.mimedex.iriday.mes.contentprovider", ops);
                    }

                    // If cancellation arrives after the database write, the write is kept;
                    // AsyncTask then calls onCancelled instead of onPostExecute.
                    if (isCancelled()) return null;
                }
                catch (com.google.gson.m_2 e) {
                    ErrorLogger.log(e);
                    callback.result = SyncResult.PARSE_EXCEPTION;
                    return null;
                }
                catch (RemoteException
                        | OperationApplicationException
                        | SQLException e) {
                    ErrorLogger.log(e);
                    callback.result = SyncResult.DATABASE_ERROR;
                    return null;
                }

                return null;
            }

            @Override
            protected void onCancelled() {
                callback.taskStatus = TaskStatus.CANCELLED;

                super.onCancelled();
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                callback.setRunning(false);
            }
        }

        /**
         * Finds the positions of rows showing the article with sourceId in the list for the
         * current topic, so those rows can be told to refresh their image.
         */
        public class IndexLookupTask extends AsyncTask<Void, Void, ArrayList> {
            final int sourceId;

            public IndexLookupTask(int sourceId) {
                this.sourceId = sourceId;
            }

            @Override
            protected ArrayList doInBackground(Void... params) {
                ArrayList result = new ArrayList();

                // The item lists are read off the UI thread, so access is held under fetchLock for
                // the whole scan.
                synchronized (fetchLock) {
                    switch (topic) {
                        case ARTICLE_STAGES_FOR_MACHINE_DETAIL:
                        case ARTICLE_STAGES:
                        case ARTICLE_STAGE_BARCODE:
                            // For article stages every matching row is collected, since one
                            // article can appear in several stages; the other topics stop at the
                            // first match.
                            for (int i = 0; i < articleStages.size(); ++i) {
                                ArticleStageRow entity = (ArticleStageRow) articleStages.get(i);

                                // Group header rows carry no stage, so they are skipped before
                                // entity.stage is read.
                                if (entity.type == ArticleStageRowType.GROUP)
                                    continue;

                                if (sourceId == entity.stage.article.id)
                                    result.add(i);
                            }
                            break;

                        case GROUPED_ARTICLE_STAGES:
                            for (int i = 0; i < groupedArticleStages.size(); ++i) {
                                ArticleStageRow entity = (ArticleStageRow) groupedArticleStages.get(i);

                                if (sourceId == entity.stage.article.id) {
                                    result.add(i);
                                    break;
                                }
                            }
                            break;

                        case PRODUCTION_ORDERS:
                            for (int i = 0; i < productionOrders.size(); ++i) {
                                ProductionOrderRow entity = (ProductionOrderRow) productionOrders.get(i);

                                // Group rows are skipped before entity.article is read.
                                if (entity.type == ProductionOrderRowType.ARTICLE_STAGE_GROUP)
                                    continue;

                                if (sourceId == entity.article.id) {
                                    result.add(i);
                                    break;
                                }
                            }
                            break;

                        case ARTICLES:
                            for (int i = 0; i < articles2.size(); ++i) {
                                ArticleRow entity = (ArticleRow) articles2.get(i);

                                if (entity.type == ArticleRowType.ARTICLE_STAGE_GROUP)
                                    continue;

                                if (sourceId == entity.article.id) {
                                    result.add(i);
                                    break;
                                }
                            }
                            break;

                        // Other topics yield an empty list, so no update is sent.
                        default:
                            break;
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(ArrayList result) {
                // Runs on the UI thread; the activity is checked on every pass because the
                // headless fragment may be detached between tasks.
                for (int position: (ArrayList<Integer>)result) {
                    if (getActivity() != null)
                        ((LavoriActivity)getActivity()).sendFragmentResult(
                                position, ListUpdate.ARTICLE_IMAGE_DECODE
                        );
                }
            }
        }
    }

    private static class LoadState {
        /**
         * Starts as NULL until a load has been tracked.
         */
        LoadTracker.CompletionState status = LoadTracker.CompletionState.NULL;
        StageKey articleStage;
    }
}
