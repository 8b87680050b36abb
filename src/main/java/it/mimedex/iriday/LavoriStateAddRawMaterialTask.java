/*
 * Sends a request to add a raw material under a parent article and stage. When the server accepts
 * it, the returned article is copied into the local content provider in one batch. The constructor
 * builds the request body from the four ids and the quantity. doInBackground serializes that body,
 * posts it, and maps the HTTP status onto the shared TaskState callback. It then parses the reply
 * and queues article, description, bill-of-materials and stage-quantity writes. cancelRequest sets
 * the AsyncTask cancel flag and aborts the HTTP request, and the background steps check that flag
 * between phases.
 */
package it.mimedex.iriday;

// Second copy (see /work/tools/second_copies.txt): the AddRawMaterialTask that stood inside
// LavoriActivity.LavoriState, moved here verbatim. The build uses the top-level AddRawMaterialTask,
// whose fields PickingListDialog sets (resolver, request, state, outputData).
final class LavoriStateAddRawMaterialTask {

        public static class AddRawMaterialTask extends AsyncTask<Void, Void, Void>
        {
            /**
             * Volatile because doInBackground writes result and responseStatus on the worker
             * thread, while the UI thread reads them after the task ends.
             */
            volatile TaskState callback;
            volatile Models$PickingListAddRawHttpOutput requestBody;

            /**
             * Kept as a field so cancelRequest, called from another thread, can abort the same
             * request that ServerCall.execute is blocked on.
             */
            volatile HttpRequest request = new HttpRequest();
            ContentResolver resolver = MyApplication.getAppContext().getContentResolver();

            public AddRawMaterialTask(TaskState callback, int parentArticleId, int parentArticleStageId, int rawChildId, int rawChildQuantity) {
                this.callback = callback;
                // The request body also stays available after the call: parentArticleId and
                // parentArticleStageId are read back from it when the BOM and stage rows are
                // built.
                requestBody = new Models$PickingListAddRawHttpOutput(parentArticleId, parentArticleStageId, rawChildId, rawChildQuantity);
            }

            void cancelRequest() {
                // cancel(false) only raises the flag and does not interrupt the thread; the abort
                // on the next line is what ends a network call already in progress.
                cancel(false);
                request.abort();
            }

