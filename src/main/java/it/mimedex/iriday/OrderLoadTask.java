/*
 * Loads one navigation topic from the local content provider on a background thread and hands the
 * result to the enclosing LavoriState. The topics are contacts, order groups, orders, production
 * orders, articles, article stages, machines, and machine detail. loadData picks the loader from
 * the EntityType in articleStage. Each loader fills its own result list through DataSource
 * helpers, merges joined rows that share an id, and stops reading when the task is cancelled. For
 * a scanned barcode the stages are loaded, resolveStatus decides and may start or pause an
 * activity, and the stages reload after an insert. On the UI thread, handleResult copies the
 * results into the shared lists under fetchLock, then clears the loading flags and triggers
 * pending work.
 */
package it.mimedex.iriday;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.util.SparseArray;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import android.database.Cursor;
import android.net.Uri;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.database.SQLException;
import android.os.RemoteException;
import it.mimedex.iriday.mes.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;
import it.mimedex.iriday.barcode.BarcodeCameraActivity;
import it.mimedex.iriday.signature.SignatureActivity;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.Locale;
import java.util.Collections;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import it.mimedex.iriday.serverquery.HttpMethod;
import it.mimedex.iriday.serverquery.HttpRequest;
import it.mimedex.iriday.serverquery.Models$ArticleDescription;
import it.mimedex.iriday.serverquery.Models$PickingListAddRawHttpInput;
import it.mimedex.iriday.serverquery.Models$PickingListAddRawHttpOutput;
import it.mimedex.iriday.serverquery.ServerCall;
import it.mimedex.iriday.serverquery.ServerEndpoint;
import java.lang.reflect.Type;
import unnamed.AppSettings;
import unnamed.BitmapLoader;
import unnamed.DatabaseHelper;
import unnamed.DebugLog;
import unnamed.OperationStatus;
import unnamed.OperationType;
import unnamed.TimeSync;
import unnamed.EntityType;
import unnamed.ConfirmDialogFragment;
import unnamed.GroupKey;
import unnamed.ImageCacheManager;
import unnamed.StageListItem;
import unnamed.MesMode;
import unnamed.NavigationPath;
import unnamed.NavigationType;
import unnamed.TaskState;

