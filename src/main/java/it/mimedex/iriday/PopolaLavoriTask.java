/*
 * Loads the data for one navigation topic of the work-list screen on a background thread and hands
 * the results to the shared LavoriState on the UI thread. onPreExecute shows progress.
 * doInBackground builds an ArticleStageDataLoader around a freshly loaded Session, then picks one
 * loader by topic: contacts, order groups, orders, production orders, articles, article stages,
 * machines, machine detail, or a barcode lookup that can also start or pause an activity. Between
 * the two phases the results sit in volatile fields of the task. onPostExecute copies them into
 * the fragment's lists under its fetch lock, reports any barcode outcome and refreshes the
 * activity. The cursor loops stop reading once the task is cancelled, and the loaders return
 * before sorting in that case.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.app.Fragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import unnamed.ArticlesItem;
import unnamed.ContactItem;
import unnamed.GroupingMode;
import unnamed.ListSortType;
import unnamed.OrderGroupInfo;
import unnamed.OrderGroupRow;
import unnamed.ActivityEntry;
import unnamed.ActivityRecord;
import unnamed.EntityType;
import unnamed.BarcodeFeedback;
import unnamed.OperationStatus;
import unnamed.TimeSync;
import unnamed.CompanyEnum;
import unnamed.CountLevel;
import unnamed.CurrentActivityInfo;
import unnamed.CustomerOrder;
import unnamed.DeferredReport;
import unnamed.GroupKey;
import unnamed.GroupKey2;
import unnamed.ItemComparator;
import unnamed.NavigationPath;
import unnamed.NavigationType;
import unnamed.MachineAvailability;
import unnamed.StageState;
import unnamed.MachineState;
import unnamed.MachineStatus2;
import unnamed.MachineRecord;
import unnamed.NextStageInfo;
import unnamed.OperationType;
import unnamed.KeyMatchStatus;
import unnamed.ProductionOrderRow;
import unnamed.WorkRecord;
import unnamed.LifecycleTrigger;
import unnamed.MesMode;
import unnamed.SearchPosition;
import unnamed.ActualActivity.MachineItem;
import unnamed.SortField;
import unnamed.StageDetails;
import unnamed.ArticleStageFilter;
import unnamed.ImageCacheManager;
import unnamed.StageListItem;
import unnamed.JoinStatus;
import unnamed.CausalCount;
import unnamed.MachineDetailSelection;
import unnamed.ViewInflater;
import unnamed.VisualOrderMode;

/**
 * Single-use load task: constructed on the UI thread with the shared state and the topic to load,
 * then executed once. Its result fields are read back by onPostExecute on the UI thread.
 */
public final class PopolaLavoriTask extends AsyncTask<Void, Void, Void> {
    
  /**
   * Created in doInBackground, so it is null until the background phase starts. It carries the
   * session, the article stage items, the stage map and the machine states that onPostExecute
   * publishes.
   */
  public volatile ArticleStageDataLoader queryBuilder;
  /**
   * True when the probe query in loadContacts finds at least one contact with a non-null Color.
   * onPostExecute copies it to the fragment's hasContactColors.
   */
  public volatile boolean contacts;
  /**
   * Each of these result lists is replaced by a new list at the start of its loader. A cancelled
   * load can leave a list partly filled and unsorted, but onPostExecute does not run for a
   * cancelled AsyncTask.
   */
  public volatile ArrayList<ContactItem> contactsList;
  public volatile ArrayList<OrderGroupRow> orderGroups;
  public volatile ArrayList<GroupKey2> orders;
  public volatile ArrayList<ProductionOrderRow> productionOrders;
  public volatile ArrayList<ArticlesItem> articles;
  public volatile ArrayList<MachineRecord> machines;
  /**
   * Holds the same MachineRecord objects as machines, keyed by machine id. The machine query
   * returns several rows per machine, and this map merges them; the activity queries use it to
   * find the machine of each activity.
   */
  public volatile SparseArray<MachineRecord> machinesById;
  /**
   * Shared headless state, read during the background phase and written in onPostExecute under its
   * fetchLock.
   */
  public final LavoriActivity.LavoriState fragment;
  /**
   * Mode and navigation type are copied from the fragment's session at construction, so a session
   * change after that does not affect this load.
   */
  public final MesMode mode;
  public final NavigationType listType;
  public ContentResolver contentResolver;
  /**
   * Set to true only by the barcode constructor. onPostExecute clears it once the scan result has
   * been handled.
   */
  public volatile boolean running;
  /**
   * Outcome of an ARTICLE_STAGE_BARCODE load; it is computed only when operationId is non-null.
   * onPostExecute reads its status whenever operationId is non-null.
   */
  public volatile LavoriActivity.LoadState barcodeResult;
  /**
   * Non-null only for a task made by the barcode constructor. It both enables the barcode decision
   * in doInBackground and triggers the result handling in onPostExecute.
   */
  public volatile Integer operationId;
  /**
   * When true, onPostExecute skips the activity's pending actions and calls loadTopic(null) again
   * at the end. Both constructors start it as false.
   */
  public boolean reload;
  /**
   * Default locale string taken at construction and sent as the locale query parameter of the
   * provider URIs.
   */
  public final String locale;
  /**
   * The user the load is done for: either the explicit user given to the first constructor or the
   * fragment session's user. loadMachines compares activity start and target users against it.
   */
  public final Integer userId;
  /**
   * Topic to load. It selects the branch in both doInBackground and onPostExecute and is added to
   * the fragment's loadedTopics.
   */
  public volatile EntityType stage;
  /**
   * Used as the filter argument of the list loaders; for a barcode task it holds the scanned code.
   */
  public volatile String searchText;
  /**
   * Passed on as the loader's searchText in doInBackground, separately from the searchText field
   * of this task.
   */
  public volatile String scope;
  /**
   * True only when the first constructor received a non-null userId; onPostExecute then updates
   * the submit button.
   */
  public boolean refreshWhenDone;
  /** Pending activity-start quizzes by quiz target, looked up for the machine detail stages. */
  public volatile SparseArray quizzesByStage;
  /** The machine detail built by a MACHINE_DETAIL load (machine, current stage, next stage). */
  public volatile MachineDetailSelection machineDetail;

  /**
   * Builds a task for a normal topic load. If userId is null, the fragment session's user is used
   * and refreshWhenDone stays false. If it is non-null, that user is used and the submit button is
   * refreshed after the load.
   */
  public PopolaLavoriTask (
    LavoriActivity.LavoriState fragment,
    EntityType stage,
    String searchText,
    String scope,
    Integer userId) {
  
    this.fragment = fragment;
    this.running = false;
    reload = false;
    locale = Locale.getDefault().toString();
    contactsList = new ArrayList<>();
    orderGroups = new ArrayList<>();
    orders = new ArrayList<>();
    productionOrders = new ArrayList<>();
    articles = new ArrayList<>();
    machines = new ArrayList<>();
    machinesById = new SparseArray<>();
    refreshWhenDone = false;
    ContextCompat.getColor(
          MyApplication.appContext,
          R.color.lavori_cardview_article_stage_default_color);

    // Snapshot taken from the fragment's session; doInBackground passes these to the new Session,
    // and the row objects receive the mode.
    mode = fragment.session.source;
    listType = fragment.session.navigationMode;
    // An explicit user wins over the session user. refreshWhenDone below is keyed on the same null
    // test, so it is true exactly when this branch takes the argument.
    this.userId = userId != null ? userId : fragment.session.getUserId();
    this.stage = stage;
    this.searchText = searchText;
    this.scope = scope;
    refreshWhenDone = userId != null;
    
  }
  
  /**
   * Builds a barcode-scan task. The topic is fixed to ARTICLE_STAGE_BARCODE and the scanned code
   * becomes the stage filter; the incoming operation id is only honoured in REAL_TIME mode.
   */
  public PopolaLavoriTask(LavoriActivity.LavoriState fragment, int operationId, String code) {
    this.fragment = fragment;
    this.operationId = null;
    this.running = false;
    this.reload = false;
    this.locale = Locale.getDefault().toString();
    this.contactsList = new ArrayList<>();
    this.orderGroups = new ArrayList<>();
    this.orders = new ArrayList<>();
    this.productionOrders = new ArrayList<>();
    this.articles = new ArrayList<>();
    this.machines = new ArrayList<>();
    this.machinesById = new SparseArray<>();
    this.refreshWhenDone = false;
    ContextCompat.getColor(
          MyApplication.appContext,
          R.color.lavori_cardview_article_stage_default_color);
    mode = fragment.session.source;
    listType = fragment.session.navigationMode;
    userId = fragment.session.getUserId();
    this.stage = EntityType.ARTICLE_STAGE_BARCODE;
    this.searchText = code;
    // In any mode other than REAL_TIME, the requested operation is replaced by the plain search
    // operation. Such a scan only looks up the stage and never starts or pauses an activity.
    if (this.mode == MesMode.REAL_TIME) {
      this.operationId = operationId;
    } else {
      this.operationId = OperationType.ARTICLE_STAGE_SEARCH.getOperationId();
    }
    // Marks a scan as in progress until onPostExecute handles its result.
    running = true;

  }