            @Override
            protected Void doInBackground(Void... param) {
                Gson gson = new Gson();
                String requestText = gson.toJson(requestBody);

                // Checked before the network call so a task cancelled while queued posts nothing.
                if (isCancelled()) return null;

                HttpRequest.Response response = ServerCall.execute(
                        HttpMethod.POST, request, ServerEndpoint.ADD_RAW_MATERIAL.getUrl(),
                        requestText,
                        true
                );

                if (isCancelled()) return null;

                // The status code is mapped before parsing. A non-success code therefore reaches
                // the caller with responseStatus untouched and no database write.
                callback.result = SyncResult.getFromStatusCode(response.statusCode);

                if (callback.result != SyncResult.SUCCESSO)
                    return null;

                Type type = new TypeToken<Models$PickingListAddRawHttpInput>() {}.getType();
                try {
                    Models$PickingListAddRawHttpInput responseBody = gson.fromJson(
                            response.body,
                            type
                    );

                    callback.responseStatus = ResponseStatus.get(responseBody.status);

                    // Only an OK reply writes to the database; for any other reply only
                    // responseStatus is recorded.
                    if (callback.responseStatus == ResponseStatus.OK) {
                        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

                        Uri articleUri;
                        // The upsert parameter asks the provider to insert the article when no row
                        // matches the update's selection.
                        articleUri = IridayProvider.UriTarget.ARTICLES.getUri().buildUpon()
                                .appendQueryParameter("upsert", "true").build();
                        String selection = "_id = " + responseBody.article._id;

                        ContentValues values = new ContentValues();
                        values.put("_id", responseBody.article._id);
                        values.put("ArticleTypeId", responseBody.article.articleTypeId);
                        values.put("ArticleCode", responseBody.article.articleCode);
                        // IsProduction and BomType are fixed here rather than read from the reply,
                        // so every article written this way is stored as a production raw
                        // material.
                        values.put("IsProduction", true);
                        values.put("ModelArticleId", responseBody.article.modelArticleId);
                        values.put("UnitId", responseBody.article.unitId);
                        values.put("Quantity", Quantities.toLong(responseBody.article.quantity));
                        values.put("Notes", responseBody.article.notes);
                        values.put("ProductionLotId", responseBody.article.productionLotId);
                        values.put("Guidelines", responseBody.article.guidelines);
                        values.put("RootArticleId", responseBody.article.rootArticleId);
                        values.put("BomType", BomType.RAW_MATERIAL.id);

                        // Queued as an update with an _id selection on the upsert URI, so a
                        // repeated call for the same article changes the existing row.
                        ops.add(ContentProviderOperation.newUpdate(articleUri).withValues(values).withSelection(selection, null).build());

                        Uri contentUri = IridayProvider.UriTarget.ARTICLE_DESCRIPTIONS.getUri().buildUpon().appendQueryParameter("replace", "true").build();

                        // A null or empty description list queues no description rows; the article
                        // and BOM rows are still written.
                        if (responseBody.articleDescriptions != null && responseBody.articleDescriptions.size() > 0)
                            for (Models$ArticleDescription desc : responseBody.articleDescriptions) {
                                values = new ContentValues();

                                values.put("_id", desc._id);
                                values.put("Locale", desc.locale);
                                values.put("Description", desc.description);

                                ops.add(ContentProviderOperation.newInsert(contentUri).withValues(values).build());
                            }

                        contentUri = IridayProvider.UriTarget.BOM.getUri().buildUpon().appendQueryParameter("replace", "true").build();
                        values = new ContentValues();

                        // The parent comes from the request and the child from the reply, linking
                        // the newly created article under the article the user chose.
                        values.put("ParentArticleId", requestBody.parentArticleId);
                        values.put("ChildArticleId", responseBody.article._id);
                        values.put("ChildQuantity", Quantities.toLong(responseBody.bomChildQuantity));
                        values.put("IsChildUsageManual", true);
                        values.put("IsAddedByApp", true);
                        values.put("VisualOrder", responseBody.bomVisualOrder);

                        ops.add(ContentProviderOperation.newInsert(contentUri).withValues(values).build());

                        if (responseBody.articleStageRequiredQuantity != null) {
                            contentUri = IridayProvider.UriTarget.ARTICLE_STAGE_REQUIRED_QUANTITIES.getUri().buildUpon().appendQueryParameter("replace", "true").build();
                            values = new ContentValues();

                            values.put("ArticleStageId", requestBody.parentArticleStageId);
                            values.put("ArticleId", responseBody.article._id);
                            long requiredQuantity = Quantities.toLong(responseBody.articleStageRequiredQuantity);
                            // Negative required quantities are clamped; for example a converted
                            // value of -3 is stored as 0.
                            values.put("Quantity",
                                    requiredQuantity < 0 ? 0 : requiredQuantity
                            );

                            ops.add(ContentProviderOperation.newInsert(contentUri).withValues(values).build());
                        }

                        // The operations run as one batch against the provider authority, in queue
                        // order: article first, then descriptions, BOM and stage quantity.
                        resolver.applyBatch("it.mimedex.iriday.mes.contentprovider", ops);
                    }

                    // A cancellation seen here comes after applyBatch, so the rows already written
                    // stay in the database.
                    if (isCancelled()) return null;
                }
                catch (com.google.gson.m_2 e) {
                    // A Gson m_2 thrown while reading the reply is logged and reported as
                    // PARSE_EXCEPTION, and nothing is written.
                    ErrorLogger.log(e);
                    callback.result = SyncResult.PARSE_EXCEPTION;
                    return null;
                }
                catch (RemoteException
                        | OperationApplicationException
                        | SQLException e) {
                    // A provider or SQL failure during the batch is reported as DATABASE_ERROR,
                    // overwriting the success result set earlier.
                    ErrorLogger.log(e);
                    callback.result = SyncResult.DATABASE_ERROR;
                    return null;
                }

                return null;
            }

            @Override
            protected void onCancelled() {
                // AsyncTask calls this instead of onPostExecute once the task is cancelled, so a
                // cancelled run ends with taskStatus CANCELLED rather than with setRunning(false).
                callback.taskStatus = TaskStatus.CANCELLED;

                super.onCancelled();
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // Runs on the UI thread after doInBackground returns, including after the early
                // returns on failure, marking the callback as no longer running.
                callback.setRunning(false);
            }
        }

}