/**
 * Second copy of PopolaLavoriTask: the topic load task as it stood inside LavoriActivity.LavoriState
 * (merged from the LavoriActivity fragment files). The built copy is the top-level PopolaLavoriTask,
 * which the headless state, ArticleStageDataLoader and ArticleStageLoader use; this file stays out of
 * the build.
 */
        public class OrderLoadTask extends AsyncTask<Void, Void, Void> {
            /**
             * Outcome of resolveStatus for a barcode run. handleResult reads it only when
             * barcodeId is non-null, which is also the only case in which loadData sets it.
             */
            private volatile LavoriActivity.LoadState barcodeState;
            ContentResolver resolver;
            volatile DataSource dataSource;
            /**
             * Non-null only in barcode mode; it holds the operation id that resolveStatus
             * evaluates, and its presence makes handleResult publish barcodeState.
             */
            private volatile Integer barcodeId = null;
            /**
             * True from the barcode constructor until handleResult has processed the result;
             * isRunning reports it.
             */
            private volatile boolean barcodeHandled = false;
            /**
             * Set by requestCancel rather than AsyncTask.cancel. The load still finishes, but
             * handleResult leaves the progress indicator shown and asks LavoriState to reload the
             * topic.
             */
            private boolean cancelRequested = false;
            /**
             * Sent to the provider as the locale query parameter so descriptions come back in the
             * device language.
             */
            String locale = Locale.getDefault().toString();
            /**
             * Result lists are replaced on the worker thread by their loaders and read on the UI
             * thread in handleResult; volatile makes the new list reference visible there.
             */
            volatile List contactsResult = new ArrayList<>();
            volatile List orderGroupsResult = new ArrayList<>();
            volatile List ordersResult = new ArrayList<>();
            volatile List productionOrders = new ArrayList<>();
            volatile List articlesResult = new ArrayList<>();
            volatile List machinesResult = new ArrayList<>();
            /**
             * Machines loaded by loadMachines, keyed by machine id, so later activity rows can be
             * attached to the machine they run on.
             */
            volatile SparseArray equipmentStatuses = new SparseArray<>();
            /**
             * True only when the constructor received an explicit user id; handleResult then runs
             * LavoriState's pending tasks.
             */
            boolean ready = false;
            private final int accentColor;
            MesMode config;
            NavigationType filter;
            /**
             * Holds the user id: the one passed in, or else the session user. Activity and pause
             * queries compare against it.
             */
            Integer count;
            /**
             * The topic to load; loadData switches on it to choose the loader, and handleResult
             * switches on it to choose which shared list receives the result.
             */
            volatile EntityType articleStage;
            private Activity activity;
            volatile String filterText;
            volatile String searchValue;

            public OrderLoadTask(EntityType articleStage, String filterText, String searchValue, Integer userId) {
                // The accent color and the session's source mode, navigation mode and user are
                // captured here on the creating thread so the background load uses a fixed
                // snapshot.
                accentColor = ContextCompat.getColor(MyApplication.getAppContext(), Permissions.requested);
                config = session.source;
                filter = session.navigationMode;
                count = userId != null ? userId : session.getUserId();
                this.articleStage = articleStage;
                this.filterText = filterText;
                this.searchValue = searchValue;
                // Readiness follows whether the caller supplied the user; a null userId falls back
                // to the session user and leaves ready false.
                ready = userId != null;
            }

            protected Void loadData(Void... params) {
                // Resolved here, on the worker thread, because the loaders and resolveStatus query
                // through it.
                this.resolver = MyApplication.getAppContext().getContentResolver();

                // The DataSource gathers the filters, the bound machine, the search value and the
                // image loader that every loader uses to build clauses and fill entries.
                dataSource = new DataSource(config, articleData, filter, count, getMachineBoundId(), articleStage, searchValue, imageLoader, this);

                // The image loader's pending keys start empty for each load, so images registered
                // by an earlier load are not carried over.
                imageLoader.pendingKeys = new HashSet<>();

                // Clears the selection index that the stage loaders and loadMachines set when they
                // find the remembered item; it stays -1 when nothing matches.
                pendingCount = -1;

                // Each topic fills only its own result field; the other fields keep the empty
                // lists they were given at construction.
                switch (articleStage) {
                    case CONTACTS:
                        this.loadContacts(null);
                        break;
                    case ORDER_GROUPS:
                        this.loadOrderGroups(null);
                        break;
                    case ORDERS:
                        this.loadOrders(filterText);
                        break;
                    case PRODUCTION_ORDERS:
                        this.loadProductionOrders(filterText);
                        break;
                    case ARTICLES:
                        this.loadArticles(filterText);
                        break;
                    case ARTICLE_STAGES:
                    case ARTICLE_STAGE_GROUP:
                    case GROUPED_ARTICLE_STAGES:
                        this.loadArticleStages(filterText);
                        break;
                    case ARTICLE_STAGES_FOR_MACHINE_DETAIL:
                        this.loadMachineStages(null);
                        break;
                    case MACHINES:
                        // The machine list clears the pending action before it loads.
                        pendingAction = null;
                        this.loadMachines();
                        break;
                    case MACHINE_DETAIL:
                        this.loadMachineDetail();
                        break;
                    // Barcode mode first loads the stages matching the scanned filter, then
                    // evaluates the operation on them.
                    case ARTICLE_STAGE_BARCODE:
                        this.loadArticleStages(filterText);

                        // Run the operation read from the barcode on the scanned stage
                        if (barcodeId != null) {
                            // resolveStatus needs the loaded stage records and machine details, so
                            // it must run after loadArticleStages.
                            barcodeState = resolveStatus(barcodeId, dataSource.stageRecords, dataSource.machineDetails);

                            // Only an INSERTED outcome writes a start or pause, so only then can
                            // the list be stale and worth a second query.
                            if (barcodeState.status == OperationStatus.INSERTED) {
                                // Reload so the list shows the new state
                                this.loadArticleStages(filterText);
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Registrations made by the loaders are flushed before any article images are
                // requested.
                imageLoader.flush();

                // Article images are loaded only when this topic is the first one in the current
                // navigation path that shows them.
                if (articleStage.isFirstTopicWithArticleImages(articleData, filter)) {
                    imageLoader.loadArticleImages();
                }

                return null;
            }

            // Evaluates the operation read from a barcode against the scanned stage
            LavoriActivity.LoadState resolveStatus(int operationId, List stages, SparseArray machineDetails) {
                // resolveStatus requires exactly one stage: none gives
                // ERROR_ARTICLE_STAGE_NOT_FOUND and more than one gives
                // ERROR_MULTIPLE_RESULTS_FOUND. Otherwise the operation id is mapped to an
                // OperationType and checked against the stage's machine and start state. Allowed
                // play and pause operations are carried out through StageCommands and end as
                // INSERTED; cases that need a choice return a selection status. Any status left
                // NULL makes handleResult report it.
                Integer machineId = null;
                LavoriActivity.LoadState loadState = new LavoriActivity.LoadState();

                if (stages.isEmpty()) {
                    loadState.status = OperationStatus.ERROR_ARTICLE_STAGE_NOT_FOUND;
                } else if (stages.size() > 1) {
                    loadState.status = OperationStatus.ERROR_MULTIPLE_RESULTS_FOUND;
                } else {
                    // Ids that map to no known operation come back as UNDEFINED and are rejected
                    // just below.
                    OperationType opCode = OperationType.getEnum(operationId);
                    // The single list item is read both as a StageListItem, for the key that
                    // StageCommands uses, and as a StageRecord, for its stage info.
                    GroupKey articleStage = new GroupKey((StageListItem) stages.get(0));
                    loadState.articleStage = articleStage;

                    StageInfo stageData = ((StageRecord) stages.get(0)).info;

                    if (opCode == OperationType.UNDEFINED) {
                        loadState.status = OperationStatus.ERROR_WRONG_OPERATION_ID;
                    } else {
                        switch (opCode) {
                            case ARTICLE_STAGE_SEARCH:
                                // A search operation changes nothing; the caller only has to show
                                // the scanned stage.
                                loadState.status = OperationStatus.SEARCH;
                                break;
                            case ARTICLE_STAGE_PLAY_SUPERVISED:
                            case ARTICLE_STAGE_PLAY_NOT_SUPERVISED:
                                // A stage that needs a machine is refused when the requested mode
                                // has none available. For example, a supervised start on a stage
                                // whose supervisedAvailable is false gives
                                // FORBIDDEN_MACHINE_UNAVAILABLE.
                                if (stageData.needsMachine && (
                                        (opCode == OperationType.ARTICLE_STAGE_PLAY_SUPERVISED && !stageData.supervisedAvailable) ||
                                                (opCode == OperationType.ARTICLE_STAGE_PLAY_NOT_SUPERVISED && !stageData.notSupervisedAvailable))) {
                                    loadState.status = OperationStatus.FORBIDDEN_MACHINE_UNAVAILABLE;
                                } else if (stageData.statusCode == 1) {
                                    // Some branches set no status for one of the two modes, for
                                    // example NOT_STARTABLE_MAX_USERS_NR with a not supervised
                                    // start. Those leave status NULL and fall through to the start
                                    // logic below.
                                    switch (stageData.startState) {
                                        case NOT_STARTABLE_MACHINES_UNAVAILABLE:
                                            loadState.status = OperationStatus.FORBIDDEN_MACHINE_UNAVAILABLE;
                                            break;
                                        case NOT_STARTABLE_MAX_USERS_NR:
                                            if (opCode == OperationType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                                                loadState.status = OperationStatus.FORBIDDEN_MAX_USERS_NR;
                                            }
                                            break;
                                        case ONGOING_NO_MACHINE_NEEDED_NOT_GROUPED:
                                            if (opCode == OperationType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                                                loadState.status = OperationStatus.FORBIDDEN_ALREADY_STARTED;
                                            } else {
                                                loadState.status = OperationStatus.FORBIDDEN_NOT_SUPERVISED_NO_MACHINE_NEEDED;
                                            }
                                            break;
                                        case ONGOING_ON_MACHINE_NOT_GROUPED:
                                            // With a single machine the stage is already running
                                            // there. With several, a supervised start opens
                                            // machine selection; a not supervised start sets
                                            // nothing here.
                                            if (stageData.machines.size() == 1) {
                                                loadState.status = OperationStatus.FORBIDDEN_ALREADY_STARTED;
                                            } else if (opCode == OperationType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                                                loadState.status = OperationStatus.OPEN_MACHINES_SUPERVISED_SELECTION;
                                            }
                                            break;
                                        case ONGOING_NO_MACHINE_NEEDED_GROUPED:
                                            if (opCode == OperationType.ARTICLE_STAGE_PLAY_NOT_SUPERVISED) {
                                                loadState.status = OperationStatus.FORBIDDEN_NOT_SUPERVISED_NO_MACHINE_NEEDED;
                                            }
                                            break;
                                        case NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE:
                                            if (opCode == OperationType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                                                loadState.status = OperationStatus.FORBIDDEN_MAX_USERS_NR;
                                            } else {
                                                loadState.status = OperationStatus.FORBIDDEN_MACHINE_UNAVAILABLE;
                                            }
                                            break;
                                        case JOINABLE_ONLY_NOT_SUPERVISED:
                                            if (opCode == OperationType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                                                loadState.status = OperationStatus.FORBIDDEN_MAX_USERS_NR;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                // NULL here means no rule above refused or redirected the
                                // operation, so it may still start.
                                if (loadState.status == OperationStatus.NULL) {
                                    if (opCode == OperationType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                                        // More than one machine: the user has to choose
                                        if (stageData.needsMachine && stageData.machines.size() != 1) {
                                            loadState.status = OperationStatus.OPEN_MACHINES_SUPERVISED_SELECTION;
                                        } else {
                                            // Automatically start the process
                                            if (stageData.needsMachine) {
                                                // The single allowed machine is taken from the
                                                // stage's machine list; a stage that needs no
                                                // machine starts with a null machine id.
                                                machineId = ((MachineRef) stageData.machines.get(0)).machineId;
                                                MachineDetail machineInfo = (MachineDetail) machineDetails.get(machineId);
                                                boolean allowTurno = machineInfo.shiftEnabled;
                                            }
                                            // insertedStage is recorded before the start so
                                            // LavoriState knows which stage the barcode changed.
                                            insertedStage = articleStage;
                                            // Passes true for the supervised flag on this path and
                                            // false on the not supervised path below; the
                                            // operator's shift and station come from the
                                            // DataSource settings.
                                            StageCommands.startStage(articleStage, count, machineId, true, null, null, dataSource.settings.operator.shift, dataSource.settings.operator.station);
                                            loadState.status = OperationStatus.INSERTED;
                                        }
                                    } else {
                                        // A not supervised start only makes sense on a machine, so
                                        // a stage without one is refused.
                                        if (!stageData.needsMachine) {
                                            loadState.status = OperationStatus.FORBIDDEN_NOT_SUPERVISED_NO_MACHINE_NEEDED;
                                        } else {
                                            // Only automatic machines can run a stage not
                                            // supervised. None means refusal, exactly one starts
                                            // at once, and more opens a selection page.
                                            if (stageData.automaticMachines.size() == 0) {
                                                loadState.status = OperationStatus.FORBIDDEN_NOT_SUPERVISED_NO_AUTOMATIC_MACHINE;
                                            } else if (stageData.automaticMachines.size() == 1) {
                                                machineId = ((MachineRef) stageData.automaticMachines.get(0)).machineId;
                                                MachineDetail machineInfo = (MachineDetail) machineDetails.get(machineId);
                                                boolean allowTurno = machineInfo.shiftEnabled;
                                                // Automatically start the process
                                                insertedStage = articleStage;
                                                StageCommands.startStage(articleStage, count, machineId, false, null, null, dataSource.settings.operator.shift, dataSource.settings.operator.station);
                                                loadState.status = OperationStatus.INSERTED;
                                            } else {
                                                // Display machine selection page
                                                loadState.status = OperationStatus.OPEN_MACHINES_NOT_SUPERVISED_SELECTION;
                                            }
                                        }
                                    }
                                }
                                break;
                            case ARTICLE_STAGE_PAUSE:
                                // Pausing depends on the number of active machines. None means
                                // refusal. Exactly one is paused at once; for example, one active
                                // machine with id 7 gives pauseStage(7, …). Two or more open
                                // PAUSE_MACHINE_SELECTION.
                                if (stageData.activeMachines.size() == 0) {
                                    loadState.status = OperationStatus.FORBIDDEN_NOT_PAUSABLE;
                                } else if (stageData.activeMachines.size() == 1) {
                                    // Automatically pause process
                                    insertedStage = articleStage;
                                    StageCommands.pauseStage(((ActiveMachine) stageData.activeMachines.get(0)).id, count, null, null, null, dataSource.settings.operator.station);
                                    loadState.status = OperationStatus.INSERTED;
                                } else {
                                    loadState.status = OperationStatus.PAUSE_MACHINE_SELECTION;
                                }
                                break;
                            default:
                                // Known operation types other than search, play and pause are
                                // treated as a wrong operation id.
                                loadState.status = OperationStatus.ERROR_WRONG_OPERATION_ID;
                                break;
                        }
                    }
                }

                return loadState;
            }

            public boolean isRunning() {
                // Reports whether a barcode load has been created and not yet processed by
                // handleResult.
                return barcodeHandled;
            }

            public OrderLoadTask(Activity activity, int ownOrderId, String filterText) {
                // The barcode constructor sets every field again and fixes the topic to
                // ARTICLE_STAGE_BARCODE; the scanned text becomes the stage filter.
                barcodeHandled = false;
                cancelRequested = false;
                locale = Locale.getDefault().toString();
                contactsResult = new ArrayList();
                orderGroupsResult = new ArrayList();
                ordersResult = new ArrayList();
                productionOrders = new ArrayList();
                articlesResult = new ArrayList();
                machinesResult = new ArrayList();
                equipmentStatuses = new SparseArray();
                ready = false;
                // Unlike the other constructor, this one takes the user from the session and
                // leaves ready false, so pending tasks are not run afterwards.
                accentColor = ContextCompat.getColor(MyApplication.getContext(), R.color.colorAccent);
                config = session.source;
                filter = session.navigationMode;
                count = session.getUserId();
                articleStage = EntityType.ARTICLE_STAGE_BARCODE;
                this.activity = activity;
                this.filterText = filterText;

                // outside real-time mode the stage search operation is always used
                if (config == MesMode.REAL_TIME) {
                    // In real-time mode the operation id passed in is evaluated as it is, and it
                    // may start or pause a stage.
                    barcodeId = ownOrderId;
                } else {
                    barcodeId = OperationType.ARTICLE_STAGE_SEARCH.getOperationId();
                }

                // Set last, after barcodeId, so isRunning becomes true only once the barcode
                // parameters are in place.
                barcodeHandled = true;
            }

            public void requestCancel() {
                // Only marks the request; loading goes on, and handleResult uses the flag to keep
                // progress visible and reload.
                this.cancelRequested = true;
            }

            @Override
            protected void onPostExecute(Void v)
            {
                // AsyncTask calls this on the UI thread after doInBackground returns, and not
                // after a cancel through AsyncTask.cancel.
                handleResult(v);
            }

            @Override
            protected void onPreExecute() {
                // The progress indicator is shown only while an activity is attached; handleResult
                // hides it again.
                if (getActivity() != null) {
                    ((LavoriActivity) getActivity()).showProgress();
                }
            }

            void loadOrderGroups(String conditions) {
                // A fresh list per load, so the result never mixes rows with an earlier load's
                // list.
                orderGroupsResult = new ArrayList();

                String[] projection = new String[] {
                        "tOrderGroups._id AS _orderGroupId",
                        "tOrderGroups.Code AS _orderGroupCode"
                        ,"vOrderGroupStates.StateId AS _orderGroupStateId"
                        ,"vOrderGroupUserPriorities.Priority AS _userPriority"
                        ,"vOrderGroupActiveUsers.UserId AS _activeUserId"
                        ,"vOrderGroupProductionOrderPriorities.Priority AS _productionOrderPriority"
                };

                // The selection comes from the DataSource filters combined with the given
                // conditions; loadData passes null for this topic.
                String query = dataSource.buildSelection(conditions);

                // The distinct parameter asks the provider to drop duplicate joined rows, and
                // locale selects the description language.
                Uri uri = IridayProvider.UriTarget.GRUPPI_DI_ORDINI.getUri().buildUpon()
                        .appendQueryParameter("distinct", "true")
                        .appendQueryParameter("locale", locale)
                        .build();
                Cursor cursor = null;

                try {
                cursor = resolver.query(uri, projection, query, null, null);
                if (cursor != null) {
                    // Stops reading as soon as the task is cancelled; the partial list is then
                    // left unsorted.
                    while (cursor.moveToNext()  &&  !this.isCancelled()) {
                        OrderGroup group = new OrderGroup(this.config);

                        // A row with no order group id stands for the orders without a group. It
                        // gets id -1 and a label whose text depends on the company profile.
                        if (cursor.isNull(cursor.getColumnIndex("_orderGroupId"))) {
                            group.id = -1;
                            group.code = getString(CompanyProfile.DANESE.isThisCompany() ? R.string.lavori_no_order_group_alt : R.string.lavori_no_order_group);
                        } else {
                            group.id = cursor.getInt(cursor.getColumnIndex("_orderGroupId"));
                            group.code = cursor.getString(cursor.getColumnIndex("_orderGroupCode"));
                        }

                        group.stateId = cursor.getInt(cursor.getColumnIndex("_orderGroupStateId"));

                        // Priorities are set only when the column is non-null, so entries without
                        // one keep the default from OrderGroup.
                        if (!cursor.isNull(cursor.getColumnIndex("_userPriority"))) {
                            group.userPriority = cursor.getDouble(cursor.getColumnIndex("_userPriority"));
                        }

                        group.hasActiveUser = !cursor.isNull(cursor.getColumnIndex("_activeUserId"));

                        if (!cursor.isNull(cursor.getColumnIndex("_productionOrderPriority"))) {
                            group.productionOrderPriority = cursor.getDouble(cursor.getColumnIndex("_productionOrderPriority"));
                        }

                        // Each group is wrapped as a NORMAL list item, and update runs once the
                        // item is in the result list.
                        OrderGroupItem myGroup = new OrderGroupItem(GroupItemType.NORMAL, group);

                        orderGroupsResult.add(myGroup);
                        myGroup.update();
                    }
                }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (this.isCancelled()) return;

                // Sorted by the sort field and direction from the list settings; skipped on
                // cancel.
                Collections.sort(orderGroupsResult, new OrderGroupComparator(dataSource.config.listSettings.sortField, dataSource.config.listSettings.sortDescending));
            }

            void loadProductionOrders(String conditions) {
                // Production order rows are joined with orders, contacts and sequence blockers, so
                // one order can span several rows.
                productionOrders = new ArrayList();

                String[] projection = new String[] {
                        "aProductionOrders._id AS _productionOrderId"
                        ,"aProductionOrders.ArticleCode AS _productionOrderCode"
                        ,"aProductionOrders.Quantity AS productionOrderQuantity"
                        ,"aProductionOrders.PlannedStartTimestamp AS _productionOrderPlannedStart"

                        ,"aProductionOrders.IsRework AS _productionOrderIsRework"
                        ,"aProductionOrders.ProductionOrderPriority AS _productionOrderPriority"

                        ,"aProductionOrderModels._id AS _productionOrderModelArticleId"
                        ,"aProductionOrderModels.ArticleCode AS _productionOrderModelArticleCode"
                        ,"vArticleProducedQuantities.ArticleProducedQuantity AS ArticleProducedQuantity"
                        ,"aProductionOrderDescriptions.Description AS _productionOrderDescription"
                        ,"vProductionOrderStates.StateId AS productionOrderStateId"
                        ,"COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode"
                        ,"tUnits.IsInteger AS _unitIsInteger"

                        ,"tImages.StateId AS _imageStateId"
                        ,"tImages.Path AS _imagePath"
                        ,"tImages.ImageTimestamp AS _imageTimestamp"

                        ,"tOrders._id AS _orderId"
                        ,"tOrders.Code AS _orderCode"

                        ,"tContacts._id AS _contactId"
                        ,"tContacts.Name AS _contactName"

                        ,"vProductionOrderUserPriorities.Priority AS _userPriority"
                        ,"vProductionOrderActiveUsers.UserId AS _activeUserId"

                        ,"vProductionOrderMinPlannedEndTimestamp.minPlannedEndTimestamp AS _productionOrderMinPlannedEnd"
                };

                // Loaded with the same selection building as the order groups, from the production
                // order URI.
                String query = dataSource.buildSelection(conditions);

                Uri uri = IridayProvider.UriTarget.ORDINI_PRODUZIONE.getUri().buildUpon()
                        .appendQueryParameter("distinct", "true")
                        .appendQueryParameter("locale", locale)
                        .build();

                // productionOrdersById ensures the first row of each order builds the entry and
                // later rows only add sequence blockers. The two blocker maps are shared across
                // all rows.
                SparseArray<ProductionOrder> productionOrdersById = new SparseArray<ProductionOrder>();
                SparseArray productionOrderSequenceBlockersById = new SparseArray();
                SparseArray immediateSequenceBlockersById = new SparseArray();

                Cursor cursor = null;
                try {
                cursor = resolver.query(uri, projection, query, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()  &&  !this.isCancelled()) {
                        int productionOrderId = cursor.getInt(cursor.getColumnIndex("_productionOrderId"));
                        ProductionOrder productionOrderViewType = productionOrdersById.get(productionOrderId);
                        if (productionOrderViewType == null) {
                            productionOrderViewType = new ProductionOrder(this.config);

                            productionOrdersById.put(productionOrderId, productionOrderViewType);
                            // Each production order id is recorded once in the image loader for
                            // the image request made after loading.
                            imageLoader.productionOrderIds.add(productionOrderId);

                            dataSource.readProductionOrder(cursor, productionOrderViewType);

                            productionOrderViewType.isRework = cursor.getInt(cursor.getColumnIndex("_productionOrderIsRework")) == 1;

                            if (!cursor.isNull(cursor.getColumnIndex("_productionOrderPriority"))) {
                                productionOrderViewType.productionOrderPriority = cursor.getDouble(cursor.getColumnIndex("_productionOrderPriority"));
                            }

                            // The unit must be read before showQuantity, which checks
                            // unit.isInteger.
                            productionOrderViewType.unit = UnitReader.read(cursor);

                            if (!cursor.isNull(cursor.getColumnIndex("_productionOrderPlannedStart"))) {
                                productionOrderViewType.plannedStart = cursor.getLong(cursor.getColumnIndex("_productionOrderPlannedStart"));
                            }

                            if (!cursor.isNull(cursor.getColumnIndex("_productionOrderMinPlannedEnd"))) {
                                productionOrderViewType.minPlannedEnd = cursor.getLong(cursor.getColumnIndex("_productionOrderMinPlannedEnd"));
                            }

                            // Produced quantity is set only when the order has a quantity; an
                            // order without one keeps its default.
                            if (!cursor.isNull(cursor.getColumnIndex("productionOrderQuantity"))) {
                                productionOrderViewType.quantity = QuantityConverter.toQuantity(cursor.getLong(cursor.getColumnIndex("productionOrderQuantity")));
                                // showQuantity needs a positive quantity plus one of three things:
                                // the always-show setting, a non-integer unit, or a quantity other
                                // than 1. For example, 1 piece in an integer unit with the setting
                                // off is hidden, while 2 pieces or 1.5 kg are shown.
                                productionOrderViewType.showQuantity = productionOrderViewType.quantity.compareTo(BigDecimal.ZERO) > 0
                                        &&  (dataSource.config.listSettings.alwaysShowQuantity
                                                ||  !productionOrderViewType.unit.isInteger
                                                ||  productionOrderViewType.quantity.compareTo(BigDecimal.ONE) != 0
                                        );

                                if (!cursor.isNull(cursor.getColumnIndex("ArticleProducedQuantity"))) {
                                    long articleProducedQuantity = cursor.getLong(cursor.getColumnIndex("ArticleProducedQuantity"));
                                    // A negative produced quantity from the view is shown as 0; a
                                    // null one becomes zero as well.
                                    if (articleProducedQuantity < 0) {
                                        articleProducedQuantity = 0;
                                    }

                                    productionOrderViewType.producedQuantity = QuantityConverter.toQuantity(articleProducedQuantity);
                                }
                                else {
                                    productionOrderViewType.producedQuantity = BigDecimal.ZERO;
                                }
                            }

                            productionOrderViewType.stateId = cursor.getInt(cursor.getColumnIndex("productionOrderStateId"));

                            {
                                // Image columns come from an outer join; a null state is
                                // registered as 0 alongside the path and timestamp.
                                int stateId = !cursor.isNull(cursor.getColumnIndex("_imageStateId")) ? cursor.getInt(cursor.getColumnIndex("_imageStateId")) : 0;
                                String path = cursor.getString(cursor.getColumnIndex("_imagePath"));
                                long timestamp = cursor.getLong(cursor.getColumnIndex("_imageTimestamp"));
                                imageLoader.registerImage(productionOrderViewType.id, stateId, path, timestamp);
                            }

                            if (!cursor.isNull(cursor.getColumnIndex("_userPriority"))) {
                                productionOrderViewType.userPriority = cursor.getDouble(cursor.getColumnIndex("_userPriority"));
                            }

                            productionOrderViewType.hasActiveUser = !cursor.isNull(cursor.getColumnIndex("_activeUserId"));

                            ProductionOrderItem myProductionOrder = new ProductionOrderItem(ProductionOrderItemType.NORMAL, productionOrderViewType);

                            productionOrders.add(myProductionOrder);
                            myProductionOrder.update();
                        }

                        // Runs for every row, including rows for an order already built, because
                        // each joined row can carry another sequence blocker.
                        dataSource.readSequenceBlockers(cursor, productionOrderViewType, productionOrderSequenceBlockersById, immediateSequenceBlockersById);
                    }
                }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (this.isCancelled()) return;

                // The production orders are sorted first; then each order's own stage list is
                // sorted in its natural order.
                Collections.sort(productionOrders, new ProductionOrderComparator(dataSource.config.listSettings.sortField, dataSource.config.listSettings.sortDescending));
                for (ProductionOrderItem myProductionOrder: (List<ProductionOrderItem>) productionOrders) {
                    List stages = myProductionOrder.productionOrder.stages;
                    if (stages != null) {
                        Collections.sort(stages);
                    }
                }

            }

            protected void handleResult(Void v) {
                // handleResult runs on the UI thread. It first refreshes the stage filter from the
                // settings this load used and marks the topic as loaded.
                LavoriState.this.stageFilter.update(dataSource.settings);
                LavoriState.this.loadedTopics.add(articleStage);

                // The shared lists are changed only under fetchLock. Each list is cleared and
                // refilled in place, so other holders of the same list object see the new content.
                synchronized (LavoriState.this.fetchLock) {
                    switch (articleStage) {
                        case CONTACTS:
                            {
                                LavoriState.this.contacts.clear();
                                LavoriState.this.contacts.addAll(contactsResult);
                                break;
                            }
                        case ORDER_GROUPS:
                            {
                                LavoriState.this.orderGroups.clear();
                                LavoriState.this.orderGroups.addAll(orderGroupsResult);
                                break;
                            }
                        case ORDERS:
                            {
                                LavoriState.this.orders.clear();
                                LavoriState.this.orders.addAll(ordersResult);
                                break;
                            }
                        case PRODUCTION_ORDERS:
                            {
                                LavoriState.this.productionOrders.clear();
                                LavoriState.this.productionOrders.addAll(productionOrders);
                                break;
                            }
                        case ARTICLES:
                            {
                                LavoriState.this.articles.clear();
                                LavoriState.this.articles.addAll(articlesResult);
                                break;
                            }
                        case ARTICLE_STAGES:
                        // A barcode load publishes its stages exactly like a plain stage load,
                        // including replacing articlesById with the new stage map.
                        case ARTICLE_STAGE_BARCODE:
                            {
                                LavoriState.this.articleStages.clear();
                                LavoriState.this.articleStages.addAll(dataSource.items);
                                LavoriState.this.articlesById = dataSource.stageById;
                                LavoriState headless = LavoriState.this;
                                // On the machine-activities path only the selected machine's
                                // detail is replaced. Elsewhere the whole machine map is taken
                                // from the DataSource.
                                if (headless.articleData == NavigationPath.MACHINES_ACTIVITIES) {
                                    MachineItem machine = headless.machineSelected;
                                    if (machine != null) {
                                        headless.machineDetailsByMachine.put(machine.id,
                                                (MachineDetail) dataSource.machineById.get(LavoriState.this.machineSelected.id));
                                        break;
                                    }
                                    // No machine selected on this path is unexpected and is
                                    // reported to the error log; the machine map is then left
                                    // unchanged.
                                    ErrorLogger.report(LavoriState.TAG, "Situazione non prevista",
                                            "case " + articleStage + " - machineSelected NULL",
                                            "it.mimedex.iriday.LavoryActivity.LavoriHeadless.PopolaLavoriTask",
                                            "onPostExecute");
                                    break;
                                }
                                headless.machineDetailsByMachine = dataSource.machineById;
                                break;
                            }
                        case ARTICLE_STAGES_FOR_MACHINE_DETAIL:
                            {
                                LavoriState.this.articleStages.clear();
                                LavoriState.this.articleStages.addAll(dataSource.items);
                                // Unlike the plain stage topic, these loads add to articlesById
                                // key by key, keeping stages loaded by other topics.
                                for (int i = 0; i < dataSource.stageById.size(); i++) {
                                    LavoriState.this.articlesById.put(dataSource.stageById.keyAt(i),
                                            (ArticleStage) dataSource.stageById.valueAt(i));
                                }
                                // The per-stage access computed in loadMachineStages is published
                                // along with the stages.
                                LavoriState.this.machineStages = dataSource.accessByStageId;
                                LavoriState headless = LavoriState.this;
                                MachineItem machine = headless.machineSelected;
                                if (machine != null) {
                                    headless.machineDetailsByMachine.put(machine.id,
                                            (MachineDetail) dataSource.machineById.get(LavoriState.this.machineSelected.id));
                                    break;
                                }
                                ErrorLogger.report(LavoriState.TAG, "ERRORE",
                                        "case ARTICLE_STAGES_FOR_MACHINE_DETAIL - machineSelected NULL",
                                        "it.mimedex.iriday.LavoryActivity.LavoriHeadless.PopolaLavoriTask",
                                        "onPostExecute");
                                break;
                            }
                        case MACHINES:
                            {
                                LavoriState.this.machines.clear();
                                LavoriState.this.machines.addAll(machinesResult);
                                // Both machine maps come from this load: the loader's own machine
                                // entries and the DataSource's machine details.
                                LavoriState.this.machineDetails = equipmentStatuses;
                                LavoriState.this.machineDetailsByMachine = dataSource.machineById;
                                break;
                            }
                        case MACHINE_DETAIL:
                            {
                                LavoriState headless = LavoriState.this;
                                MachineItem machine = headless.machineSelected;
                                if (machine != null) {
                                    headless.machineDetailsByMachine.put(machine.id,
                                            (MachineDetail) dataSource.machineById.get(LavoriState.this.machineSelected.id));
                                } else {
                                    ErrorLogger.report(LavoriState.TAG, "ERRORE", "case MACHINE_DETAIL - machineSelected NULL",
                                            "it.mimedex.iriday.LavoryActivity.LavoriHeadless.PopolaLavoriTask",
                                            "onPostExecute");
                                }
                                // A machine detail load updates the date filter's range and
                                // replaces articlesById, but leaves the stage lists untouched.
                                LavoriState.this.dateFilter.setRange(dataSource.dateRange);
                                LavoriState.this.articlesById = dataSource.stageById;
                                break;
                            }
                        case ARTICLE_STAGE_GROUP:
                            {
                                LavoriState.this.articleStageGroups.clear();
                                LavoriState.this.articleStageGroups.addAll(dataSource.items);
                                for (int i = 0; i < dataSource.stageById.size(); i++) {
                                    LavoriState.this.articlesById.put(dataSource.stageById.keyAt(i),
                                            (ArticleStage) dataSource.stageById.valueAt(i));
                                }
                                LavoriState.this.machineDetailsByMachine = dataSource.machineById;
                                break;
                            }
                        case GROUPED_ARTICLE_STAGES:
                            {
                                LavoriState.this.groupedArticleStages.clear();
                                LavoriState.this.groupedArticleStages.addAll(dataSource.items);
                                for (int i = 0; i < dataSource.stageById.size(); i++) {
                                    LavoriState.this.articlesById.put(dataSource.stageById.keyAt(i),
                                            (ArticleStage) dataSource.stageById.valueAt(i));
                                }
                                LavoriState.this.machineDetailsByMachine = dataSource.machineById;
                                break;
                            }
                        default:
                            break;
                    }
                }

                LavoriState headless = LavoriState.this;
                // Cleared for every topic, after the lists are published and before pending
                // actions run, so those actions see the finished state.
                headless.loading = false;
                headless.busy = true;
                headless.needsReload = false;

                // For barcode loads, INSERTED plays the feedback sound and NULL is only reported
                // to the error log. Both INSERTED and every other non-NULL status are stored as
                // LavoriState's loadState for the activity to act on.
                if (barcodeId != null) {
                    barcodeHandled = false;
                    switch (barcodeState.status) {
                        case INSERTED:
                            new FeedbackPlayer().play();
                            LavoriState.this.loadState = barcodeState;
                            break;
                        case NULL:
                            ErrorLogger.report(LavoriState.TAG, "Situazione non prevista", "barcodeResultEnum NULL",
                                    "it.mimedex.iriday.LavoriActivity.LavoriHeadless.PopolaLavoriTask",
                                    "onPostExecute");
                            break;
                        default:
                            LavoriState.this.loadState = barcodeState;
                            break;
                    }
                }

                // Pending actions run only while an activity is attached; the progress indicator
                // stays up when a cancel was requested, because a reload follows.
                if (LavoriState.this.getActivity() != null) {
                    ((LavoriActivity) LavoriState.this.getActivity()).handlePendingActions();
                    if (!cancelRequested) {
                        ((LavoriActivity) LavoriState.this.getActivity()).hideProgress(true);
                    }
                }
                // The activity reference is dropped so the finished task does not keep it.
                activity = null;

                if (cancelRequested) {
                    // A requested cancel restarts the topic load so the newest filters apply.
                    LavoriState.this.reloadTopic();
                }
                if (this.ready) {
                    // Pending tasks run only for a task built with an explicit user id.
                    LavoriState.this.runPendingTasks();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The whole load runs off the UI thread; all its results reach the UI through the
                // fields that handleResult reads.
                return loadData(params);
            }

            void loadArticleStages(String where) {
                // With a machine selected, the stage filter is limited to it; for example machine
                // 12 appends " AND vMachinesWrap._id = 12".
                String stageWhere = dataSource.stageWhere(where);
                if (LavoriState.this.machineSelected != null) {
                    stageWhere = stageWhere + " AND vMachinesWrap._id = " + LavoriState.this.machineSelected.id;
                }
                // Unless all machines are shown, keep only stages without a target machine or targeted at this one
                String fullWhere = !LavoriState.this.stageFilter.includesAllMachines()
                        ? stageWhere
                        + " AND (vArticleStageTargetsWrap.MachineId IS NULL OR vArticleStageTargetsWrap.MachineId = vMachinesWrap._id)"
                        : stageWhere;
                // DataSource fills items, stageById and machineById, which handleResult publishes.
                dataSource.loadStages(fullWhere);

                // The remembered stage key is looked up once: its index becomes pendingCount and
                // the key is cleared. When nothing matches, pendingCount stays at the -1 set in
                // loadData.
                if (LavoriState.this.stageKey != null) {
                    for (int i = 0; i < dataSource.items.size(); i++) {
                        if (((StageEntry) dataSource.items.get(i)).matches(LavoriState.this.stageKey)) {
                            LavoriState.this.pendingCount = i;
                            break;
                        }
                    }
                    LavoriState.this.stageKey = null;
                }
            }

            void loadMachineStages(String where) {
                // Needs LavoriState.machineSelected to be set when a limit is configured, since
                // the limit code looks up that machine's detail.
                dataSource.loadMachineStages(where);

                // Limit the number of ordinary stages shown; the others are always kept
                Integer maxStages = dataSource.settings.filter.maxNormalStages;
                // A null or negative maxNormalStages means no limit.
                if (maxStages != null && dataSource.settings.filter.maxNormalStages.intValue() >= 0) {
                    int max = dataSource.settings.filter.maxNormalStages;
                    List extractedStages = new ArrayList<>();
                    MachineDetail machineDetail = (MachineDetail) dataSource.machineById.get(LavoriState.this.machineSelected.id);
                    int normalStages = 0;
                    for (StageEntry entry : (List<StageEntry>) dataSource.items) {
                        ArticleStage stage = entry.stage;
                        // Rework stages and stages whose stateId is 3 or 4 are always kept. Any
                        // other stage counts toward the limit only when canStartTopic is false for
                        // it on this machine.
                        boolean inSelection = stage.rework || stage.stateId == 4 || stage.stateId == 3;
                        // Once the counter reaches max, every further ordinary stage is dropped.
                        // For example, with max 1: startable A is kept uncounted, non-startable B
                        // is kept and counted, then C is dropped, while a later rework D is still
                        // kept.
                        if (!inSelection && normalStages >= max) {
                            continue;
                        }
                        extractedStages.add(entry);
                        if (!inSelection && !LavoriState.this.canStartTopic(entry.stage, machineDetail)) {
                            normalStages++;
                        }
                    }
                    // The trimmed list keeps the original order.
                    dataSource.items = extractedStages;
                }

                // Access is computed only with a user id and ready user settings, and only for
                // stages not already in accessByStageId.
                if (count != null && UserSettingsChecks.isReady(resolver)) {
                    for (StageEntry entry : (List<StageEntry>) dataSource.items) {
                        if (dataSource.accessByStageId.indexOfKey(entry.stage.id) < 0) {
                            dataSource.accessByStageId.put(entry.stage.id,
                                    MachineAccess.resolveAccess(resolver, count, entry.stage.id));
                        }
                    }
                }

                // Same one-time lookup of the remembered stage as in loadArticleStages, run on the
                // trimmed list.
                if (LavoriState.this.stageKey != null) {
                    for (int i = 0; i < dataSource.items.size(); i++) {
                        if (((StageEntry) dataSource.items.get(i)).matches(LavoriState.this.stageKey)) {
                            LavoriState.this.pendingCount = i;
                            break;
                        }
                    }
                    LavoriState.this.stageKey = null;
                }
            }

            void loadArticles(String where) {
                // Takes the locale again at load time rather than using the locale field.
                String currentLocale = Locale.getDefault().toString();
                this.articlesResult = new ArrayList<>();

                // entriesById merges the joined rows per article; groupsById collects the groups
                // built by fillArticle so their stages can be sorted at the end.
                SparseArray entriesById = new SparseArray<>();
                SparseArray groupsById = new SparseArray<>();
                SparseArray stageMap = new SparseArray<>();
                SparseArray stageDetailMap = new SparseArray<>();

                String[] projection = {
                        "tArticles._id AS _articleId",
                        "tArticles.ArticleCode AS _articleCode",
                        "tArticles.IsRework AS _articleIsRework",
                        "aArticleModels._id AS _modelArticleId",
                        "aArticleModels.ArticleCode AS _modelArticleCode",
                        "aArticleModels.IsStockable AS _modelArticleIsStockable",
                        "tArticles.Quantity AS _articleQuantity",
                        "tArticles.RootArticleId AS _rootArticleId",
                        "vArticleStates.StateId AS articleStateId",
                        "vArticleProducedQuantities.ArticleProducedQuantity AS ArticleProducedQuantity",
                        "tArticleDescriptions.Description AS _articleDescription",
                        "COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode",
                        "tUnits.IsInteger AS _unitIsInteger",
                        "tImages.StateId AS _imageStateId",
                        "tImages.Path AS _imagePath",
                        "tImages.ImageTimestamp AS _imageTimestamp",
                        "aProductionOrders._id AS _productionOrderId",
                        "aProductionOrders.ArticleCode AS _productionOrderCode",
                        "aProductionOrders.ProductionOrderPriority AS _productionOrderPriority",
                        "aProductionOrderModels._id AS _productionOrderModelArticleId",
                        "aProductionOrderModels.ArticleCode AS _productionOrderModelArticleCode",
                        "aProductionOrderDescriptions.Description AS _productionOrderDescription",
                        "tOrders._id AS _orderId",
                        "tOrders.Code AS _orderCode",
                        "tContacts._id AS _contactId",
                        "tContacts.Name AS _contactName",
                        "vArticleUserPriorities.Priority AS _userPriority",
                        "vArticleActiveUsers.UserId AS _activeUserId",
                        "aProductionOrders.PlannedStartTimestamp AS _productionOrderPlannedStart",
                        "vProductionOrderMinPlannedEndTimestamp.minPlannedEndTimestamp AS _productionOrderMinPlannedEnd"
                };

                String completeFilter = dataSource.whereFor(where);
                Uri articleUri = IridayProvider.UriTarget.ARTICOLI.getUri().buildUpon()
                        .appendQueryParameter("distinct", "true")
                        .appendQueryParameter("locale", currentLocale).build();

                Cursor cur = null;
                try {
                    cur = resolver.query(articleUri, projection, completeFilter, null, null);
                    if (cur != null) {
                        while (cur.moveToNext() && !isCancelled()) {
                            int id = cur.getInt(cur.getColumnIndex("_articleId"));
                            // The first row of an article builds and publishes its entry; every
                            // row, including repeats, then adds its stages.
                            ArticleEntry objectData = (ArticleEntry) entriesById.get(id);
                            if (objectData == null) {
                                objectData = new ArticleEntry(config);
                                entriesById.put(id, objectData);
                                // Each new article id is handed to the image loader once, for the
                                // image request made after loading.
                                LavoriState.this.imageLoader.articleIds.add(id);

                                dataSource.fillArticle(cur, objectData, groupsById);

                                objectData.isRework = cur.getInt(cur.getColumnIndex("_articleIsRework")) == 1;

                                BigDecimal quantity = objectData.quantity;
                                // Follows the production order rule, with the model's stockable
                                // flag in place of the integer unit. For example, quantity 1 of a
                                // stockable model with always-show off is hidden, while 3 or a
                                // non-stockable model is shown.
                                objectData.quantityVisible = quantity != null
                                        && quantity.compareTo(BigDecimal.ZERO) > 0
                                        && (dataSource.settings.filter.alwaysShowQuantity || !objectData.model.stockable
                                        || objectData.quantity.compareTo(BigDecimal.ONE) != 0);

                                if (!cur.isNull(cur.getColumnIndex("ArticleProducedQuantity"))) {
                                    long producedQuantityValue = cur.getLong(cur.getColumnIndex("ArticleProducedQuantity"));
                                    // A negative produced quantity is shown as 0, and a null one
                                    // as zero.
                                    if (producedQuantityValue < 0L) {
                                        producedQuantityValue = 0L;
                                    }
                                    objectData.producedQuantity = QuantityConverter.toQuantity(producedQuantityValue);
                                } else {
                                    objectData.producedQuantity = BigDecimal.ZERO;
                                }

                                objectData.stateId = cur.getInt(cur.getColumnIndex("articleStateId"));

                                if (!cur.isNull(cur.getColumnIndex("_userPriority"))) {
                                    objectData.userPriority = cur.getDouble(cur.getColumnIndex("_userPriority"));
                                }
                                // An article is marked active when the join found an active user
                                // for it.
                                objectData.active = !cur.isNull(cur.getColumnIndex("_activeUserId"));

                                ArticleItem objectItem = new ArticleItem(ArticleItemMode.NORMAL, objectData);
                                this.articlesResult.add(objectItem);
                                objectItem.start();
                            }

                            // Stage rows are merged into the article's stage list through the
                            // shared stage maps, so a stage repeated across rows is not added
                            // twice.
                            dataSource.fillStages(cur, objectData.stages, stageMap, stageDetailMap);
                        }
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }

                // Sorting is skipped after a cancel. Otherwise articles sort by the filter's
                // criterion and direction, and each group's stage list is sorted too.
                if (!isCancelled()) {
                    Collections.sort(this.articlesResult,
                            new ArticleComparator(dataSource.settings.filter.sortCriterion, dataSource.settings.filter.sortAscending));
                    for (int i = 0; i < groupsById.size(); i++) {
                        List groupStages = ((OrderGroup) groupsById.valueAt(i)).stages;
                        if (groupStages != null) {
                            Collections.sort(groupStages);
                        }
                    }
                }
            }

            void loadContacts(String where) {
                // Each cursor row becomes one contact entry; there is no merging by id, so
                // duplicates are left to the distinct query.
                this.contactsResult = new ArrayList<>();

                String[] projection = {
                        "tContacts._id AS _contactId",
                        "tContacts.Name AS _contactName",
                        "vContactStates.StateId AS _contactStateId",
                        "vContactUserPriorities.Priority AS _userPriority",
                        "vContactActiveUsers.UserId AS _activeUserId",
                        "vContactProductionOrderPriorities.Priority AS _productionOrderPriority"
                };

                // Contacts are filtered through whereFor, the same helper used for articles and
                // orders.
                String completeFilter = this.dataSource.whereFor(where);
                Uri contactUri = IridayProvider.UriTarget.CONTATTI.getUri().buildUpon()
                        .appendQueryParameter("distinct", "true")
                        .appendQueryParameter("locale", locale).build();

                Cursor cur = null;
                try {
                    cur = resolver.query(contactUri, projection, completeFilter, null, null);
                    if (cur != null) {
                        while (cur.moveToNext() && !isCancelled()) {
                            ContactEntry objectData = new ContactEntry(config);
                            this.dataSource.fillContact(cur, objectData);

                            objectData.stateId = cur.getInt(cur.getColumnIndex("_contactStateId"));

                            if (!cur.isNull(cur.getColumnIndex("_userPriority"))) {
                                objectData.priority = cur.getDouble(cur.getColumnIndex("_userPriority"));
                            }

                            // active and productionPriority mirror the order groups: set from
                            // nullable joined columns, with priorities left at their defaults when
                            // null.
                            objectData.active = !cur.isNull(cur.getColumnIndex("_activeUserId"));
                            if (!cur.isNull(cur.getColumnIndex("_productionOrderPriority"))) {
                                objectData.productionPriority = cur.getDouble(cur.getColumnIndex("_productionOrderPriority"));
                            }

                            ContactItem objectItem = new ContactItem(ContactItemMode.NORMAL, objectData);
                            this.contactsResult.add(objectItem);
                            objectItem.start();
                        }
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }

                // A cancelled load leaves the partial, unsorted list, which handleResult still
                // publishes.
                if (isCancelled()) {
                    return;
                }

                Collections.sort(this.contactsResult,
                        new ContactComparator(this.dataSource.settings.filter.sortCriterion, this.dataSource.settings.filter.sortAscending));
            }

            void loadOrders(String where) {
                ordersResult = new ArrayList<>();

                String[] projection = {
                        "tOrders._id AS _orderId",
                        "tOrders.Code AS _orderCode",
                        "vOrderStates.StateId AS orderStateId",
                        "tContacts._id AS _contactId",
                        "tContacts.Name AS _contactName",
                        "vOrderUserPriorities.Priority AS _userPriority",
                        "vOrderActiveUsers.UserId AS _activeUserId",
                        "vOrderProductionOrderPriorities.Priority AS _productionOrderPriority"
                };

                String completeFilter = dataSource.whereFor(where);
                Uri orderUri = IridayProvider.UriTarget.ORDINI_CLIENTI.getUri().buildUpon()
                        .appendQueryParameter("distinct", "true")
                        .appendQueryParameter("locale", locale).build();

                SparseArray orderEntries = new SparseArray<>();

                Cursor cur = null;
                try {
                    cur = resolver.query(orderUri, projection, completeFilter, null, null);
                    if (cur != null) {
                        while (cur.moveToNext() && !isCancelled()) {
                            OrderEntry objectData = new OrderEntry(config);
                            // fillOrder receives the orderEntries map shared across rows, so it
                            // can relate rows that belong to the same order.
                            dataSource.fillOrder(cur, objectData, orderEntries);

                            objectData.stateId = cur.getInt(cur.getColumnIndex("orderStateId"));

                            if (!cur.isNull(cur.getColumnIndex("_userPriority"))) {
                                objectData.userPriority = cur.getDouble(cur.getColumnIndex("_userPriority"));
                            }

                            objectData.active = !cur.isNull(cur.getColumnIndex("_activeUserId"));
                            if (!cur.isNull(cur.getColumnIndex("_productionOrderPriority"))) {
                                objectData.productionPriority = cur.getDouble(cur.getColumnIndex("_productionOrderPriority"));
                            }

                            OrderItem objectItem = new OrderItem(OrderItemMode.NORMAL, objectData);
                            ordersResult.add(objectItem);
                            objectItem.start();
                        }
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }

                if (isCancelled()) {
                    return;
                }

                // Orders sort by the same filter criterion and direction as contacts.
                Collections.sort(ordersResult,
                        new OrderComparator(dataSource.settings.filter.sortCriterion, dataSource.settings.filter.sortAscending));
            }

            void reset() {
                // Clears everything the DataSource holds.
                dataSource.clearAll();
            }

            void loadMachines() {
                // Runs four queries in order: machine scopes, the user's machines, open
                // activities, and recently paused activities. Each step needs the machine map
                // built before it.
                machinesResult = new ArrayList<>();
                equipmentStatuses = new SparseArray<>();
                String currentLocale = Locale.getDefault().toString();

                // machine scopes for machines

                {
                    String[] scopeProjection = new String[]{
                            "tArticleStages.MachineScopeId AS _machineScopeId",
                            "vArticleStageTargetsWrap.MachineId AS _targetMachineId",
                            "vArticleStageTargetsWrap.UserId AS _targetUserId",

                    };

                    // Scopes come from stages with a machine scope that pass the same stage,
                    // machine, user, active and state clauses as the stage lists.
                    String scopeFilterText =
                            "tArticleStages.MachineScopeId IS NOT NULL AND " +
                                    dataSource.stageClause() + " AND " + dataSource.machineClause() +
                                    " AND " + dataSource.userClause() + dataSource.activeClause()
                                    + " AND " + dataSource.stateClause();

                    // The group clause and the scope clause are added only when the lock's filter
                    // has a group or a dummy.
                    if (dataSource.dataLock.filter.group != null)
                        scopeFilterText += " AND " + dataSource.groupClause();
                    if (dataSource.dataLock.filter.hasDummy())
                        scopeFilterText += " AND " + dataSource.scopeClause();
                    Uri machineScopeUri;
                    machineScopeUri =
                            IridayProvider.UriTarget.MACHINE_SCOPES_FOR_MACHINE_NAV.getUri().
                                    buildUpon().
                                    appendQueryParameter("distinct", "true").
                                    build();

                    // Maps each scope id to the machines its stage targets; an empty set means any
                    // machine in the scope matches. For example, scope 5 gets {3} from a row
                    // targeted at machine 3 and user 9. A later row with no target empties the set
                    // and marks the scope, and rows after that leave it empty.
                    SparseArray<HashSet<Integer>> scopes =
                            new SparseArray<>();
                    HashSet<Integer> multiScopeMachines = new HashSet<>();
                    HashSet<Integer> userTargetMachines = new HashSet<>();
                    Cursor cursor = null;

                    try {
                        cursor = resolver.query(machineScopeUri, scopeProjection, scopeFilterText, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                if (isCancelled())
                                    break;
                                int scopeId = cursor.getInt(cursor.getColumnIndex("_machineScopeId"));
                                HashSet<Integer> scopeMachines = scopes.get(scopeId);
                                if (scopeMachines == null) {
                                    scopeMachines = new HashSet<>();
                                    scopes.put(scopeId, scopeMachines);
                                }
                                Integer machineId = null;
                                // A row counts as a target only when both machine and user are
                                // set; those machines are also recorded in userTargetMachines for
                                // the pairing check below.
                                if (!cursor.isNull(cursor.getColumnIndex("_targetMachineId")) &&
                                        !cursor.isNull(cursor.getColumnIndex("_targetUserId"))) {
                                    machineId = cursor.getInt(cursor.getColumnIndex("_targetMachineId"));
                                    userTargetMachines.add(machineId);
                                }
                                if (!multiScopeMachines.contains(scopeId)) {
                                    if (machineId != null) {
                                        scopeMachines.add(machineId);
                                    } else {
                                        scopeMachines.clear();
                                        multiScopeMachines.add(scopeId);
                                    }
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // Returns before the machine query when cancelled, leaving machinesResult
                    // empty.
                    if (isCancelled())
                        return;

                    // macchine

                    String[] machineProjection =
                            new String[]{
                                    "vMachinesWrap._id AS _machineId",
                                    "vMachinesWrap.Code AS _machineCode",
                                    "vMachinesWrap.ExpertiseAreaId AS _MachineExpertiseAreaId",
                                    "tMachineTypesForMachineScopes.MachineScopeId AS _machineScopeId",
                                    "vMachineStates.IsRunning AS _isMachineRunning",
                                    "tMachineDescriptions.Description AS _machineDescription",
                                    "tMachineTypes.IsAutomatic AS _isMachineAutomatic",
                                    "tMachineTypes.IsExclusive AS _isMachineExclusive",
                                    "vUserMachinePairings.IsValid AS _pairingValid",
                                    "vUserMachinePairings.HasOtherMachineTypeMatch AS _pairingOtherMachineTypeMatch",
                                    "vUserMachinePairings.HasOtherUserMatch AS _pairingOtherUserMatch",
                            };

                    Uri machineUri =
                            IridayProvider.UriTarget.MACCHINE_NAV.getUri().
                                    buildUpon().
                                    appendQueryParameter("locale", currentLocale).
                                    appendQueryParameter("distinct", "true").
                                    build();

                    // The pairing view is limited to the current user; the clause for machines and
                    // the optional clause are appended when present.
                    String machineFilterText = "vUserMachinePairings.UserId = " + dataSource.getUserId();

                    // The same clause is reused below to filter open activities.
                    String clause = dataSource.clauseForMachines();

                    if (!TextUtils.isEmpty(clause))
                        machineFilterText += " AND " + clause;

                    String optional = dataSource.optionalClause();

                    if (optional != null)
                        machineFilterText += " AND " + optional;

                    try {
                        cursor = resolver.query(machineUri, machineProjection, machineFilterText, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                if (isCancelled())
                                    return;
                                int machineId = cursor.getInt(cursor.getColumnIndex("_machineId"));
                                MachineEntry machine;
                                // One machine can appear on several rows, one per scope of its
                                // type. The first row builds the entry; the rest only try to match
                                // a scope.
                                machine = equipmentStatuses.get(machineId);
                                if (machine == null) {
                                    machine = new MachineEntry();
                                    equipmentStatuses.put(machineId, machine);
                                    machinesResult.add(machine);
                                    machine.id = machineId;
                                    machine.code = cursor.getString(cursor.getColumnIndex("_machineCode"));
                                    if (!cursor.isNull(cursor.getColumnIndex("_MachineExpertiseAreaId")))
                                        machine.expertiseAreaId = cursor.getInt(cursor.getColumnIndex("_MachineExpertiseAreaId"));
                                    machine.exclusive = cursor.getInt(cursor.getColumnIndex("_isMachineExclusive")) == 1;
                                    machine.description = cursor.getString(cursor.getColumnIndex("_machineDescription"));
                                    // manual means the machine type is not automatic.
                                    machine.manual = cursor.getInt(cursor.getColumnIndex("_isMachineAutomatic")) == 0;
                                    machine.running = cursor.getInt(cursor.getColumnIndex("_isMachineRunning")) == 1;

                                    // An invalid pairing is explained by the other-user match
                                    // flag, else by a machine-type match. A conflict is set only
                                    // when no stage targets this machine for a user.
                                    if (cursor.getInt(cursor.getColumnIndex("_pairingValid")) == 0) {
                                        if (cursor.getInt(cursor.getColumnIndex("_pairingOtherUserMatch")) == 1) {
                                            machine.pairingStatus = PairingStatus.HAS_OTHER_USER_MATCH;
                                            if (!userTargetMachines.contains(machineId))
                                                machine.pairingConflict = PairingConflict.PAIRED_TO_OTHER_USER;
                                        } else {
                                            machine.pairingStatus = PairingStatus.HAS_OTHER_MACHINE_TYPE_MATCH;
                                            if (!userTargetMachines.contains(machineId))
                                                machine.pairingConflict = PairingConflict.PAIRED_TO_OTHER_MACHINE;
                                        }
                                    }
                                }
                                // A machine matches once any of its scopes is in the map and is
                                // either open to all machines or lists it; a scope absent from the
                                // map never matches.
                                if (!machine.scopeMatched) {
                                    int scopeId = cursor.getInt(cursor.getColumnIndex("_machineScopeId"));
                                    HashSet<Integer> scopeMachines = scopes.get(scopeId);
                                    if (scopeMachines != null &&
                                            (scopeMachines.isEmpty() ||
                                                    scopeMachines.contains(machineId))) {
                                        machine.scopeMatched = true;
                                    }
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // Machine statuses are applied before activities are attached.
                    dataSource.applyEquipmentStatuses(equipmentStatuses, null);

                    if (isCancelled())
                        return;

                    // activities

                    String[] activityProjection = new String[]{
                            "tActualActivities._id AS _actualActivityId",
                            "tActualActivities.SyncKey AS _actualActivitySyncKey",
                            "tActualActivities.StartUserId AS _actualActivityStartUserId",
                            "tActualActivities.MachineId AS _machineId",
                            "tActualActivities.IsSupervised AS _IsSupervised",
                            "tActualActivities.IsDummyUser AS _IsDummyUser",
                            "tArticleStages._id AS _articleStageId",
                            "tArticleStages.StageCode AS _articleStageCode",
                            "tArticleStages.RoleId AS _roleId",
                            "tArticleStages.ArticleStageTypologyId",
                            "tArticles.ArticleCode AS _articleCode",
                            "aProductionOrders.ArticleCode AS _productionOrderCode",
                            "aArticleModels.ArticleCode AS _modelArticleCode",
                            "aProductionOrderModels.ArticleCode AS _productionOrderModelArticleCode",
                            "vArticleStageTargetsWrap.UserId AS _targetUserId",
                            "vArticleStageTargetsWrap.MachineId AS _targetMachineId",
                            "tArticleStageGroups._id AS _articleStageGroupId",
                            "tArticleStageGroups.Code AS _articleStageGroupCode",
                    };

                    // Only open activities (no end time) that are not part of a group activity,
                    // further limited by the active clause and the machine clause.
                    String activityFilterText =
                            "tActualActivities.EndTimestamp IS NULL AND " +
                                    "tActualActivities.GroupArticleStageActualActivitySyncKey" +
                                    " IS NULL" + dataSource.activeClause();

                    if (!TextUtils.isEmpty(clause))
                        activityFilterText += " AND " + clause;

                    SparseArray<ActivityRecord> activities =
                            new SparseArray<>();

                    try {
                        cursor = resolver.query(IridayProvider.UriTarget.ACTIVITIES_FOR_MACHINE_NAV.getUri(), activityProjection,
                                activityFilterText, null, null);

                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                if (isCancelled())
                                    return;
                                int actualActivityId = cursor.getInt(cursor.getColumnIndex("_actualActivityId"));
                                // Target rows repeat per activity; the first row fills the record
                                // and later rows are only used for target matching.
                                ActivityRecord activity = activities.get(actualActivityId);
                                if (activity == null) {
                                    activity = new ActivityRecord();
                                    activities.put(actualActivityId, activity);
                                    activity.machineId = cursor.getInt(cursor.getColumnIndex("_machineId"));
                                    activity.supervised = cursor.getInt(cursor.getColumnIndex("_IsSupervised")) == 1;
                                    // Compared with the user id in count, so startedByUser means
                                    // the current user started the activity.
                                    activity.startedByUser = cursor.getInt(cursor.getColumnIndex("_actualActivityStartUserId")) == count;
                                    activity.dummyUser = cursor.getInt(cursor.getColumnIndex("_IsDummyUser")) == 1;
                                    activity.roleId = cursor.getInt(cursor.getColumnIndex("_roleId"));
                                    activity.syncKey = cursor.getString(cursor.getColumnIndex("_actualActivitySyncKey"));
                                    activity.stageId = cursor.getInt(cursor.getColumnIndex("_articleStageId"));
                                    activity.stageCode = cursor.getString(cursor.getColumnIndex("_articleStageCode"));
                                    activity.articleCode = cursor.getString(cursor.getColumnIndex("_articleCode"));
                                    activity.orderCode = cursor.getString(cursor.getColumnIndex("_productionOrderCode"));
                                    activity.modelCode = cursor.getString(cursor.getColumnIndex("_modelArticleCode"));
                                    activity.orderModelCode = cursor.getString(cursor.getColumnIndex("_productionOrderModelArticleCode"));
                                    if (!cursor.isNull(cursor.getColumnIndex("_articleStageGroupId"))) {
                                        activity.inGroup = true;
                                        activity.groupCode = cursor.getString(cursor.getColumnIndex("_articleStageGroupCode"));
                                    }
                                }
                                // A missing target user or machine does not block a match.
                                // eligible needs both set and matching; for example, no target
                                // user and target machine 4 on machine 4 gives targetMatched true
                                // but eligible false.
                                if (!activity.targetMatched) {
                                    Integer targetUserId = null;
                                    boolean userOk = true;
                                    if (!cursor.isNull(cursor.getColumnIndex("_targetUserId"))) {
                                        targetUserId = cursor.getInt(cursor.getColumnIndex("_targetUserId"));
                                        userOk = targetUserId.equals(count);
                                    }
                                    Integer targetMachineId = null;
                                    boolean machineOk = true;
                                    if (!cursor.isNull(cursor.getColumnIndex("_targetMachineId"))) {
                                        targetMachineId = cursor.getInt(cursor.getColumnIndex("_targetMachineId"));
                                        machineOk = activity.machineId == targetMachineId;
                                    }
                                    if (userOk && machineOk) {
                                        activity.targetMatched = true;
                                    }
                                    activity.eligible = targetUserId != null && targetMachineId != null && activity.targetMatched;
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // Every activity goes into one list of its machine. Supervised activities the
                    // user started are own. Not supervised ones that match the target and role
                    // filters, and are eligible or on a validly paired machine, are matching. All
                    // others are other. Activities on machines not loaded here are dropped.
                    for (int i = 0; i < activities.size(); i++) {
                        ActivityRecord activity = activities.valueAt(i);
                        ActivityEntry activityEntry = new ActivityEntry(activity.inGroup);
                        MachineEntry machine;
                        machine = equipmentStatuses.get(activity.machineId);
                        if (machine != null) {
                            if (activity.startedByUser && activity.supervised) {
                                machine.ownActivities.add(activityEntry);
                            } else {
                                if (activity.targetMatched && !activity.supervised && dataSource.dataLock.roles.allowed.contains(activity.roleId) && !(dataSource.dataLock.filter.supervisedOnly &&
                                        (!activity.startedByUser || activity.dummyUser)) &&
                                        (activity.eligible || machine.pairingStatus == PairingStatus.IS_VALID)) {
                                    machine.matchingActivities.add(activityEntry);
                                    // hasDummyActivity is set only from matching activities run by
                                    // a dummy user.
                                    if (!machine.hasDummyActivity && activity.dummyUser) {
                                        machine.hasDummyActivity = true;
                                    }
                                } else {
                                    machine.otherActivities.add(activityEntry);
                                    // hasUnsupervised is set only from other activities that are
                                    // not supervised and run by a dummy user.
                                    if (!machine.hasUnsupervised &&
                                            !activity.supervised && activity.dummyUser) {
                                        machine.hasUnsupervised = true;
                                    }
                                }
                            }
                            // The entry is filled after it has been added to its list; activities
                            // on unknown machines never reach this point.
                            activityEntry.supervised = activity.supervised;
                            activityEntry.dummyUser = activity.dummyUser;
                            activityEntry.syncKey = activity.syncKey;
                            activityEntry.stageId = activity.stageId;
                            activityEntry.stageCode = activity.stageCode;
                            activityEntry.articleCode = activity.articleCode;
                            activityEntry.orderCode = activity.orderCode;
                            activityEntry.modelCode = activity.modelCode;
                            activityEntry.orderModelCode = activity.orderModelCode;
                            activityEntry.groupCode = activity.groupCode;
                        }
                    }

                    // attivita sospese

                    String[] pausedProjection = new String[]{
                            "tActualActivities.SyncKey AS _actualActivitySyncKey",
                            "tActualActivities.MachineId AS _machineId",
                            "tActualActivities.IsSupervised AS _IsSupervised",
                            "tArticleStages._id AS _articleStageId",
                            "tArticleStages.StageCode AS _articleStageCode",
                            "tArticles.ArticleCode AS _articleCode",
                            "aProductionOrders.ArticleCode AS _productionOrderCode",
                            "aArticleModels.ArticleCode AS _modelArticleCode",
                            "aProductionOrderModels.ArticleCode AS _productionOrderModelArticleCode",
                            "tArticleStageGroups._id AS _articleStageGroupId",
                            "tArticleStageGroups.Code AS _articleStageGroupCode",
                    };

                    // The paused list looks back one day: 24 × 60 × 60 × 1000 = 86,400,000 ms
                    // before the synced time.
                    long earliest = TimeSync.getTime() - 24 * 60 * 60 * 1000;

                    // Keeps the user's last paused activities on unfinished stages that are not
                    // dummy, not deferred and ended after the cutoff. It drops stages with an open
                    // activity on the same machine that is unsupervised or started by this user,
                    // and stages with a requested event of type 1.
                    String pausedActualFiltertext =
                            "vLastPausedActualActivities.UserId = " + count +
                                    " AND tArticleStages.IsDone = 0" +
                                    " AND tActualActivities.IsDummyUser = 0" +
                                    " " +
                                    " AND tActualActivities.IsDeferred = 0" +
                                    " AND tActualActivities.EndTimestamp > " + earliest +
                                    " AND NOT EXISTS" + " (" +
                                    "SELECT 1" + " FROM tActualActivities" + " _xx" +
                                    " WHERE " + "_xx.ArticleStageId" + " = " + "_articleStageId" +
                                    " AND " + "_xx.EndTimestamp" + " IS NULL" +
                                    " AND " + "_xx.MachineId" + " = " + "_machineId" +
                                    " AND (" + "_xx.IsSupervised" + " = 0" +
                                    " OR " + "_xx.StartUserId" + " = " + count + ")" +
                                    ")" +
                                    " AND NOT EXISTS" + " (" +
                                    "SELECT 1" + " FROM tArticleStageRequestedEvents" + " _yy" +
                                    " WHERE " + "_yy.ArticleStageId" + " = " + "_articleStageId" +
                                    " AND " + "_yy.EventTypeId" + " = ";
                    pausedActualFiltertext += 1 + ")";
                    pausedActualFiltertext += " AND tActualActivities.GroupArticleStageActualActivitySyncKey IS NULL";
                    pausedActualFiltertext += dataSource.activeClause();
                    try {
                        cursor = resolver.query(IridayProvider.UriTarget.LAST_PAUSED_ACTIVITIES.getUri(), pausedProjection,
                                pausedActualFiltertext, null, null);

                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                if (isCancelled())
                                    return;
                                int machineId = cursor.getInt(cursor.getColumnIndex("_machineId"));
                                MachineEntry machine;
                                machine = equipmentStatuses.get(machineId);
                                // Paused activities on machines not loaded above are skipped.
                                if (machine == null)
                                    continue;
                                ActivityEntry activityEntry = new ActivityEntry(!cursor.isNull(cursor.getColumnIndex("_articleStageGroupId")));
                                machine.pausedActivities.add(activityEntry);
                                activityEntry.supervised = cursor.getInt(cursor.getColumnIndex("_IsSupervised")) == 1;
                                activityEntry.syncKey = cursor.getString(cursor.getColumnIndex("_actualActivitySyncKey"));
                                activityEntry.stageId = cursor.getInt(cursor.getColumnIndex("_articleStageId"));
                                activityEntry.stageCode = cursor.getString(cursor.getColumnIndex("_articleStageCode"));
                                activityEntry.articleCode = cursor.getString(cursor.getColumnIndex("_articleCode"));
                                activityEntry.orderCode = cursor.getString(cursor.getColumnIndex("_productionOrderCode"));
                                activityEntry.modelCode = cursor.getString(cursor.getColumnIndex("_modelArticleCode"));
                                activityEntry.orderModelCode = cursor.getString(cursor.getColumnIndex("_productionOrderModelArticleCode"));
                                if (!cursor.isNull(cursor.getColumnIndex("_articleStageGroupId"))) {
                                    activityEntry.groupCode = cursor.getString(cursor.getColumnIndex("_articleStageGroupCode"));
                                }
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // Each machine is reset, its lists sorted (paused ones by ActivityComparator),
                    // and the own and matching activities registered as its sources.
                    for (MachineEntry machine : (List<MachineEntry>) machinesResult) {
                        machine.reset();
                        machine.ownActivities.sort();
                        machine.matchingActivities.sort();
                        machine.pausedActivities.sortBy(new ActivityEntry.ActivityComparator());
                        machine.otherActivities.sort();
                        machine.sources.addSource(machine.ownActivities);
                        machine.sources.addSource(machine.matchingActivities);
                    }

                    if (isCancelled())
                        return;

                    // Machines are sorted only after their activities are final.
                    Collections.sort(machinesResult);

                    // The remembered id is compared with machine ids; the first match becomes
                    // pendingCount, and the id is cleared so it applies to one load only.
                    if (LavoriState.this.currentStageId != null) {
                        for (int i = 0; i < machinesResult.size(); i++) {
                            if (currentStageId == ((MachineEntry) machinesResult.get(i)).id) {
                                pendingCount = i;
                                break;
                            }
                        }
                        currentStageId = null;
                    }
                }


            }
        }