  /**
   * Fills orders with one GroupKey2 per order row returned by the customer-orders query,
   * restricted by the machine filter built from codeArticle. Each row gets a sortIndex from its
   * state, and the list is then sorted with the priority mode chosen in the settings.
   */
  public final void loadOrders(String codeArticle) {
    orders = new ArrayList<>();
    String[] projection = {
      "tOrders._id AS _orderId",
      "tOrders.Code AS _orderCode",
      "vOrderStates.StateId AS orderStateId",
      "tContacts._id AS _contactId",
      "tContacts.Name AS _contactName",
      "tContacts.Color AS _contactColor",
      "vOrderUserPriorities.Priority AS _userPriority",
      "vOrderActiveUsers.UserId AS _activeUserId",
      "vOrderProductionOrderPriorities.Priority AS _productionOrderPriority"};
    // The where clause comes from the loader and is shared with the other list queries.
    // codeArticle narrows it when the caller passes a filter.
    String selection = queryBuilder.buildMachineFilter(codeArticle);
    // distinct=true asks the provider to drop duplicate joined rows; the locale parameter travels
    // with the query.
    Uri uri = IridayProvider.UriTarget.ORDINI_CLIENTI.getUri().buildUpon().
    appendQueryParameter("distinct", "true").
    appendQueryParameter("locale", locale).
    build();
    // A single map is handed to every fillOrder call of this query, so it is shared across all
    // rows rather than made per order.
    SparseArray contacts = new SparseArray<>();
    
    Cursor cursor = null;
    
    try{
      cursor = contentResolver.query(
        uri,
        projection,
        selection,
        null,
        null);
      
      if (cursor != null) {
        // The loop also stops on cancellation. The cursor is closed in the finally block on every
        // path, including exceptions.
        while (cursor.moveToNext() && !isCancelled()) {
          
          CustomerOrder order = new CustomerOrder(
            mode);
          
          queryBuilder.fillOrder(cursor, order, contacts);
          
          // The state id is read before the sortIndex switch below, which depends on it.
          order.stateId = cursor.getInt(cursor.getColumnIndex("orderStateId"));
          
          // The priorities are only assigned when the column is non-null, so a missing priority
          // leaves the order's default value in place.
          if (!cursor.isNull(cursor.getColumnIndex("_userPriority"))) {
            order.userPriority = cursor.getDouble(cursor.getColumnIndex("_userPriority"));
          }
          // An order counts as having an active user when the joined active-user id is present at
          // all, whichever user it is.
          order.hasActiveUser = !cursor.isNull(cursor.getColumnIndex("_activeUserId"));
          if (!cursor.isNull(cursor.getColumnIndex("_productionOrderPriority"))) {
            order.productionOrderPriority = cursor.getDouble(cursor.getColumnIndex("_productionOrderPriority"));
          }
          
          GroupingMode kind = GroupingMode.NORMAL;
          GroupKey2 item = new GroupKey2();
          item.stage = kind;
          item.item = order;
          orders.add(item);
          // order of the row by state: lower values come first
          if (order.isDeferred) {
            item.sortIndex = 0;
          } else {
            if (kind == GroupingMode.ARTICLE_STAGE_GROUP) {
              throw null;
            }
            // The state maps to a rank: an active order in state 1 gets 0, state 1 otherwise 5,
            // state 2 gets 10, state 0 gets 20, state 3 gets 30 and state 4 gets 40. For example,
            // an order in state 1 with no active user gets 5 and sorts ahead of a state 2 order at
            // 10. A state outside 0 to 4 leaves sortIndex at its default, and deferred orders take
            // 0 no matter their state.
            switch (order.stateId) {
              case 0: {
                item.sortIndex = 20;
                break;
              }
              case 1: {
                if (kind == GroupingMode.ARTICLE_STAGE_GROUP) {
                  throw null;
                }

                if (order.hasActiveUser) {
                  item.sortIndex = 0;
                } else {
                  item.sortIndex = 5;
                }
                break;
              }
              case 2: {
                item.sortIndex = 10;
                break;
              }
              case 3: {
                item.sortIndex = 30;
                break;
              }
              case 4: {
                item.sortIndex = 40;
                break;
              }
            }
          }
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    // A cancelled load returns here, so the comparator is never built and the list stays unsorted.
    if (isCancelled()) {
      return;
    }
    
    // User priorities win over production order priorities when both settings are on. With neither
    // setting, the default keys are used.
    boolean sortByUserPriority = queryBuilder.session.settings.enableArticleStageUserPriorities;
    boolean sortByProductionOrderPriority = queryBuilder.session.settings.enableProductionOrderOrdering;
    
    // Each list kind builds its ItemComparator with its own selector byte and its own setter for
    // the sort keys; for orders these are 3 and setStateSortKeys.
    ItemComparator comparator = new ItemComparator((byte) 3);
    if (sortByUserPriority) {
      comparator.setStateSortKeys(ListSortType.USER_PRIORITIES);
    } else if (sortByProductionOrderPriority) {
      comparator.setStateSortKeys(ListSortType.PRODUCTION_ORDER_PRIORITIES);
    } else {
      comparator.setStateSortKeys(ListSortType.DEFAULT);
    }
    Collections.sort(orders, comparator);
    
  }
  
  /**
   * Runs two queries. The first checks whether any contact has a color. The second loads the
   * contacts visible under the machine filter into contactsList, each ranked by state and then
   * sorted.
   */
  public final void loadContacts() {
    contactsList = new ArrayList<>();
    // limit=1 is enough because the first query only tests whether a row exists.
    Uri uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.CONTACTS.getUri(), "limit", "1");
    String[] projection = new String[]{"_id"};
    Cursor cursor = null;
    boolean hasColors;
    try {
      cursor = contentResolver.query(
            uri,
            projection,
            "Color IS NOT NULL",
            null,
            null);
      
      // moveToFirst returns false on an empty cursor, so hasColors is false when no contact has a
      // color or the provider returned null.
      hasColors = cursor != null && cursor.moveToFirst();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    // The flag is stored before the main query runs, so it is set even if the load is cancelled
    // later.
    contacts = hasColors;
    projection = new String[]{
      "tContacts._id AS _contactId",
      "tContacts.Name AS _contactName",
      "tContacts.Color AS _contactColor",
      "vContactStates.StateId AS _contactStateId",
      "vContactUserPriorities.Priority AS _userPriority",
      "vContactActiveUsers.UserId AS _activeUserId",
      "vContactProductionOrderPriorities.Priority AS _productionOrderPriority"
    };
    // Contacts are not filtered by article code, so a null filter is passed.
    String selection = queryBuilder.buildMachineFilter(null);
    uri = IridayProvider.UriTarget.CONTATTI.getUri().buildUpon().
    appendQueryParameter("distinct", "true").
    appendQueryParameter("locale", locale).
    build();
    
    // The cursor variable is reused for the second query; the first cursor was already closed in
    // its finally block.
    cursor = null;
    try {
      cursor = contentResolver.query(
        uri,
        projection,
        selection,
        null,
        null);
      if (cursor != null) {
        while (cursor.moveToNext() && !isCancelled()) {
          
          DeferredReport contact = new DeferredReport(mode);
          queryBuilder.fillContact(cursor, contact);
          // Uses the same state-to-rank mapping as orders: 0 for an active contact in state 1 or a
          // deferred insert, 5 for state 1 otherwise, 10 for state 2, 20 for state 0, 30 for state
          // 3, 40 for state 4.
          contact.state = cursor.getInt(cursor.getColumnIndex("_contactStateId"));
          if (!cursor.isNull(cursor.getColumnIndex("_userPriority"))) {
            contact.userPriority = cursor.getDouble(cursor.getColumnIndex("_userPriority"));
          }
          // byUser plays the role that hasActiveUser plays for orders: it is true when any active
          // user id is joined to the contact.
          contact.byUser = !cursor.isNull(cursor.getColumnIndex("_activeUserId"));
          if (!cursor.isNull(cursor.getColumnIndex("_productionOrderPriority"))) {
            contact.productionOrderPriority = cursor.getDouble(cursor.getColumnIndex("_productionOrderPriority"));
          }
          
          GroupingMode type = GroupingMode.NORMAL;
          ContactItem row = new ContactItem();
          row.type = type;
          row.report = contact;
          contactsList.add(row);
          if (contact.isDeferredInsert) {
            row.sortIndex = 0;
          } else {
            if (type == GroupingMode.ARTICLE_STAGE_GROUP) {
              throw null;
            }
            switch (contact.state) {
              case 0: {
                row.sortIndex = 20;
                break;
              }
              case 1: {
                if (type == GroupingMode.ARTICLE_STAGE_GROUP) {
                  throw null;
                }
                if (contact.byUser) {
                  row.sortIndex = 0;
                } else {
                  row.sortIndex = 5;
                }
                break;
              }
              case 2: {
                row.sortIndex = 10;
                break;
              }
              case 3: {
                row.sortIndex = 30;
                break;
              }
              case 4: {
                row.sortIndex = 40;
                break;
              }
            }
            
          }
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    if (isCancelled()) {
      return;
    }
    
    boolean sortByUserPriority = queryBuilder.session.settings.enableArticleStageUserPriorities;
    boolean sortByProductionOrderPriority = queryBuilder.session.settings.enableProductionOrderOrdering;
    
    // Contacts use selector byte 2 and setStageSortKeys, with the same priority precedence as the
    // other lists.
    ItemComparator comparator = new ItemComparator((byte) 2);
    if (sortByUserPriority) {
      comparator.setStageSortKeys(ListSortType.USER_PRIORITIES);
    } else if (sortByProductionOrderPriority) {
      comparator.setStageSortKeys(ListSortType.PRODUCTION_ORDER_PRIORITIES);
    } else {
      comparator.setStageSortKeys(ListSortType.DEFAULT);
    }
    Collections.sort(contactsList, comparator);
  }
  
  /**
   * Fills orderGroups from the order-group query under the machine filter. It ranks each group by
   * state and then sorts with the configured priority keys.
   */
  public final void loadOrderGroups() {
    orderGroups = new ArrayList<>();
    String[] projection = {
      "tOrderGroups._id AS _orderGroupId",
      "tOrderGroups.Code AS _orderGroupCode",
      "vOrderGroupStates.StateId AS _orderGroupStateId",
      "vOrderGroupUserPriorities.Priority AS _userPriority",
      "vOrderGroupActiveUsers.UserId AS _activeUserId",
      "vOrderGroupProductionOrderPriorities.Priority AS _productionOrderPriority"
    };
    String selection = queryBuilder.buildMachineFilter(null);
    Uri uri = IridayProvider.UriTarget.GRUPPI_DI_ORDINI.getUri().buildUpon().
    appendQueryParameter("distinct", "true").
    appendQueryParameter("locale", locale).
    build();
    
    Cursor cursor = null;
    try {
      cursor = contentResolver.query(
        uri,
        projection,
        selection,
        null,
        null);
      if (cursor != null) {
        
        while (cursor.moveToNext() && !isCancelled()) {
          
          OrderGroupInfo orderGroup = new OrderGroupInfo();
          orderGroup.active = false;
          
          // In DEFERRED_REPORT_INSERT mode every group gets sortIndex 0, so the state-based
          // ranking below is skipped and only the comparator's other keys separate the groups.
          boolean isClosed = mode == MesMode.DEFERRED_REPORT_INSERT;
          // A null group id marks the row that collects orders belonging to no group. It gets id
          // -1 and a label from a string resource picked by a company check instead of a code from
          // the database.
          if (cursor.isNull(cursor.getColumnIndex("_orderGroupId"))) {
            orderGroup.id = -1;
            orderGroup.label = fragment.getString(CompanyEnum.DANESE.isThisCompany() ? R.string.order_groups_ordini_non_raggruppati_for_danese : R.string.order_groups_ordini_non_raggruppati);
          } else {
            orderGroup.id = cursor.getInt(cursor.getColumnIndex("_orderGroupId"));
            orderGroup.label = cursor.getString(cursor.getColumnIndex("_orderGroupCode"));
          }
          orderGroup.statusCode = cursor.getInt(cursor.getColumnIndex("_orderGroupStateId"));
          
          if (!cursor.isNull(cursor.getColumnIndex("_userPriority"))) {
            orderGroup.userPriority = cursor.getDouble(cursor.getColumnIndex("_userPriority"));
          }
          
          // active is first set to false and then replaced here by whether any active user id is
          // joined to the group.
          orderGroup.active = !cursor.isNull(cursor.getColumnIndex("_activeUserId"));
          if (!cursor.isNull(cursor.getColumnIndex("_productionOrderPriority"))) {
            orderGroup.productionOrderPriority = cursor.getDouble(cursor.getColumnIndex("_productionOrderPriority"));
          }
          
          GroupingMode kind = GroupingMode.NORMAL;
          OrderGroupRow item = new OrderGroupRow();
          item.kind = kind;
          item.info = orderGroup;
          orderGroups.add(item);
          if (isClosed) {
            item.sortIndex = 0;
          } else {
            
            if (kind == GroupingMode.ARTICLE_STAGE_GROUP) {
              throw null;
            }
            // Same ranking as for orders: state 1 gives 0 when the group is active and 5
            // otherwise, and states 2, 0, 3 and 4 give 10, 20, 30 and 40. For example, a group in
            // state 3 gets 30.
            switch (orderGroup.statusCode) {
              case 0: {
                item.sortIndex = 20;
                break;
              }
              case 1: {
                if (kind == GroupingMode.ARTICLE_STAGE_GROUP) {
                  throw null;
                }
                if (orderGroup.active) {
                  item.sortIndex = 0;
                } else {
                  item.sortIndex = 5;
                }
                break;
              }
              case 2: {
                item.sortIndex = 10;
                break;
              }
              case 3: {
                item.sortIndex = 30;
                break;
              }
              case 4: {
                item.sortIndex = 40;
                break;
              }
            }
          }
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    if (isCancelled()) {
      return;
    }
    
    boolean sortByUserPriority = queryBuilder.session.settings.enableArticleStageUserPriorities;
    boolean sortByProductionOrderPriority = queryBuilder.session.settings.enableProductionOrderOrdering;
    
    // Order groups use selector byte 4 and setOrderSortKeys.
    ItemComparator comparator = new ItemComparator((byte) 4);
    if (sortByUserPriority) {
      comparator.setOrderSortKeys(ListSortType.USER_PRIORITIES);
    } else if (sortByProductionOrderPriority) {
      comparator.setOrderSortKeys(ListSortType.PRODUCTION_ORDER_PRIORITIES);
    } else {
      comparator.setOrderSortKeys(ListSortType.DEFAULT);
    }
    Collections.sort(orderGroups, comparator);
  }
  
  /**
   * Loads production orders under the machine filter built from codeArticle. The joined query can
   * return several rows for one production order, one for each linked order. The first row of an
   * id builds the WorkRecord and its list row, and every row adds its order to that record.
   */
  public final void loadProductionOrders(String codeArticle) {
    
    productionOrders = new ArrayList<>();
    String[] projection = {
      "aProductionOrders._id AS _productionOrderId",
      "aProductionOrders.ArticleCode AS _productionOrderCode",
      "aProductionOrders.Quantity AS productionOrderQuantity",
      "aProductionOrders.PlannedStartTimestamp AS _productionOrderPlannedStart",
      "aProductionOrders.IsRework AS _productionOrderIsRework",
      "aProductionOrders.ProductionOrderPriority AS _productionOrderPriority",
      "aProductionOrderModels._id AS _productionOrderModelArticleId",
      "aProductionOrderModels.ArticleCode AS _productionOrderModelArticleCode",
      "vArticleProducedQuantities.ArticleProducedQuantity AS ArticleProducedQuantity",
      "aProductionOrderDescriptions.Description AS _productionOrderDescription",
      "vProductionOrderStates.StateId AS productionOrderStateId",
      "COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode",
      "tUnits.IsInteger AS _unitIsInteger",
      "tImages.StateId AS _imageStateId",
      "tImages.Path AS _imagePath",
      "tImages.ImageTimestamp AS _imageTimestamp",
      "tOrders._id AS _orderId",
      "tOrders.Code AS _orderCode",
      "tContacts._id AS _contactId",
      "tContacts.Name AS _contactName",
      "tContacts.Color AS _contactColor",
      "vProductionOrderUserPriorities.Priority AS _userPriority",
      "vProductionOrderActiveUsers.UserId AS _activeUserId",
      "vProductionOrderMinPlannedEndTimestamp.minPlannedEndTimestamp AS _productionOrderMinPlannedEnd"
    };
    String selection = queryBuilder.buildMachineFilter(codeArticle);
    Uri uri = IridayProvider.UriTarget.ORDINI_PRODUZIONE.getUri().buildUpon().
    appendQueryParameter("distinct", "true").
    appendQueryParameter("locale", locale).
    build();
    
    // These three maps live only for this load. The first merges rows by production order id; the
    // other two are handed to addOrderToProductionOrder on each row.
    SparseArray<WorkRecord> productionOrdersById = new SparseArray<>();
    SparseArray modelArticles = new SparseArray<>();
    SparseArray productionOrderModelArticles = new SparseArray<>();
    
    Cursor cursor = null;
    try {
      cursor = contentResolver.query(
        uri,
        projection,
        selection,
        null,
        null);
      if (cursor != null) {
        while (cursor.moveToNext() && !isCancelled()) {
          
          int productionOrderId = cursor.getInt(cursor.getColumnIndex("_productionOrderId"));
          
          // A known id means this row only brings one more linked order, so all the per-order
          // fields are filled just once.
          WorkRecord productionOrder = productionOrdersById.get(productionOrderId);
          if (productionOrder == null) {
            
            productionOrder = new WorkRecord(
              mode);
            
            productionOrdersById.put(productionOrderId, productionOrder);
            // Records the id so the image cache keeps its entry. At the end of doInBackground the
            // cache is trimmed to pendingKeys when this is the first topic with article images.
            fragment.imageLoader.pendingKeys.add(productionOrderId);
            queryBuilder.fillProductionOrder(cursor, productionOrder);
            
            productionOrder.isRework = cursor.getInt(cursor.getColumnIndex("_productionOrderIsRework")) == 1;
            if (!cursor.isNull(cursor.getColumnIndex("_productionOrderPriority"))) {
              productionOrder.priority = cursor.getDouble(cursor.getColumnIndex("_productionOrderPriority"));
            }
            // Builds the unit from the translated unit code and its IsInteger column. The code is
            // the first non-null of the company translation, the generic translation and the raw
            // unit code.
            productionOrder.unit = CursorRecord.fromCursor(
              cursor,
              null,
              "_unitCode",
              "_unitIsInteger");
            if (!cursor.isNull(cursor.getColumnIndex("_productionOrderPlannedStart"))) {
              productionOrder.plannedStart = cursor.getLong(cursor.getColumnIndex("_productionOrderPlannedStart"));
            }
            if (!cursor.isNull(cursor.getColumnIndex("_productionOrderMinPlannedEnd"))) {
              productionOrder.minPlannedEnd = cursor.getLong(cursor.getColumnIndex("_productionOrderMinPlannedEnd"));
            }
            if (!cursor.isNull(cursor.getColumnIndex("productionOrderQuantity"))) {
              // Quantity and produced quantity are only set when the quantity column is non-null.
              // A production order with no quantity keeps its default producedQuantity.
              productionOrder.quantity = DbUtils.toDecimal(
                cursor.getLong(cursor.getColumnIndex("productionOrderQuantity")));
              // The quantity is shown only when it is above zero and either the show-always
              // setting is on, the unit flag is false, or the quantity is not exactly 1. For
              // example, a quantity of 1 with a true flag and the setting off hides it, while a
              // quantity of 3 shows.
              productionOrder.hasQuantity = productionOrder.quantity.compareTo(BigDecimal.ZERO) > 0 &&
              (queryBuilder.session.settings.showProducedQuantityAlways || !productionOrder.unit.flag || productionOrder.quantity.compareTo(
              BigDecimal.ONE)
              != 0);
              
              if (!cursor.isNull(cursor.getColumnIndex("ArticleProducedQuantity"))) {
                long prodQworked = cursor.getLong(cursor.getColumnIndex("ArticleProducedQuantity"));
                // A negative produced total is clamped, so -2 becomes 0 before being converted
                // with DbUtils.toDecimal.
                if (prodQworked < 0) {
                  prodQworked = 0;
                }
                productionOrder.producedQuantity = DbUtils.toDecimal(prodQworked);
              } else { 
                productionOrder.producedQuantity = BigDecimal.ZERO;
              }
              
            }
            
            productionOrder.stateId = cursor.getInt(cursor.getColumnIndex("productionOrderStateId"));
              
              // A null image state is treated as 0. The image data is registered under the
              // record's productionOrderId, which fillProductionOrder set from this row.
              final int _imageStateId = !cursor.isNull(cursor.getColumnIndex("_imageStateId")) ? cursor.getInt(cursor.getColumnIndex("_imageStateId")) : 0;
              final String path = cursor.getString(cursor.getColumnIndex("_imagePath"));
              final long _imageTimestamp = cursor.getLong(cursor.getColumnIndex("_imageTimestamp"));
              
              fragment.imageLoader.putEntry(productionOrder.productionOrderId, _imageStateId, _imageTimestamp, path);

              if (!cursor.isNull(cursor.getColumnIndex("_userPriority"))) {
                productionOrder.userPriority = cursor.getDouble(cursor.getColumnIndex("_userPriority"));
              }
              productionOrder.hasActiveUser = !cursor.isNull(cursor.getColumnIndex("_activeUserId"));
              
              GroupingMode kind = GroupingMode.NORMAL;
              ProductionOrderRow row = new ProductionOrderRow();
              row.kind = kind;
              row.item = productionOrder;
              productionOrders.add(row);
              if (productionOrder.isDeferred) {
                row.sortIndex = 0;
              } else {
                if (kind == GroupingMode.ARTICLE_STAGE_GROUP) {
                  throw null;
                }
                // Same ranking as the other lists: an active state-1 order gets 0, other state-1
                // orders 5, and states 2, 0, 3 and 4 get 10, 20, 30 and 40. Deferred orders take
                // 0.
                switch (productionOrder.stateId) {
                  case 0: {
                    row.sortIndex = 20;
                    break;
                  }
                  case 1: {
                    if (kind == GroupingMode.ARTICLE_STAGE_GROUP) {
                      throw null;
                    }
                    if (productionOrder.hasActiveUser) {
                      row.sortIndex = 0;
                    } else {
                      row.sortIndex = 5;
                    }
                    break;
                  }
                  case 2: {
                    row.sortIndex = 10;
                    break;
                  }
                  case 3: {
                    row.sortIndex = 30;
                    break;
                  }
                  case 4: {
                    row.sortIndex = 40;
                    break;
                  }
                }
              }
            }
            
            // Called for every row, including the first row of each production order, so each
            // joined order is attached once per returned row.
            queryBuilder.addOrderToProductionOrder(cursor, productionOrder, modelArticles, productionOrderModelArticles);
          }
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      if (isCancelled()) {
        return;
      }
      
      boolean sortByUserPriority = queryBuilder.session.settings.enableArticleStageUserPriorities;
      boolean sortByProductionOrderPriority = queryBuilder.session.settings.enableProductionOrderOrdering;
      
      // Production orders use selector byte 5 and setGroupSortKeys.
      ItemComparator comparator = new ItemComparator((byte) 5);
      if (sortByUserPriority) {
        comparator.setGroupSortKeys(ListSortType.USER_PRIORITIES);
      } else if (sortByProductionOrderPriority) {
        comparator.setGroupSortKeys(ListSortType.PRODUCTION_ORDER_PRIORITIES);
      } else {
        comparator.setGroupSortKeys(ListSortType.DEFAULT);
      }
      Collections.sort(productionOrders, comparator);
      // After the rows are sorted, each production order's own list of orders is put in its
      // natural order.
      for(ProductionOrderRow pRow:productionOrders){
        Collections.sort(pRow.item.orders);
      }
    }
    
  /**
   * Loads articles under the machine filter. As with production orders, rows are merged by article
   * id: the first row of an article builds its StageDetails and list row, and every row attaches
   * its order to the article's production order.
   */
  public final void loadArticles(String codeArticle) {
    // This local shadows the locale field with a value read at call time, and it is the one sent
    // in the query parameter.
    String locale = Locale.getDefault().toString();
    articles = new ArrayList<>();
    SparseArray<StageDetails> articlesById = new SparseArray<>();
    // Passed to fillArticle. The final loop reads WorkRecord values back from it, so articles that
    // share a production order id end up with their orders collected on one record.
    SparseArray productionOrdersById = new SparseArray<>();
    SparseArray modelArticles = new SparseArray<>();
    SparseArray productionOrderModelArticles = new SparseArray<>();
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
      "tContacts.Color AS _contactColor",
      "vArticleUserPriorities.Priority AS _userPriority",
      "vArticleActiveUsers.UserId AS _activeUserId",
      "aProductionOrders.PlannedStartTimestamp AS _productionOrderPlannedStart",
      "vProductionOrderMinPlannedEndTimestamp.minPlannedEndTimestamp AS _productionOrderMinPlannedEnd"
    };
    String selection = queryBuilder.buildMachineFilter(codeArticle);
    Uri uri = IridayProvider.UriTarget.ARTICOLI.getUri().buildUpon().
    appendQueryParameter("distinct", "true").
    appendQueryParameter("locale", locale).
    build();
    Cursor cursor = null;
    try {
      cursor = contentResolver.query(
        uri,
        projection,
        selection,
        null,
        null);
      if (cursor != null) {
        while (cursor.moveToNext() && !isCancelled()) {
          
          int articleId = cursor.getInt(cursor.getColumnIndex("_articleId"));
          
          StageDetails article = null;
          article = articlesById.get(articleId);
          if (article == null) {
            final MesMode mode = this.mode;
            
            article = new StageDetails(
              mode);
            
            articlesById.put(articleId, article);
            // Adds the article id to the keys that the image cache keeps after this load.
            fragment.imageLoader.pendingKeys.add(articleId);
            queryBuilder.fillArticle(cursor, article, productionOrdersById);
            
            article.isRework = cursor.getInt(cursor.getColumnIndex("_articleIsRework")) == 1;
            BigDecimal quantity = article.quantity;
            // quantity comes from fillArticle and may be null. The check guards the comparisons
            // and applies the same rule as for production orders: above zero and (show-always,
            // unit flag false, or quantity not equal to 1).
            article.hasQuantity = quantity != null && quantity.compareTo(BigDecimal.ZERO) > 0 &&
            (queryBuilder.session.settings.showProducedQuantityAlways || !article.unit.flag || article.quantity.compareTo(BigDecimal.ONE) != 0);
            if (!cursor.isNull(cursor.getColumnIndex("ArticleProducedQuantity"))) {
              long prodQworked = cursor.getLong(cursor.getColumnIndex("ArticleProducedQuantity"));
              // Negative produced totals are clamped to 0, and a null column gives
              // BigDecimal.ZERO.
              if (prodQworked < 0) {
                prodQworked = 0;
              }
              article.producedQuantity = DbUtils.toDecimal(prodQworked);
              
            } else {
              article.producedQuantity = BigDecimal.ZERO;
            }
            article.stateId = cursor.getInt(cursor.getColumnIndex("articleStateId"));
            if (!cursor.isNull(cursor.getColumnIndex("_userPriority"))) {
              article.userPriority = cursor.getDouble(cursor.getColumnIndex("_userPriority"));
            }
            
            article.hasActiveUser = !cursor.isNull(cursor.getColumnIndex("_activeUserId"));
            
            final GroupingMode rowType = GroupingMode.NORMAL;
            ArticlesItem row = new ArticlesItem();
            row.mode = rowType;
            row.stage = article;
            articles.add(row);
            if(article.isDeferred){
              row.sortIndex = 0;
            }else{
              if (rowType == GroupingMode.ARTICLE_STAGE_GROUP) {
                throw null;
              }
              
              // Same state ranking: active state 1 → 0, other state 1 → 5, state 2 → 10, state 0 →
              // 20, state 3 → 30, state 4 → 40; deferred articles take 0.
              switch (article.stateId) {
                case 0: {
                  row.sortIndex = 20;
                  break;
                }
                
                case 1: {
                  if (rowType == GroupingMode.ARTICLE_STAGE_GROUP) {
                    throw null;
                  }
                  if (article.hasActiveUser) {
                    row.sortIndex = 0;
                  } else {
                    row.sortIndex = 5;
                  }
                  break;
                }
                
                case 2: {
                  row.sortIndex = 10;
                  break;
                }
                
                case 3: {
                  row.sortIndex = 30;
                  break;
                }
                
                case 4: {
                  row.sortIndex = 40;
                  break;
                }
              }
            }  
          }
          
          // Runs for every row of the article, including the first, so each joined order reaches
          // the article's production order.
          queryBuilder.addOrderToProductionOrder(cursor, article.productionOrder, modelArticles, productionOrderModelArticles);
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    if (isCancelled()) {
      return;
    }
    
    boolean sortByUserPriority = queryBuilder.session.settings.enableArticleStageUserPriorities;
    boolean sortByProductionOrderPriority = queryBuilder.session.settings.enableProductionOrderOrdering;
    
    // Articles use selector byte 0 and setPhaseSortKeys.
    ItemComparator comparator = new ItemComparator((byte) 0);
    if (sortByUserPriority) {
      comparator.setPhaseSortKeys(ListSortType.USER_PRIORITIES);
    } else if (sortByProductionOrderPriority) {
      comparator.setPhaseSortKeys(ListSortType.PRODUCTION_ORDER_PRIORITIES);
    } else {
      comparator.setPhaseSortKeys(ListSortType.DEFAULT);
    }
    Collections.sort(articles, comparator);
    // Sorts the orders of every production order reached through the articles, including
    // production orders shared by several articles.
    for (int i = 0;i<productionOrdersById.size();i++) {
      WorkRecord productionOrder = (WorkRecord) productionOrdersById.valueAt(i);
      Collections.sort(productionOrder.orders);
    }
  }
  
  /**
   * Loads the article stages into queryBuilder.items. The where clause is built from the filter,
   * expertise, selected machine and machine targets. Machines, their unavailabilities and actual
   * activities are loaded first, and then the stages. The stages are sorted either in SQL or in
   * memory, an optional limit is applied, and the index of the stage to scroll back to is
   * restored.
   */
  public final void loadArticleStages(String codeArticle) {
    
    // A non-empty filter is passed as a prefix ending in " AND ", so it is joined to the stage
    // clause; an empty filter passes an empty prefix.
    String selection = queryBuilder.buildStageWhereClause(TextUtils.isEmpty(codeArticle) ? "" : codeArticle + " AND ");
    String scopeFilter = queryBuilder.buildMachineExpertiseClause();
    if (!TextUtils.isEmpty(scopeFilter)) {
      selection = ViewInflater.concat(selection, " AND ", scopeFilter);
    }
    // With a machine selected, only stage rows joined to that machine id are kept.
    if (fragment.selectedMachine != null) {
      selection = ViewInflater.startBuilder(selection, " AND vMachinesWrap._id = ").append(fragment.selectedMachine.id).toString();
    }
    // Unless machine targets are ignored, a stage must either have no target machine or target the
    // machine it is joined to.
    if (!fragment.session.ignoreMachineTargets) {
      selection = selection.concat(" AND (vArticleStageTargetsWrap.MachineId IS NULL OR vArticleStageTargetsWrap.MachineId = vMachinesWrap._id)");
    }
    // The order matters. Unavailabilities are applied to the loader's machineStates and filter id
    // after loadMachines, and activities are loaded before the stages.
    queryBuilder.loadMachines();
    queryBuilder.loadMachineUnavailabilities(queryBuilder.machineStates, queryBuilder.machineFilterId);
    // Cancellation is checked through loader.task, which doInBackground set to this task. A null
    // task counts as not cancelled.
    if (queryBuilder.task == null || !queryBuilder.task.isCancelled()) {
      queryBuilder.loadActualActivities(null);
      if (queryBuilder.task == null || !queryBuilder.task.isCancelled()) {
        // SQL ordering is used only when user priorities are enabled and the topic is
        // ARTICLE_STAGES. The order is: not-done stages first, stages without a requested event
        // first, priority descending, stages targeted to the current user first, and then stage
        // id.
        final boolean sortByUserPriority = queryBuilder.session.settings.enableArticleStageUserPriorities && queryBuilder.topic == EntityType.ARTICLE_STAGES;
        String sort = sortByUserPriority ? ViewInflater.concat(new StringBuilder("tArticleStages.IsDone,tArticleStageRequestedEvents.ArticleStageId IS NOT NULL,tArticleStageUserPriorities.Priority DESC, CASE WHEN EXISTS (SELECT 1 FROM vArticleStageTargetsWrap _ta WHERE _ta.ArticleStageId = tArticleStages._id AND _ta.UserId = "), queryBuilder.session.user.id, ") THEN 0 ELSE 1 END,tArticleStages._id") : null;
        queryBuilder.loadArticleStages(selection, sort, true, null);
        if (queryBuilder.task == null || !queryBuilder.task.isCancelled()) {
          
          if (!sortByUserPriority) {
            // When no SQL order was given, the in-memory order mode is chosen as follows: grouped
            // stages get their own mode; otherwise production-order ordering if enabled; otherwise
            // visual order, except in ARTICLE_STAGES navigation or the machine-detail stage topic,
            // which get no visual order.
            VisualOrderMode visualOrderMode = queryBuilder.topic == EntityType.GROUPED_ARTICLE_STAGES ? VisualOrderMode.FOR_GROUPED_ARTICLE_STAGES : (queryBuilder.session.settings.enableProductionOrderOrdering ? VisualOrderMode.PRODUCTION_ORDER_PRIORITIES : (queryBuilder.session.navigationMode != NavigationType.ARTICLE_STAGES && queryBuilder.topic != EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL ? VisualOrderMode.VISUAL_ORDER : VisualOrderMode.WITHOUT_VISUAL_ORDER));
            ItemComparator comparator = new ItemComparator((byte) 1);
            // sort fields depend on the declaration position of the visual order mode
            switch (visualOrderMode.ordinal()) {
              case 0:
                comparator.sortKeys = new SortField[]{SortField.ARTICLE_STAGE_ORDINAMENTO, SortField.ARTICLE_STAGE_ITEM_TYPE,
                  SortField.ARTICLE_STAGE_VISUAL_ORDER, SortField.ITEM_CODE};
                break;
              case 1:
                comparator.sortKeys = new SortField[]{SortField.ARTICLE_STAGE_ORDINAMENTO, SortField.ARTICLE_STAGE_ITEM_TYPE,
                  SortField.ITEM_CODE};
                break;
              case 2:
                comparator.sortKeys = new SortField[]{SortField.PRODUTION_ORDER_CODE, SortField.ARTICLE_CODE, SortField.ITEM_CODE};
                break;
              case 3:
                comparator.sortKeys = new SortField[]{SortField.PRODUCTION_ORDER_PRIORITY, SortField.ARTICLE_STAGE_ORDINAMENTO,
                  SortField.ARTICLE_STAGE_ITEM_TYPE, SortField.ARTICLE_STAGE_VISUAL_ORDER,
                  SortField.ITEM_CODE};
                break;
              // Any ordinal above 3 leaves the comparator's sortKeys as its constructor set them.
              default:
                break;
            }
            Collections.sort(queryBuilder.items, comparator);
          }
          
          // The limit applies only when it is not disabled, user priorities are on, the settings'
          // navigation mode is ARTICLE_STAGES, and the limit is non-null and at least 0.
          if (!queryBuilder.session.settings.stageLimitDisabled && queryBuilder.session.settings.enableArticleStageUserPriorities && queryBuilder.session.settings.navigationMode == NavigationType.ARTICLE_STAGES && queryBuilder.session.settings.orderedArticleStagesLimit != null && queryBuilder.session.settings.orderedArticleStagesLimit.intValue() >= 0) {
            final int globalMaxQuantity = queryBuilder.session.settings.orderedArticleStagesLimit;
            ArrayList<StageListItem> newList = new ArrayList<>();
            int visibleOrNotClosingStagesCount = 0;
            for (Object object : queryBuilder.items) {
              StageListItem sti = (StageListItem) object;
              // Completed stages, supervised type-1 stages and type-3 and type-4 stages are kept
              // past the limit. Other stages are kept until the count reaches the limit. Type-1
              // stages that cannot start for user or machine reasons, and multi-user stages that
              // are not operating, are kept without counting. For example, with a limit of 1 and
              // stages A, B, C all counted, A is kept and counted, and B and C are dropped.
              boolean isVisible = sti.stage.completed || (sti.stage.stageType == 1 && sti.stage.hasSupervision) || sti.stage.stageType == 4 || sti.stage.stageType == 3;
              if (!isVisible && visibleOrNotClosingStagesCount >= globalMaxQuantity) {
                continue;
              }
              newList.add(sti);
              if (!isVisible) {
                if (sti.stage.stageType == 1) {
                  switch (sti.stage.startState) {
                    case NOT_STARTABLE_MAX_USERS_NR:
                    case NOT_STARTABLE_MACHINES_UNAVAILABLE:
                    case NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE:
                      continue;
                    default:
                      break;
                  } 
                } else if (sti.stage.multiUser && !sti.stage.isOperating) {
                  continue;
                }
                ++visibleOrNotClosingStagesCount;
              } 
            } 
            queryBuilder.items = newList;
          } 
        } 
      } 
    }
    
    // Looks for the item whose sequence matches the pending stage key and stores its index as the
    // position to restore. The key is cleared whether or not it matched, and pendingCount stays at
    // -1 when nothing matched.
    if (fragment.stageKey != null) {
      for (int index = 0; index < queryBuilder.items.size(); ++index) {
        StageListItem item = (StageListItem) queryBuilder.items.get(index);
        GroupKey targetGroup = fragment.stageKey;
        if (targetGroup != null && item.stage.sequence == targetGroup.id) {
          fragment.pendingCount = index;
          break;
        }
      } 
      fragment.stageKey = null;
    } 
  }
  
  /**
   * Builds the machine list in four queries. First, which machines each machine scope allows.
   * Second, the machines paired with the current user. Third, the open actual activities. Fourth,
   * the activities this user paused in the last day. After that it derives each machine's
   * availability, sorts the activity lists and the machines, and restores the selected machine's
   * index.
   */
  public final void loadMachines() {
    
    machines = new ArrayList<>();
    machinesById = new SparseArray<>();
    String locale =  Locale.getDefault().toString();
    String[] projection = {"tArticleStages.MachineScopeId AS _machineScopeId",
      "vArticleStageTargetsWrap.MachineId AS _targetMachineId",
      "vArticleStageTargetsWrap.UserId AS _targetUserId"};
    // Scopes come from stages that have a scope, match the typology clause, belong to a startable
    // group or none, use a role of the current user, pass the planned-start clause, and are
    // untargeted or targeted to the current user.
    String selection = "tArticleStages.MachineScopeId IS NOT NULL AND " + ArticleStageDataLoader.buildStageTypologyClause() +
    " AND (vArticleStageGroupIsStartable.IsStartable IS NULL OR vArticleStageGroupIsStartable.IsStartable = 1) AND " + "tUserRoles.UserId = " + queryBuilder.session.user.id + queryBuilder.buildPlannedStartClause() + " AND " + "(vArticleStageTargetsWrap.UserId IS NULL OR vArticleStageTargetsWrap.UserId = " + queryBuilder.session.user.id +
    ")";
    if (queryBuilder.session.settings.extraFilter != null) {
      selection = ViewInflater.startBuilder(selection, " AND ").append(queryBuilder.extraFilterCondition()).toString();
    }
    // With startable-only on, a stage in state 0 is dropped when any preceding linked stage is
    // still in state 0 and has an article quantity above 0.
    if (queryBuilder.session.settings.isStartableOnly()) {
      selection = selection.concat(" AND  (vArticleStageStates.StateId <> 0 OR NOT EXISTS ( SELECT 1  FROM tArticleStageLinks _li  JOIN tArticleStages _pras ON _li.PreviousArticleStageId = _pras._id JOIN tArticles _prar ON _pras.ArticleId = _prar._id JOIN vArticleStageStates _prst ON _pras._id = _prst.ArticleStageId WHERE _li.FollowingArticleStageId = tArticleStages._id AND _prst.StateId = 0 AND _prar.Quantity > 0))");
    }
    
    Uri uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.MACHINE_SCOPES_FOR_MACHINE_NAV.getUri(), "distinct", "true");
    // For each scope id, the set of target machine ids the scope allows. An empty set means every
    // machine of that scope is allowed, and the scope is then also in machineScopeSetAll.
    SparseArray<HashSet<Integer>> machineListByScopeId = new SparseArray<>();
    // the set of machine scopes allowing all compatible machines
    HashSet<Integer> machineScopeSetAll = new HashSet<>();
    HashSet<Integer> companyConstrainedMachines = new HashSet<>();
    Cursor cursor1 = null;
    try {
      cursor1 = contentResolver.query(uri, projection, selection, null, null);
      if (cursor1 != null) {
        while (cursor1.moveToNext() && !isCancelled()) {
          int scopeId = cursor1.getInt(cursor1.getColumnIndex("_machineScopeId"));
          HashSet<Integer> machineListForScope = machineListByScopeId.get(scopeId);
          if (machineListForScope == null) {
            machineListForScope = new HashSet<>();
            machineListByScopeId.put(scopeId, machineListForScope);
          } 
          Integer targetMachineId = null;
          // A row counts as a target only when both the target machine and the target user are
          // present. Those machine ids are collected so that pairing problems do not later
          // override their availability.
          if (!cursor1.isNull(cursor1.getColumnIndex("_targetMachineId")) && !cursor1.isNull(cursor1.getColumnIndex("_targetUserId"))) {
            targetMachineId = Integer.valueOf(cursor1.getInt(cursor1.getColumnIndex("_targetMachineId")));
            companyConstrainedMachines.add(targetMachineId);
          } 
          // The first untargeted row for a scope clears its set and marks it as allowing all
          // machines, and later targeted rows for that scope are ignored. For example, scope 7
          // with rows targeting machine 3, then no target, then machine 5 gives {3}, then {} in
          // the all-set, and machine 5 is not added.
          if (!machineScopeSetAll.contains(Integer.valueOf(scopeId)))
          {
            if (targetMachineId != null) {
              machineListForScope.add(targetMachineId);
            } else {
              machineListForScope.clear();
              machineScopeSetAll.add(Integer.valueOf(scopeId));
            } 
          } 
        } 
      }
    } finally {
      if (cursor1 != null) {
        cursor1.close();
        cursor1 = null;
      } 
    } 
    if (isCancelled()) {
      return;
    }
    projection = new String[]{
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
      "vUserMachinePairings.HasOtherUserMatch AS _pairingOtherUserMatch"};
    uri = IridayProvider.UriTarget.MACCHINE_NAV.getUri().buildUpon().
    appendQueryParameter("locale", locale).
    appendQueryParameter("distinct", "true").
    build();
    // Machines are limited to the pairings of the current user, further narrowed by expertise and
    // by the loader's search clause when present.
    selection = "vUserMachinePairings.UserId = " + queryBuilder.getCurrentUserId();
    String scopeFilter = queryBuilder.buildMachineExpertiseClause();
    if (!TextUtils.isEmpty(scopeFilter)) {
      selection = ViewInflater.concat(selection, " AND ", scopeFilter);
    }
    String machineFilter = queryBuilder.buildSearchClause();
    if (machineFilter != null) {
      selection = ViewInflater.concat(selection, " AND ", machineFilter);
    }
    try {
      cursor1 = contentResolver.query(uri, projection, selection, null, null);
      if (cursor1 != null) {
        // This loop closes the cursor itself and returns on cancellation; it sets the variable to
        // null so the finally block does not close it twice.
        while (cursor1.moveToNext()) {
          if (isCancelled()) {
            cursor1.close();
            cursor1 = null;
            return;
          } 
          int machineId = cursor1.getInt(cursor1.getColumnIndex("_machineId"));
          MachineRecord machineRecord = machinesById.get(machineId);
          // The query can return one row per machine and scope. Only the first row fills the
          // record, but every row is checked for compatibility below.
          if (machineRecord == null) {
            machineRecord = new MachineRecord();
            machinesById.put(machineId, machineRecord);
            machines.add(machineRecord);
            machineRecord.id = machineId;
            machineRecord.code = cursor1.getString(cursor1.getColumnIndex("_machineCode"));
            if (!cursor1.isNull(cursor1.getColumnIndex("_MachineExpertiseAreaId"))) {
              machineRecord.expertiseAreaId = cursor1.getInt(cursor1.getColumnIndex("_MachineExpertiseAreaId"));
            }
            machineRecord.isExclusive = cursor1.getInt(cursor1.getColumnIndex("_isMachineExclusive")) == 1;
            machineRecord.description = cursor1.getString(cursor1.getColumnIndex("_machineDescription"));
            // A machine is manual when its type's IsAutomatic flag is 0.
            machineRecord.isManual = cursor1.getInt(cursor1.getColumnIndex("_isMachineAutomatic")) == 0;
            machineRecord.isRunning = cursor1.getInt(cursor1.getColumnIndex("_isMachineRunning")) == 1;
            // An invalid pairing records whether another user or another machine type holds it.
            // The availability is marked as paired elsewhere only when the machine was not
            // collected as a stage target in the scope query.
            boolean _issetting = (cursor1.getInt(cursor1.getColumnIndex("_pairingValid")) == 0);
            if (_issetting) {
              if (cursor1.getInt(cursor1.getColumnIndex("_pairingOtherUserMatch")) == 1) {
                machineRecord.pairingMatch = KeyMatchStatus.HAS_OTHER_USER_MATCH;
                if (!companyConstrainedMachines.contains(Integer.valueOf(machineId))) {
                  machineRecord.availability = MachineAvailability.PAIRED_TO_OTHER_USER;
                }
              } else {
                machineRecord.pairingMatch = KeyMatchStatus.HAS_OTHER_MACHINE_TYPE_MATCH;
                if (!companyConstrainedMachines.contains(Integer.valueOf(machineId))) {
                  machineRecord.availability = MachineAvailability.PAIRED_TO_OTHER_MACHINE;
                }
              } 
            }
          } 
          // A machine becomes compatible as soon as one of its scopes appears in the scope map
          // with an empty set or a set containing the machine. Scopes missing from the map never
          // make it compatible.
          if (!machineRecord.isCompatible) {
            int scopeId = cursor1.getInt(cursor1.getColumnIndex("_machineScopeId"));
            HashSet<Integer> machineListForScope = machineListByScopeId.get(scopeId);
            if (machineListForScope != null) {
              if (machineListForScope.isEmpty() || machineListForScope
                .contains(Integer.valueOf(machineId)))
              {
                machineRecord.isCompatible = true;
              }
            }
          } 
        } 
      }
    } finally {
      if (cursor1 != null) {
        cursor1.close();
        cursor1 = null;
      } 
    } 
    // Unavailabilities are applied to the machine records themselves with no machine filter, which
    // sets the unavailable field read in the availability pass.
    queryBuilder.loadMachineUnavailabilities(machinesById, null);
    if (isCancelled()) {
      return;
    }
    
    projection = new String[]{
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
      "tArticleStageGroups.Code AS _articleStageGroupCode"
    };
    
    // Open activities are those with no end time that are not part of a grouped activity, further
    // filtered by the planned-start clause and the expertise clause of the machine query.
    selection = "tActualActivities.EndTimestamp IS NULL AND tActualActivities.GroupArticleStageActualActivitySyncKey IS NULL".concat(queryBuilder.buildPlannedStartClause());
    if (!TextUtils.isEmpty(scopeFilter)) {
      selection = ViewInflater.concat(selection, " AND ", scopeFilter);
    }
    SparseArray<ActivityRecord> activities = new SparseArray<>();
    try {
      cursor1 = contentResolver.query(IridayProvider.UriTarget.ACTIVITIES_FOR_MACHINE_NAV.getUri(), projection, selection, null, null);
      if (cursor1 != null) {
        while (cursor1.moveToNext()) {
          if (isCancelled()) {
            cursor1.close();
            cursor1 = null;
            return;
          } 
          int activityId = cursor1.getInt(cursor1.getColumnIndex("_actualActivityId"));
          // An activity can appear once per target row, so the first row fills the record and
          // later rows only take part in the target check.
          ActivityRecord record = activities.get(activityId);
          if (record == null) {
            record = new ActivityRecord();
            record.isTargetValid = false;
            record.hasFullTarget = false;
            record.isGrouped = false;
            activities.put(activityId, record);
            record.machineId = cursor1.getInt(cursor1.getColumnIndex("_machineId"));
            record.isSupervised = (cursor1.getInt(cursor1.getColumnIndex("_IsSupervised")) == 1);
            record.isStartedByUser = (cursor1.getInt(cursor1.getColumnIndex("_actualActivityStartUserId")) == userId.intValue());
            record.isDummyUser = (cursor1.getInt(cursor1.getColumnIndex("_IsDummyUser")) == 1);
            record.roleId = cursor1.getInt(cursor1.getColumnIndex("_roleId"));
            record.syncKey = cursor1.getString(cursor1.getColumnIndex("_actualActivitySyncKey"));
            record.articleStageId = cursor1.getInt(cursor1.getColumnIndex("_articleStageId"));
            record.articleStageCode = cursor1.getString(cursor1.getColumnIndex("_articleStageCode"));
            record.articleCode = cursor1.getString(cursor1.getColumnIndex("_articleCode"));
            record.productionOrderCode = cursor1.getString(cursor1.getColumnIndex("_productionOrderCode"));
            record.modelArticleCode = cursor1.getString(cursor1.getColumnIndex("_modelArticleCode"));
            record.productionOrderModelArticleCode = cursor1.getString(cursor1.getColumnIndex("_productionOrderModelArticleCode"));
            if (!cursor1.isNull(cursor1.getColumnIndex("_articleStageGroupId"))) {
              record.isGrouped = true;
              record.groupId = cursor1.getInt(cursor1.getColumnIndex("_articleStageGroupId"));
              record.groupCode = cursor1.getString(cursor1.getColumnIndex("_articleStageGroupCode"));
            } 
          } 
          // Once any row of an activity passes the target check, the later rows are skipped. A row
          // passes when its target user, if present, equals userId and its target machine, if
          // present, equals the activity's machine. hasFullTarget also needs both targets present.
          // For example, a row with target user 4 and no machine, loaded for user 4, is valid but
          // not a full target.
          if (!record.isTargetValid) {
            boolean isValidActivity = true;
            Integer activityTargetUserId = null;
            if (!cursor1.isNull(cursor1.getColumnIndex("_targetUserId"))) {
              activityTargetUserId = Integer.valueOf(cursor1.getInt(cursor1.getColumnIndex("_targetUserId")));
              isValidActivity = activityTargetUserId.equals(userId);
            } 
            Integer activityTargetMachineId = null;
            if (!cursor1.isNull(cursor1.getColumnIndex("_targetMachineId"))) {
              activityTargetMachineId = Integer.valueOf(cursor1.getInt(cursor1.getColumnIndex("_targetMachineId")));
              isValidActivity = (isValidActivity && record.machineId == activityTargetMachineId.intValue());
            } 
            if (isValidActivity) {
              record.isTargetValid = true;
            }
            record.hasFullTarget = (activityTargetUserId != null && activityTargetMachineId != null && record.isTargetValid);
          } 
        } 
      }
    } finally {
      if (cursor1 != null) {
        cursor1.close();
        cursor1 = null;
      } 
    } 
    // Sorts each activity into one bucket of its machine. An activity started by this user under
    // supervision goes to ongoingSupervised. A valid-target unsupervised activity whose role the
    // user holds, that meets the ownership rule and has a full target or a valid pairing, goes to
    // ongoingNotSupervised. Everything else goes to otherActivities. Activities on machines that
    // are not in machinesById are skipped.
    int idx = 0;
    while (idx < activities.size()) {
      ActivityRecord activity = activities.valueAt(idx);
      ActivityEntry targetRecord = new ActivityEntry(activity.isGrouped);
      MachineRecord machine = machinesById.get(activity.machineId);
      if (machine != null) {
        if (activity.isStartedByUser && activity.isSupervised) {
          machine.ongoingSupervised.add(targetRecord);
        } else if (activity.isTargetValid && !activity.isSupervised && (queryBuilder.session.user.roleIds
          .contains(activity.roleId) && (!queryBuilder.session.settings.unsupervisedOwnership || (activity.isStartedByUser && !activity.isDummyUser)) && (activity.hasFullTarget || machine.pairingMatch == KeyMatchStatus.IS_VALID))) {
          
          machine.ongoingNotSupervised.add(targetRecord);
          if (!machine.hasOwnDummyActivity && activity.isDummyUser)
            machine.hasOwnDummyActivity = true; 
        } else {
          machine.otherActivities.add(targetRecord);
          if (!machine.hasOtherDummyActivity && !activity.isSupervised && activity.isDummyUser)
            machine.hasOtherDummyActivity = true; 
        } 
        targetRecord.isSupervised = activity.isSupervised;
        targetRecord.isDummyUser = activity.isDummyUser;
        targetRecord.syncKey = activity.syncKey;
        targetRecord.articleStageId = activity.articleStageId;
        targetRecord.articleStageCode = activity.articleStageCode;
        targetRecord.articleCode = activity.articleCode;
        targetRecord.productionOrderCode = activity.productionOrderCode;
        targetRecord.modelArticleCode = activity.modelArticleCode;
        targetRecord.productionOrderModelArticleCode = activity.productionOrderModelArticleCode;
        targetRecord.groupId = activity.groupId;
        targetRecord.groupCode = activity.groupCode;
      } 
      idx++;
    } 
    projection = new String[]{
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
      "tArticleStageGroups.Code AS _articleStageGroupCode"
    };
    // Only activities that ended within the last 24 hours (86,400,000 ms) are kept, measured from
    // the synchronised clock.
    final long yesterday = TimeSync.getTime() - 86400000L;
    // Paused activities must belong to this user, sit on a stage that is not done, not be a dummy
    // or deferred activity, and not be part of a group. The stage must have no event of type 1
    // requested. There must be no open activity on the same stage and machine that is unsupervised
    // or was started by this user.
    selection = "vLastPausedActualActivities.UserId = " + userId + " AND tArticleStages.IsDone = 0 AND tActualActivities.IsDummyUser = 0 " + " AND tActualActivities.IsDeferred = 0 AND tActualActivities.EndTimestamp > " + yesterday + " AND NOT EXISTS (SELECT 1 FROM tActualActivities _xx WHERE _xx.ArticleStageId = _articleStageId AND _xx.EndTimestamp IS NULL AND _xx.MachineId = _machineId AND (_xx.IsSupervised = 0 OR _xx.StartUserId = " +
    
    userId + ")) " + "AND NOT EXISTS (SELECT 1 FROM tArticleStageRequestedEvents _yy WHERE _yy.ArticleStageId = _articleStageId AND _yy.EventTypeId = 1)" + " AND tActualActivities.GroupArticleStageActualActivitySyncKey IS NULL" + queryBuilder.buildPlannedStartClause();
    try {
      cursor1 = contentResolver.query(IridayProvider.UriTarget.LAST_PAUSED_ACTIVITIES.getUri(), projection, selection, null, null);
      if (cursor1 != null) {
        while (cursor1.moveToNext()) {
          if (isCancelled()) {
            cursor1.close();
            cursor1 = null;
            return;
          } 
          int machineId = cursor1.getInt(cursor1.getColumnIndex("_machineId"));
          MachineRecord machine = machinesById.get(machineId);
          if (machine != null) {
            boolean noGroup = cursor1.isNull(cursor1.getColumnIndex("_articleStageGroupId"));
            ActivityEntry targetRecord = new ActivityEntry(!noGroup);
            machine.pausedActivities.add(targetRecord);
            targetRecord.isSupervised = (cursor1.getInt(cursor1.getColumnIndex("_IsSupervised")) == 1);
            targetRecord.syncKey = cursor1.getString(cursor1.getColumnIndex("_actualActivitySyncKey"));
            targetRecord.articleStageId = cursor1.getInt(cursor1.getColumnIndex("_articleStageId"));
            targetRecord.articleStageCode = cursor1.getString(cursor1.getColumnIndex("_articleStageCode"));
            targetRecord.articleCode = cursor1.getString(cursor1.getColumnIndex("_articleCode"));
            targetRecord.productionOrderCode = cursor1.getString(cursor1.getColumnIndex("_productionOrderCode"));
            targetRecord.modelArticleCode = cursor1.getString(cursor1.getColumnIndex("_modelArticleCode"));
            targetRecord.productionOrderModelArticleCode = cursor1.getString(cursor1.getColumnIndex("_productionOrderModelArticleCode"));
            if (!noGroup) {
              targetRecord.groupId = cursor1.getInt(cursor1.getColumnIndex("_articleStageGroupId"));
              targetRecord.groupCode = cursor1.getString(cursor1.getColumnIndex("_articleStageGroupCode"));
            }
          } 
        } 
      }
    } finally {
      if (cursor1 != null) {
        cursor1.close();
        cursor1 = null;
      } 
    } 
    // Availability takes the first match in this order: unavailable; a paired-elsewhere value set
    // above; ongoing supervised; ongoing not supervised; paused; and finally compatible or
    // incompatible. For example, a compatible machine with one paused activity and no ongoing ones
    // becomes PAUSED_ACTIVITIES.
    for (MachineRecord machine : machines) {
      if (machine.unavailable != null) {
        machine.availability = MachineAvailability.UNAVAILABLE;
      } else {
        if (machine.availability != MachineAvailability.PAIRED_TO_OTHER_MACHINE && machine.availability != MachineAvailability.PAIRED_TO_OTHER_USER) {
          if (!machine.ongoingSupervised.isEmpty()) {
            machine.availability = MachineAvailability.ONGOING_SUPERVISED;
          } else if (!machine.ongoingNotSupervised.isEmpty()) {
            machine.availability = MachineAvailability.ONGOING_NOT_SUPERVISED;
          } else if (!machine.pausedActivities.isEmpty()) {
            machine.availability = MachineAvailability.PAUSED_ACTIVITIES;
          } else {
            machine.availability = machine.isCompatible ? MachineAvailability.COMPATIBLE : MachineAvailability.INCOMPATIBLE;
          } 
        } 
      } 
      // Each activity holder keeps two lists, first and second, and each is sorted on its own.
      // ongoing then gets the supervised entries followed by the unsupervised ones, half by half.
      Collections.sort((ArrayList) machine.ongoingSupervised.first);
      Collections.sort((ArrayList) machine.ongoingSupervised.second);
      Collections.sort((ArrayList) machine.ongoingNotSupervised.first);
      Collections.sort((ArrayList) machine.ongoingNotSupervised.second);
      Collections.sort((ArrayList) machine.pausedActivities.first);
      Collections.sort((ArrayList) machine.pausedActivities.second);
      Collections.sort((ArrayList) machine.otherActivities.first);
      Collections.sort((ArrayList) machine.otherActivities.second);
      ((ArrayList) machine.ongoing.first).addAll((ArrayList) machine.ongoingSupervised.first);
      ((ArrayList) machine.ongoing.second).addAll((ArrayList) machine.ongoingSupervised.second);
      ((ArrayList) machine.ongoing.first).addAll((ArrayList) machine.ongoingNotSupervised.first);
      ((ArrayList) machine.ongoing.second).addAll((ArrayList) machine.ongoingNotSupervised.second);
    } 
    if (isCancelled()) {
      return;
    }
    // Machines take their natural order. The index of the machine whose id equals currentStageId
    // becomes the position to restore, and currentStageId is then cleared.
    Collections.sort(machines);
    if (fragment.currentStageId != null) {
      for (int i = 0; i < machines.size(); i++) {
        if (fragment.currentStageId.intValue() == machines.get(i).id) {
          fragment.pendingCount = i;
          break;
        } 
      } 
      fragment.currentStageId = null;
    } 
    
  }

  /**
   * Sets up the loader and a freshly loaded Session for this task's user, mode and navigation
   * type, then runs the loader for the topic. Image keys and the restore position are reset first,
   * so only this load's ids and index count.
   */
  @Override
  public final Void doInBackground(Void... params) {
    contentResolver = MyApplication.appContext.getContentResolver();
    MachineItem selectedMachine = fragment.selectedMachine;
    // The explicitly selected machine wins; otherwise the fragment's bound machine id is used,
    // which may be null.
    Integer selectedMachineId = selectedMachine == null ? fragment.getMachineBoundId() : Integer.valueOf(selectedMachine.id);
    ArticleStageDataLoader loader = new ArticleStageDataLoader();
    loader.machineStates = new SparseArray<>();
    loader.stageAssignments = new SparseArray<>();
    loader.items = new ArrayList<>();
    loader.stages = new SparseArray<>();
    loader.currentTime = TimeSync.getTime();
    quizzesByStage = new SparseArray<>();
    loader.topic = stage;
    loader.machineFilterId = selectedMachineId;
    // The text typed in the list's search field (the topic's search text).
    loader.searchText = scope;
    loader.articleIdCollector = fragment.imageLoader;
    // Lets the loader's own queries check whether this task was cancelled.
    loader.task = this;
    loader.resolver = (loader.context = MyApplication.appContext).getContentResolver();
    loader.locale = Locale.getDefault().toString();
    // MACHINE_DETAIL and MACHINES load their settings in machine mode.
    boolean machineMode = stage == EntityType.MACHINE_DETAIL || stage == EntityType.MACHINES;
    // The session is built here in the background and copied into the fragment's session in
    // onPostExecute. Roles are loaded only when a user is set.
    Session navigation = new Session(userId, mode, listType, null);
    if (userId != null) {
      navigation.setUserId(userId);
    }
    if (navigation.user != null) {
      navigation.loadRoles();
    }
    navigation.loadSettings(machineMode);
    loader.session = navigation;
    queryBuilder = loader;
    // Every loader adds the ids whose images it uses to this new set; the set is used to trim the
    // image cache at the end.
    fragment.imageLoader.pendingKeys = new HashSet<>();
    // -1 means no list position to restore unless a loader finds the pending stage or machine.
    fragment.pendingCount = -1;
    switch (stage) {
      case CONTACTS:
        loadContacts();
        break;
      case ORDER_GROUPS:
        loadOrderGroups();
        break;
      case ORDERS:
        loadOrders(searchText);
        break;
      case PRODUCTION_ORDERS:
        loadProductionOrders(searchText);
        break;
      case ARTICLES:
        loadArticles(searchText);
        break;
      case ARTICLE_STAGES:
      case ARTICLE_STAGE_GROUP:
      case GROUPED_ARTICLE_STAGES:
        loadArticleStages(searchText);
        break;
      // Loads the stages of the one machine in machineFilterId after its machines,
      // unavailabilities and activities. Stages are ordered in SQL: not-done first, no requested
      // event first, machine priority descending, stages targeted at this machine first,
      // untargeted stages before stages targeted at other machines, then id.
      case ARTICLE_STAGES_FOR_MACHINE_DETAIL: {
        ArticleStageDataLoader machineLoader = queryBuilder;
        machineLoader.loadMachines();
        machineLoader.loadMachineUnavailabilities(machineLoader.machineStates, machineLoader.machineFilterId);
        if (machineLoader.task == null || !machineLoader.task.isCancelled()) {
          machineLoader.loadActualActivities(null);
          if (machineLoader.task == null || !machineLoader.task.isCancelled()) {
            String selection = "vMachinesWrap._id = " + machineLoader.machineFilterId
              + " AND (vArticleStageTargetsWrap.MachineId IS NULL OR vArticleStageTargetsWrap.MachineId = "
              + machineLoader.machineFilterId + ") AND " + ArticleStageDataLoader.buildStageTypologyClause();
            // Unless grouped stages are shown, stages that belong to any stage group are excluded.
            if (!machineLoader.session.settings.showGroupedArticleStages) {
              selection = selection.concat(" AND NOT EXISTS (SELECT * FROM tArticleStageGroupsForArticleStages _gras WHERE _gras.ArticleStageId = tArticleStages._id)");
            }
            if (machineLoader.session.settings.extraFilter != null) {
              selection = ViewInflater.startBuilder(selection, " AND ").append(machineLoader.extraFilterCondition()).toString();
            }
            String machineFilter = machineLoader.buildSearchClause();
            machineLoader.loadArticleStages(machineFilter != null ? ViewInflater.concat(selection, " AND ", machineFilter) : selection,
              "tArticleStages.IsDone,tArticleStageRequestedEvents.ArticleStageId IS NOT NULL,tArticleStageMachinePriorities.Priority DESC, CASE WHEN EXISTS (SELECT 1 FROM vArticleStageTargetsWrap _ta WHERE _ta.ArticleStageId = tArticleStages._id AND _ta.MachineId = "
              + machineLoader.machineFilterId
              + ") THEN 0 ELSE 1 END, CASE WHEN EXISTS (SELECT 1 FROM vArticleStageTargetsWrap _ta WHERE _ta.ArticleStageId = tArticleStages._id AND _ta.MachineId IS NOT NULL) THEN 1 ELSE 0 END,tArticleStages._id",
              false, ArticleStageFilter.getDefaultFilters(machineLoader.session.settings.isStartableOnly()));
          }
        }
        // The limit here skips the user-priority and navigation-mode conditions of the list view.
        // Stages always kept are only completed, type-3 and type-4 stages. Other stages are kept
        // until the count reaches the limit.
        if (queryBuilder.session.settings.orderedArticleStagesLimit != null && queryBuilder.session.settings.orderedArticleStagesLimit.intValue() >= 0) {
          final int globalMaxQuantity = queryBuilder.session.settings.orderedArticleStagesLimit;
          ArrayList<StageListItem> newList = new ArrayList<>();
          // Reads the selected machine's state from the loader, using the id of
          // fragment.selectedMachine.
          StageState machine = (StageState) queryBuilder.machineStates.get(fragment.selectedMachine.id);
          int countedStages = 0;
          for (Object object : queryBuilder.items) {
            StageListItem sti = (StageListItem) object;
            ArticleStage articleStage = sti.stage;
            boolean isVisible = articleStage.completed || articleStage.stageType == 4 || articleStage.stageType == 3;
            if (!isVisible && countedStages >= globalMaxQuantity) {
              continue;
            }
            newList.add(sti);
            if (!isVisible) {
              ArticleStage current = sti.stage;
              // A hidden stage counts toward the limit only when it has no linked ids and its
              // first machine state is not FREE_FULL_MACHINES. It also must not be all of these at
              // once: not added for this machine, an unsupervised type-1 stage blocked by its user
              // limit, and sharing an unsupervised machine with more than one entry.
              if (current.linkedIds == null || current.linkedIds.size() <= 0) {
                MachineStatus2 occupation = current.machineStates.get(0).status;
                switch (occupation) {
                  case FREE_FULL_MACHINES:
                    continue;
                  default: {
                    boolean blockedByUsers;
                    if (current.stageType == 1 && !current.hasSupervision) {
                      JoinStatus startState = current.startState;
                      blockedByUsers = startState == JoinStatus.NOT_STARTABLE_MAX_USERS_NR
                        || startState == JoinStatus.NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE;
                    } else {
                      blockedByUsers = false;
                    }
                    boolean sharedMachine = !machine.needsSupervision && current.byMachine.get(machine.machineId) != null
                      && ((HashSet) current.byMachine.get(machine.machineId)).size() > 1;
                    if (!current.addedMachineIds.contains(machine.machineId) && blockedByUsers && sharedMachine) {
                      continue;
                    }
                    countedStages++;
                    continue;
                  }
                }
              }
            }
          }
          queryBuilder.items = newList;
        }
        // Quiz ids are looked up only if at least one activity-start quiz with a period exists,
        // and only once for each distinct stage position.
        if (userId != null && DbUtils.rawQueryExists(contentResolver,
            "SELECT 1 FROM tQuizzes WHERE QuizStartTypologyId = " + LifecycleTrigger.ON_ACTIVITY_START.getId()
            + " AND PeriodId IS NOT NULL AND PeriodNumber > 0 LIMIT 1")) {
          for (Object object : queryBuilder.items) {
            StageListItem sti = (StageListItem) object;
            if (quizzesByStage.indexOfKey(sti.stage.position) < 0) {
              quizzesByStage.put(sti.stage.position, LavoriUtils.getRequiredQuizId(contentResolver, userId, sti.stage.position));
            }
          }
        }
        if (fragment.stageKey != null) {
          for (int index = 0; index < queryBuilder.items.size(); index++) {
            StageListItem item = (StageListItem) queryBuilder.items.get(index);
            GroupKey targetGroup = fragment.stageKey;
            if (targetGroup != null && item.stage.sequence == targetGroup.id) {
              fragment.pendingCount = index;
              break;
            }
          }
          fragment.stageKey = null;
        }
        break;
      }
      case MACHINES:
        // Clears the selected machine before loading, so loadMachines does not restore a
        // machine-specific state.
        fragment.selectedMachine = null;
        loadMachines();
        break;
      // Builds a machine detail with three parts: the machine's state; the current stage, which is
      // the single open activity on the machine, preferring one started by the current user; and
      // the next stage to start. Each stage is loaded through the shared loader with its own
      // selection.
      case MACHINE_DETAIL: {
        ArticleStageDataLoader machineLoader = queryBuilder;
        String machineSelection = "vMachinesWrap._id = " + machineLoader.machineFilterId;
        machineDetail = new MachineDetailSelection();
        machineLoader.loadMachines();
        machineLoader.loadMachineUnavailabilities(machineLoader.machineStates, machineLoader.machineFilterId);
        // Takes the first entry of the machine states after loading restricted to machineFilterId.
        machineDetail.activeState = (StageState) machineLoader.machineStates.valueAt(0);
        Integer machineId = machineLoader.machineFilterId;
        Integer currentUserId = machineLoader.getCurrentUserId();
        HashSet<Integer> articleStageIds = new HashSet<>();
        String[] projection = {"ArticleStageId"};
        String selection = machineId != null
          ? "EndTimestamp IS NULL AND NOT EXISTS (SELECT 1 FROM tArticleStageRequestedEvents _re WHERE _re.ArticleStageId = tArticleStages._id AND _re.EventTypeId = 1) AND tActualActivities.GroupArticleStageActualActivitySyncKey IS NULL AND MachineId = "
            + machineId
          : "EndTimestamp IS NULL AND NOT EXISTS (SELECT 1 FROM tArticleStageRequestedEvents _re WHERE _re.ArticleStageId = tArticleStages._id AND _re.EventTypeId = 1) AND tActualActivities.GroupArticleStageActualActivitySyncKey IS NULL";
        // Without a current user there is no preference, and the provider's order decides which
        // open activity is returned.
        String sortOrder = currentUserId != null ? "CASE WHEN StartuserId = " + currentUserId + " THEN 0 ELSE 1 END"
          : null;
        Uri.Builder builder = IridayProvider.UriTarget.ACTIVITIES_FOR_MACHINE_DETAIL.getUri().buildUpon()
          .appendQueryParameter("distinct", "true");
        // limit=1 keeps at most one article stage id, so only one current stage is considered.
        builder.appendQueryParameter("limit", "1");
        Uri uri = builder.build();
        Cursor cursor = null;
        try {
          cursor = machineLoader.resolver.query(uri, projection, selection, null, sortOrder);
          if (cursor != null) {
            while (cursor.moveToNext()) {
              AsyncTask task = machineLoader.task;
              if (task != null && task.isCancelled()) {
                break;
              }
              articleStageIds.add(cursor.getInt(cursor.getColumnIndex("ArticleStageId")));
            }
          }
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
        // With no open activity on the machine, no activities or stages are loaded for the current
        // stage, and currentStage stays unset.
        if (!articleStageIds.isEmpty()) {
          machineLoader.loadActualActivities("tActualActivities.ArticleStageId IN ".concat(DbUtils.formatIntList(articleStageIds)));
          String stageSelection = new StringBuilder(machineSelection).append(" AND tArticleStages._id IN ").append(DbUtils.formatIntList(articleStageIds))
            .toString();
          HashSet<ArticleStageFilter> filters = new HashSet<>();
          filters.add(ArticleStageFilter.TARGET_USER);
          filters.add(ArticleStageFilter.USER_ROLES);
          filters.add(ArticleStageFilter.USER_MACHINE_PAIRING);
          machineLoader.loadArticleStages(stageSelection, null, false, filters);
        }
        Integer loggedUserId;
        if (machineLoader.session.user != null) {
          loggedUserId = machineLoader.session.user.id;
        } else {
          loggedUserId = null;
        }
        if (machineLoader.items.size() > 0) {
          MachineDetailSelection detail = machineDetail;
          StageListItem firstItem = (StageListItem) machineLoader.items.get(0);
          // Both causal counts start at ZERO, so the detail has values even before the queries
          // below replace them.
          CurrentActivityInfo current = new CurrentActivityInfo();
          CausalCount rejectedDefault = new CausalCount();
          rejectedDefault.count = CountLevel.ZERO;
          current.rejectedCausals = rejectedDefault;
          CausalCount stopDefault = new CausalCount();
          stopDefault.count = CountLevel.ZERO;
          current.stopCausals = stopDefault;
          current.item = firstItem;
          current.key = new GroupKey(firstItem);
          detail.currentStage = current;

          CurrentActivityInfo stopInfo = machineDetail.currentStage;
          // limit=2 is enough to tell none, exactly one and several hidden-filtered causals apart
          // through CountLevel.get. Only when the count is exactly 1 are the causal id and its
          // note flag stored.
          Uri stopUri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.STOP_CAUSALS.getUri(), "limit", "2");
          String[] stopProjection = {"_id", "IsNoteRequired"};
          Cursor stopCursor = null;
          CausalCount stopCausals;
          try {
            stopCursor = machineLoader.resolver.query(stopUri, stopProjection, "IsHidden = 0", null, null);
            if (stopCursor != null) {
              int count = stopCursor.getCount();
              stopCausals = new CausalCount();
              stopCausals.count = CountLevel.get(count);
              if (count == 1) {
                stopCursor.moveToNext();
                stopCausals.causalId = stopCursor.getInt(stopCursor.getColumnIndex("_id"));
                stopCausals.noteRequired = stopCursor.getInt(stopCursor.getColumnIndex("IsNoteRequired")) == 1;
              }
            } else {
              // A null cursor replaces the ZERO default with null.
              stopCausals = null;
            }
          } finally {
            if (stopCursor != null) {
              stopCursor.close();
            }
          }
          stopInfo.stopCausals = stopCausals;

          // Rejected causals are loaded only when rejected quantities are enabled. They cover
          // causals for this stage or for no stage, limited to visible ones meant for article
          // stages, and are counted up to 2 in the same way.
          if (machineLoader.session.settings.rejectedQuantities) {
            CurrentActivityInfo rejectedInfo = machineDetail.currentStage;
            int stageId = machineDetail.currentStage.item.stage.stageId;
            Uri rejectedUri = IridayProvider.UriTarget.REJECTED_CAUSALS_FOR_STAGE_PREVIEW.getUri();
            String rejectedSelection = ViewInflater.concat("(tRejectedCausalsForStages.StageId = ", stageId,
              " OR tRejectedCausalsForStages.StageId IS NULL ) AND tRejectedCausals.IsHidden = 0 AND tRejectedCausals.IsForArticleStage = 1");
            Uri limitedUri = ViewInflater.appendQueryParameter(rejectedUri, "limit", "2");
            String[] rejectedProjection = {"tRejectedCausals._id"};
            Cursor rejectedCursor = null;
            CausalCount rejectedCausals;
            try {
              rejectedCursor = machineLoader.resolver.query(limitedUri, rejectedProjection, rejectedSelection, null, null);
              if (rejectedCursor != null) {
                int count = rejectedCursor.getCount();
                rejectedCausals = new CausalCount();
                rejectedCausals.count = CountLevel.get(count);
                if (count == 1) {
                  rejectedCursor.moveToNext();
                  rejectedCausals.causalId = rejectedCursor.getInt(0);
                }
              } else {
                rejectedCausals = null;
              }
            } finally {
              if (rejectedCursor != null) {
                rejectedCursor.close();
              }
            }
            rejectedInfo.rejectedCausals = rejectedCausals;
          }
          if (loggedUserId != null) {
            machineDetail.currentStage.quizId = LavoriUtils.getRequiredQuizId(machineLoader.resolver, loggedUserId,
              machineDetail.currentStage.item.stage.position);
          }
          CurrentActivityInfo usersInfo = machineDetail.currentStage;
          int currentStageId = machineDetail.currentStage.item.stage.sequence;
          int detailMachineId = machineDetail.activeState.machineId;
          StringBuilder userNames = new StringBuilder();
          String[] usersProjection = {"vUsersWrap._id", "FirstName", "LastName"};
          // Selects the non-dummy users with open supervised activities on the current stage and
          // this machine. The logged user comes first and the rest are sorted by last and first
          // name.
          String usersSelection = ViewInflater.concatWithTwoInts("EndTimestamp IS NULL AND IsSupervised = 1 AND IsDummyUser = 0 AND ArticleStageId = ",
            currentStageId, detailMachineId, " AND MachineId = ");
          String usersSort = (loggedUserId != null
            ? " CASE WHEN StartUserId = " + loggedUserId + " THEN 0 ELSE 1 END, " : "")
            .concat("LastName, FirstName");
          Uri usersUri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.ACTUAL_ACTIVITY_USERS.getUri(), "distinct", "true");
          Cursor usersCursor = null;
          try {
            usersCursor = machineLoader.resolver.query(usersUri, usersProjection, usersSelection, null, usersSort);
            if (usersCursor != null) {
              boolean first = true;
              while (usersCursor.moveToNext()) {
                AsyncTask task = machineLoader.task;
                if (task != null && task.isCancelled()) {
                  break;
                }
                // Builds a string such as "Rossi Anna, Bianchi Luca": last name, a space and first
                // name, separated by comma and space. It is left null when no user was found.
                if (first) {
                  first = false;
                } else {
                  userNames.append(", ");
                }
                userNames.append(usersCursor.getString(usersCursor.getColumnIndex("LastName")));
                userNames.append(" ");
                userNames.append(usersCursor.getString(usersCursor.getColumnIndex("FirstName")));
              }
            }
          } finally {
            if (usersCursor != null) {
              usersCursor.close();
            }
          }
          usersInfo.userNames = userNames.length() > 0 ? userNames.toString() : null;
        }
        if (machineDetail.nextStage == null) {
          String[] nextProjection = {"tArticleStages._id AS _articleStageId"};
          // A next stage must be not done and have no event of type 1 requested. It must have no
          // open activity on this machine, and be untargeted or targeted to this machine; grouped
          // stages are excluded unless enabled.
          String nextSelection = "vMachinesWrap._id = " + machineLoader.machineFilterId
            + " AND tArticleStages.IsDone = 0 AND NOT EXISTS (SELECT 1 FROM tArticleStageRequestedEvents _re WHERE _re.ArticleStageId = tArticleStages._id AND _re.EventTypeId = 1) AND NOT EXISTS (SELECT 1 FROM tActualActivities _aa WHERE _aa.ArticleStageId = tArticleStages._id AND _aa.MachineId = "
            + machineLoader.machineFilterId
            + " AND _aa.EndTimestamp IS NULL) AND (vArticleStageTargetsWrap.MachineId IS NULL OR vArticleStageTargetsWrap.MachineId = "
            + machineLoader.machineFilterId + ") AND " + ArticleStageDataLoader.buildStageTypologyClause();
          String groupedSelection = !machineLoader.session.settings.showGroupedArticleStages
            ? nextSelection.concat(" AND NOT EXISTS (SELECT * FROM tArticleStageGroupsForArticleStages _gras WHERE _gras.ArticleStageId = tArticleStages._id)")
            : nextSelection;
          Uri nextUri;
          String prioritySort;
          // Production order priority is used only when machine priorities are off and production
          // ordering is on; every other combination sorts by machine priority.
          if (!machineLoader.session.settings.enableArticleStageMachinePriorities && machineLoader.session.settings.enableProductionOrderOrdering) {
            nextUri = IridayProvider.UriTarget.FIRST_ARTICLE_STAGE_FOR_MACHINE_DETAIL_BY_PROD_ORD_PRIORITY.getUri();
            prioritySort = "aProductionOrders.ProductionOrderPriority DESC,";
          } else {
            nextUri = IridayProvider.UriTarget.FIRST_ARTICLE_STAGE_FOR_MACHINE_DETAIL_BY_MACHINE_PRIORITY.getUri();
            prioritySort = "tArticleStageMachinePriorities.Priority DESC,";
          }
          String nextSort = ViewInflater.startBuilder(prioritySort,
            " CASE WHEN EXISTS (SELECT 1 FROM vArticleStageTargetsWrap _ta WHERE _ta.ArticleStageId = tArticleStages._id AND _ta.MachineId = ")
            .append(machineLoader.machineFilterId)
            .append(") THEN 0 ELSE 1 END, CASE WHEN EXISTS (SELECT 1 FROM vArticleStageTargetsWrap _ta WHERE _ta.ArticleStageId = tArticleStages._id AND _ta.MachineId IS NOT NULL) THEN 1 ELSE 0 END,tArticleStages._id")
            .toString();
          // limit=1 together with the sort returns the single best candidate id; a null id means
          // there is no next stage.
          Uri limitedNextUri = ViewInflater.appendQueryParameter(nextUri, "limit", "1");
          Cursor nextCursor = null;
          Integer nextStageId;
          try {
            nextCursor = machineLoader.resolver.query(limitedNextUri, nextProjection, groupedSelection, null, nextSort);
            if (nextCursor != null && nextCursor.moveToNext()
                && !nextCursor.isNull(nextCursor.getColumnIndex("_articleStageId"))) {
              nextStageId = nextCursor.getInt(nextCursor.getColumnIndex("_articleStageId"));
            } else {
              nextStageId = null;
            }
          } finally {
            if (nextCursor != null) {
              nextCursor.close();
            }
          }
          if (nextStageId != null) {
            machineLoader.loadActualActivities("tActualActivities.ArticleStageId = " + nextStageId);
            machineLoader.loadArticleStages(new StringBuilder(machineSelection).append(" AND tArticleStages._id = ")
              .append(nextStageId).toString(), null, false,
              ArticleStageFilter.getDefaultFilters(machineLoader.session.settings.isStartableOnly()));
            if (machineLoader.items.size() > 0) {
              MachineDetailSelection detail = machineDetail;
              StageListItem nextItem = (StageListItem) machineLoader.items.get(0);
              SearchPosition position = SearchPosition.FIRST_POSITION;
              NextStageInfo next = new NextStageInfo();
              next.item = nextItem;
              next.position = position;
              next.key = new GroupKey(nextItem);
              detail.nextStage = next;
            }
          }
        }
        // The next stage gets its required quiz only when a user is logged in.
        if (machineDetail.nextStage != null && loggedUserId != null) {
          machineDetail.nextStage.quizId = LavoriUtils.getRequiredQuizId(machineLoader.resolver, loggedUserId,
            machineDetail.nextStage.item.stage.position);
        }
        break;
      }
      // Loads the stages matching the scanned code and, for a barcode task, decides the outcome.
      // The scan must match exactly one stage. The requested operation is then checked against
      // that stage's start or pause state, and the outcome is either a forbidden status, a
      // selection screen to open, or an activity started or ended here.
      case ARTICLE_STAGE_BARCODE: {
        loadArticleStages(searchText);
        if (operationId != null) {
          int requestedOperation = operationId;
          ArrayList items = queryBuilder.items;
          SparseArray loadedMachines = queryBuilder.machineStates;
          LavoriActivity.LoadState result = new LavoriActivity.LoadState();
          if (items.isEmpty()) {
            result.status = OperationStatus.ERROR_ARTICLE_STAGE_NOT_FOUND;
          } else if (items.size() > 1) {
            result.status = OperationStatus.ERROR_MULTIPLE_RESULTS_FOUND;
          } else {
            OperationType operation = OperationType.getEnum(requestedOperation);
            StageListItem item = (StageListItem) items.get(0);
            GroupKey key = new GroupKey(item);
            result.articleStage = key;
            ArticleStage articleStage = ((StageListItem) items.get(0)).stage;
            if (operation == OperationType.UNDEFINED) {
              result.status = OperationStatus.ERROR_WRONG_OPERATION_ID;
            } else {
              switch (operation) {
                case ARTICLE_STAGE_SEARCH:
                  result.status = OperationStatus.SEARCH;
                  break;
                case ARTICLE_STAGE_PLAY_SUPERVISED:
                case ARTICLE_STAGE_PLAY_NOT_SUPERVISED:
                  // For a multi-user stage, a supervised start needs isOperating and an
                  // unsupervised start needs isSearching; otherwise the machine counts as
                  // unavailable.
                  if (articleStage.multiUser && (operation == OperationType.ARTICLE_STAGE_PLAY_SUPERVISED && !articleStage.isOperating
                      || operation == OperationType.ARTICLE_STAGE_PLAY_NOT_SUPERVISED && !articleStage.isSearching)) {
                    result.status = OperationStatus.FORBIDDEN_MACHINE_UNAVAILABLE;
                  } else if (articleStage.stageType == 1) {
                    // Some start states set a status only for one of the two operations. In the
                    // other case the status stays NULL, and the generic start logic below decides.
                    switch (articleStage.startState) {
                      case NOT_STARTABLE_MACHINES_UNAVAILABLE:
                        result.status = OperationStatus.FORBIDDEN_MACHINE_UNAVAILABLE;
                        break;
                      case NOT_STARTABLE_MAX_USERS_NR:
                        if (operation == OperationType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                          result.status = OperationStatus.FORBIDDEN_MAX_USERS_NR;
                        }
                        break;
                      case ONGOING_NO_MACHINE_NEEDED_NOT_GROUPED:
                        if (operation == OperationType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                          result.status = OperationStatus.FORBIDDEN_ALREADY_STARTED;
                          break;
                        }
                        result.status = OperationStatus.FORBIDDEN_NOT_SUPERVISED_NO_MACHINE_NEEDED;
                        break;
                      case ONGOING_ON_MACHINE_NOT_GROUPED:
                        if (articleStage.machineStates.size() == 1) {
                          result.status = OperationStatus.FORBIDDEN_ALREADY_STARTED;
                          break;
                        }
                        if (operation == OperationType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                          result.status = OperationStatus.OPEN_MACHINES_SUPERVISED_SELECTION;
                        }
                        break;
                      case ONGOING_NO_MACHINE_NEEDED_GROUPED:
                        if (operation == OperationType.ARTICLE_STAGE_PLAY_NOT_SUPERVISED) {
                          result.status = OperationStatus.FORBIDDEN_NOT_SUPERVISED_NO_MACHINE_NEEDED;
                        }
                        break;
                      case NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE:
                        if (operation == OperationType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                          result.status = OperationStatus.FORBIDDEN_MAX_USERS_NR;
                          break;
                        }
                        result.status = OperationStatus.FORBIDDEN_MACHINE_UNAVAILABLE;
                        break;
                      case JOINABLE_ONLY_NOT_SUPERVISED:
                        if (operation == OperationType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                          result.status = OperationStatus.FORBIDDEN_MAX_USERS_NR;
                        }
                        break;
                      default:
                        break;
                    }
                  }
                  // Reached only when no earlier check set a status.
                  if (result.status == OperationStatus.NULL) {
                    boolean multiUser = articleStage.multiUser;
                    if (operation == OperationType.ARTICLE_STAGE_PLAY_SUPERVISED) {
                      // A supervised start on a multi-user stage with zero or several machine
                      // states opens machine selection. With exactly one, the start uses that
                      // machine; a stage that is not multi-user starts with no machine.
                      if (multiUser && articleStage.machineStates.size() != 1) {
                        result.status = OperationStatus.OPEN_MACHINES_SUPERVISED_SELECTION;
                        break;
                      }
                      Integer startMachineId;
                      if (articleStage.multiUser) {
                        int refMachineId = articleStage.machineStates.get(0).machineId;
                        startMachineId = refMachineId;
                        boolean isExclusive = ((StageState) loadedMachines.get(refMachineId)).exclusive;
                      } else {
                        startMachineId = null;
                      }
                      // Setting stageKey makes the next stage load restore the list position to
                      // this stage.
                      fragment.stageKey = key;
                      int startUserId = userId;
                      boolean startOption = queryBuilder.session.settings.pauseOnNewStart;
                      boolean changeOption = queryBuilder.session.settings.enableActivityTeamManagement;
                      HashSet<GroupKey> keys = new HashSet<>();
                      keys.add(key);
                      EventStatics.startActualActivities(keys, startUserId, startMachineId, true, null, null, null, startOption, changeOption);
                      result.status = OperationStatus.INSERTED;
                      break;
                    }
                    // An unsupervised start needs a multi-user stage and looks at its operators
                    // list: none gives the no-automatic-machine status, exactly one starts on that
                    // machine, and more open machine selection.
                    if (!multiUser) {
                      result.status = OperationStatus.FORBIDDEN_NOT_SUPERVISED_NO_MACHINE_NEEDED;
                      break;
                    }
                    if (articleStage.operators.size() == 0) {
                      result.status = OperationStatus.FORBIDDEN_NOT_SUPERVISED_NO_AUTOMATIC_MACHINE;
                      break;
                    }
                    if (articleStage.operators.size() == 1) {
                      int refMachineId = ((MachineState) articleStage.operators.get(0)).machineId;
                      Integer startMachineId = refMachineId;
                      boolean isExclusive = ((StageState) loadedMachines.get(refMachineId)).exclusive;
                      fragment.stageKey = key;
                      int startUserId = userId;
                      boolean startOption = queryBuilder.session.settings.pauseOnNewStart;
                      boolean changeOption = queryBuilder.session.settings.enableActivityTeamManagement;
                      HashSet<GroupKey> keys = new HashSet<>();
                      keys.add(key);
                      EventStatics.startActualActivities(keys, startUserId, startMachineId, false, null, null, null, startOption, changeOption);
                      result.status = OperationStatus.INSERTED;
                      break;
                    }
                    result.status = OperationStatus.OPEN_MACHINES_NOT_SUPERVISED_SELECTION;
                  }
                  break;
                case ARTICLE_STAGE_PAUSE:
                  // A pause works on the stage's photos entries, each holding an activity: none
                  // means not pausable, exactly one ends that activity for this user, and several
                  // open a selection.
                  if (articleStage.photos.size() == 0) {
                    result.status = OperationStatus.FORBIDDEN_NOT_PAUSABLE;
                    break;
                  }
                  if (articleStage.photos.size() == 1) {
                    fragment.stageKey = key;
                    ActualActivityItem activity = articleStage.photos.get(0).workRecord;
                    int pauseUserId = userId;
                    boolean changeOption = queryBuilder.session.settings.enableActivityTeamManagement;
                    HashSet<ActualActivityItem> activities = new HashSet<>();
                    activities.add(activity);
                    EventStatics.endMultipleActualActivities(activities, pauseUserId, null, null, null, changeOption);
                    result.status = OperationStatus.INSERTED;
                    break;
                  }
                  result.status = OperationStatus.PAUSE_MACHINE_SELECTION;
                  break;
                default:
                  result.status = OperationStatus.ERROR_WRONG_OPERATION_ID;
                  break;
              }
            }
          }
          barcodeResult = result;
          // After an activity was started or ended here, the stages are loaded again so the
          // published list shows the new state.
          if (barcodeResult.status == OperationStatus.INSERTED) {
            loadArticleStages(searchText);
          }
        }
        break;
      }
      default:
        break;
    }
    // The image loader is stopped. When this topic is the first one that shows article images, the
    // cache is trimmed under its lock to the ids collected during this load.
    fragment.imageLoader.stopLoader();
    if (stage.isFirstTopicWithArticleImages(fragment.articleData, listType)) {
      ImageCacheManager imageLoader = fragment.imageLoader;
      synchronized (imageLoader) {
        imageLoader.images.retainOnly(imageLoader.pendingKeys);
      }
    }
    return null;
  }

  /**
   * Publishes the results on the UI thread. The loaded session and the loaded topic are recorded,
   * the lists for the topic are swapped under the fetch lock, any barcode result is handled, and
   * progress is hidden before pending actions or a reload run.
   */
  @Override
  public final void onPostExecute(Void result) {
    fragment.session.copyFrom(queryBuilder.session);
    fragment.loadedTopics.add(stage);
    // Lists are swapped under fragment.fetchLock. clear then addAll keeps the fragment's own list
    // objects.
    synchronized (fragment.fetchLock) {
      switch (stage) {
        case CONTACTS: {
          fragment.contacts.clear();
          fragment.contacts.addAll(contactsList);
          fragment.hasContactColors = contacts;
          break;
        }
        case ORDER_GROUPS: {
          fragment.orderGroups.clear();
          fragment.orderGroups.addAll(orderGroups);
          break;
        }
        case ORDERS: {
          fragment.orders.clear();
          fragment.orders.addAll(orders);
          break;
        }
        case PRODUCTION_ORDERS: {
          fragment.productionOrders.clear();
          fragment.productionOrders.addAll(productionOrders);
          break;
        }
        case ARTICLES: {
          fragment.articles.clear();
          fragment.articles.addAll(articles);
          break;
        }
        case ARTICLE_STAGES:
        // In the MACHINES_ACTIVITIES path, only the selected machine's entry in the fragment's
        // machine map is replaced, and a missing selection is logged. Elsewhere the whole map is
        // replaced by the loader's.
        case ARTICLE_STAGE_BARCODE: {
          fragment.articleStages.clear();
          fragment.articleStages.addAll(queryBuilder.items);
          fragment.articlesById = queryBuilder.stages;
          if (fragment.articleData == NavigationPath.MACHINES_ACTIVITIES) {
            MachineItem selectedMachine = fragment.selectedMachine;
            if (selectedMachine != null) {
              fragment.machineDetailsByMachine.put(selectedMachine.id, (StageState) queryBuilder.machineStates.get(fragment.selectedMachine.id));
              break;
            }
            ErrorLogger.logError("Situazione non prevista", "case " + stage + " - machineSelected NULL", "it.mimedex.iriday.LavoryActivity.LavoriHeadless.PopolaLavoriTask", "onPostExecute");
            break;
          }
          fragment.machineDetailsByMachine = queryBuilder.machineStates;
          break;
        }
        case ARTICLE_STAGES_FOR_MACHINE_DETAIL: {
          fragment.articleStages.clear();
          fragment.articleStages.addAll(queryBuilder.items);
          // Stage entries are merged into the existing map here rather than replacing it, so
          // stages from earlier topics stay available.
          for (int i = 0; i < queryBuilder.stages.size(); i++) {
            fragment.articlesById.put(queryBuilder.stages.keyAt(i), (ArticleStage) queryBuilder.stages.valueAt(i));
          }
          // The quiz ids found for the machine's stages are stored by stage position.
          fragment.machineStages = quizzesByStage;
          MachineItem selectedMachine = fragment.selectedMachine;
          if (selectedMachine != null) {
            fragment.machineDetailsByMachine.put(selectedMachine.id, (StageState) queryBuilder.machineStates.get(fragment.selectedMachine.id));
            break;
          }
          ErrorLogger.logError("ERRORE", "case ARTICLE_STAGES_FOR_MACHINE_DETAIL - machineSelected NULL", "it.mimedex.iriday.LavoryActivity.LavoriHeadless.PopolaLavoriTask", "onPostExecute");
          break;
        }
        case MACHINES: {
          fragment.machines.clear();
          fragment.machines.addAll(machines);
          fragment.machineDetails = machinesById;
          fragment.machineDetailsByMachine = queryBuilder.machineStates;
          break;
        }
        case MACHINE_DETAIL: {
          MachineItem selectedMachine = fragment.selectedMachine;
          if (selectedMachine != null) {
            fragment.machineDetailsByMachine.put(selectedMachine.id, (StageState) queryBuilder.machineStates.get(fragment.selectedMachine.id));
          } else {
            ErrorLogger.logError("ERRORE", "case MACHINE_DETAIL - machineSelected NULL", "it.mimedex.iriday.LavoryActivity.LavoriHeadless.PopolaLavoriTask", "onPostExecute");
          }
          // Copies the three parts into the fragment's existing selection object, which keeps that
          // object in place for code that holds it.
          MachineDetailSelection detail = fragment.stageSelection;
          MachineDetailSelection loadedDetail = machineDetail;
          detail.activeState = loadedDetail.activeState;
          detail.currentStage = loadedDetail.currentStage;
          detail.nextStage = loadedDetail.nextStage;
          fragment.articlesById = queryBuilder.stages;
          break;
        }
        case ARTICLE_STAGE_GROUP: {
          fragment.articleStageGroups.clear();
          fragment.articleStageGroups.addAll(queryBuilder.items);
          for (int i = 0; i < queryBuilder.stages.size(); i++) {
            fragment.articlesById.put(queryBuilder.stages.keyAt(i), (ArticleStage) queryBuilder.stages.valueAt(i));
          }
          fragment.machineDetailsByMachine = queryBuilder.machineStates;
          break;
        }
        case GROUPED_ARTICLE_STAGES: {
          fragment.groupedArticleStages.clear();
          fragment.groupedArticleStages.addAll(queryBuilder.items);
          for (int i = 0; i < queryBuilder.stages.size(); i++) {
            fragment.articlesById.put(queryBuilder.stages.keyAt(i), (ArticleStage) queryBuilder.stages.valueAt(i));
          }
          fragment.machineDetailsByMachine = queryBuilder.machineStates;
          break;
        }
        default:
          break;
      }
    }
    // busy is set after every load, whatever the topic.
    fragment.busy = true;
    // A barcode task reports its result here. INSERTED also plays the feedback. A NULL status is
    // logged and leaves loadState unchanged, and every other status is stored for the activity to
    // show.
    if (operationId != null) {
      running = false;
      switch (barcodeResult.status) {
        case INSERTED:
          new BarcodeFeedback().play();
          fragment.loadState = barcodeResult;
          break;
        case NULL:
          ErrorLogger.logError("Situazione non prevista", "barcodeResultEnum NULL", "it.mimedex.iriday.LavoriActivity.LavoriHeadless.PopolaLavoriTask", "onPostExecute");
          break;
        default:
          fragment.loadState = barcodeResult;
          break;
      }
    }
    // Progress is hidden only while the fragment is attached. Pending actions run only when no
    // reload follows, because the reload's own completion handles them.
    if (fragment.getActivity() != null) {
      LavoriActivity activity = (LavoriActivity) fragment.getActivity();
      activity.hideProgress(true);
      if (!reload) {
        ((LavoriActivity) fragment.getActivity()).handlePendingActions();
      }
    }
    // reload starts another load of the fragment's topic after this one finished.
    if (reload) {
      fragment.loadTopic(null);
    }
    // This is set when the constructor was given an explicit user.
    // The screen then shows the user the loaded session now holds.
    if (refreshWhenDone && fragment.getActivity() != null) {
      ((LavoriActivity) fragment.getActivity()).updateSubmitButton();
    }
  }

  /**
   * Shows progress before the background phase, but only while the headless fragment is attached
   * to an activity.
   */
  @Override
  public final void onPreExecute() {
    Fragment headless = this.fragment;
    if (headless.getActivity() != null) {
      ((LavoriActivity) headless.getActivity()).showProgress();
    }
  }
  
}
