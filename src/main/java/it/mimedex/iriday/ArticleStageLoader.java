/*
 * Loads work items for a manufacturing list view from a content provider and turns the query rows
 * into ArticleStage objects, each marked with start states, machine states and filter flags. The
 * expected order is loadMachines, then loadOngoingActivities, then loadStages.
 * loadOngoingActivities writes into the machine entries that loadMachines created, and loadStages
 * reads both machinesById and activitiesByStage while it reads stages. buildSelection and
 * machineScopeFilter assemble the SQL WHERE text from the session settings, the search text and
 * the single currentTime taken at construction. Every cursor loop stops as soon as the
 * PopolaLavoriTask reports cancellation, and the post-processing steps are then skipped.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import androidx.core.content.ContextCompat;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import unnamed.ActualActivityItem;
import unnamed.ArrayUtils;
import unnamed.ArticleDetail;
import unnamed.ArticleStageEntry;
import unnamed.ArticleStageFilter;
import unnamed.BlockingInfo;
import unnamed.CompanyEnum;
import unnamed.CoverageType;
import unnamed.DebugLog;
import unnamed.EntityReference;
import unnamed.EntityType;
import unnamed.GroupInfo;
import unnamed.GroupKind;
import unnamed.ImageCacheManager;
import unnamed.IndexedEntry;
import unnamed.ItemCollections;
import unnamed.ItemMetadata;
import unnamed.KeyMatchStatus;
import unnamed.MachineEntry;
import unnamed.MachineStatus2;
import unnamed.MesMode;
import unnamed.NavigationType;
import unnamed.ProductionOrderDetail;
import unnamed.SessionItem;
import unnamed.Settings;
import unnamed.SortableItem;
import unnamed.StartStatus;
import unnamed.Strings;
import unnamed.TimeSync;
import unnamed.ValueHolder;
import unnamed.WorkRequestBuilder;

/**
 * Load ListView data.
 */
public final class ArticleStageLoader {

	static {
		DebugLog.makeLogTag("LavoriGetData");
	}

	/**
	 * Polled in every cursor loop and between post-processing steps, so a cancelled task stops
	 * loading part way and leaves the output maps only partly filled.
	 */
	public final PopolaLavoriTask cancellation;

	public final Context context;
	public final ContentResolver resolver;

	/**
	 * Selects the provider endpoint in loadStages, which list items a grouped stage yields, which
	 * search fields apply and whether the session settings are applied for a machine view.
	 */
	public final EntityType viewMode;
	public final String searchText;
	/**
	 * When set, machine queries, activity bookkeeping, machine priorities and the machine-scope
	 * filter are limited to this one machine, and per-stage start states are settled row by row
	 * instead of in the final pass of loadStages.
	 */
	public final Integer machineId;
	/**
	 * Holds the user, roles, settings and compact-mode flag read by every query builder here; it
	 * is built once in the constructor.
	 */
	public volatile UserSession queryParams;
	public volatile WorkRequestBuilder session;
	public final ImageCacheManager imageCache;

	/**
	 * Output data.
	 */
	public volatile ArrayList<SessionItem> stageItems;
	/**
	 * Keyed by machine id. loadMachines fills it and sets pairing status, loadOngoingActivities
	 * adds the users and stage ids running on each machine, and loadStages reads it to decide each
	 * stage's machine status.
	 */
	public volatile SparseArray<BlockingInfo> machinesById;

	/**
	 * Keyed by article stage id and filled by loadOngoingActivities; loadStages copies each
	 * entry's sets and lists onto the matching stage when it first creates that stage.
	 */
	public volatile SparseArray<ItemCollections> activitiesByStage;

	/**
	 * Keyed by the stage _id. The first cursor row for an id creates the stage, and later rows for
	 * the same id only add orders and machines to it.
	 */
	public volatile SparseArray<ArticleStage> stagesById;

	public volatile SparseArray entriesById;

	/**
	 * Taken once, so the scheduled-start, planned-start and completion conditions all use the same
	 * reference time, along with the matching in-memory flags in loadStages.
	 */
	public final long currentTime;
	/**
	 * Passed as the locale query parameter on the non-compact stage and machine URIs.
	 */
	public final String locale;

	/**
	 * Captures the inputs and the time, then builds the UserSession. Roles are loaded only when
	 * the session ended up with a user, and settings are applied with a flag that is true for the
	 * MACHINE_DETAIL and MACHINES views.
	 */
	public ArticleStageLoader(MesMode session, NavigationType navigationEntry, Integer userId, Integer machineId, EntityType viewMode, String searchText, ImageCacheManager imageCacheManager, PopolaLavoriTask task) {
		this.machinesById = new SparseArray<BlockingInfo>();
		this.activitiesByStage = new SparseArray<ItemCollections>();
		this.stageItems = new ArrayList<SessionItem>();
		this.stagesById = new SparseArray<ArticleStage>();
		this.currentTime = TimeSync.getTime();
		this.entriesById = new SparseArray();
		this.viewMode = viewMode;
		this.machineId = machineId;
		this.searchText = searchText;
		this.imageCache = imageCacheManager;
		this.cancellation = task;
		this.context = MyApplication.appContext;
		this.resolver = context.getContentResolver();
		this.locale = Locale.getDefault().toString();
		// The settings are specialised for machine screens only in these two view modes.
		boolean isForMachine = viewMode == EntityType.MACHINE_DETAIL || viewMode == EntityType.MACHINES;
		UserSession sess;
		sess = new UserSession(userId, session, navigationEntry, null);
		if (userId != null)
			sess.setUserId(userId);
		// Roles are only read for a resolved user; without one, loadStages flags every stage with
		// USER_ROLES when that filter is requested.
		if (sess.user != null)
			sess.loadUserRoles();
		sess.applySettings(isForMachine);

		this.queryParams = sess;
	}

	/**
	 * Keeps rows that are group stages or whose article quantity is above zero. For example, a
	 * non-group stage of an article with quantity 0 is dropped. buildSelection appends this text
	 * directly, with no joining AND.
	 */
	public static String groupFilter() {
		return ViewInflater.concat(new StringBuilder("(tArticleStages.ArticleStageTypologyId = "),
				ArticleStageType.GROUP.id, " OR tArticles.Quantity > 0 )");
	}

	/**
	 * Picks the group target-quantity column that matches the coverage level: FULL reads the
	 * full-coverage column and MINIMUM reads the minimum one, while a null level falls back to
	 * Settings.defaultLevel. Any other level, or a NULL column value, yields BigDecimal.ZERO. Both
	 * columns are selected only outside compact mode, and loadStages calls this only there.
	 */
	public static BigDecimal coverageQuantity(Cursor cursor, CoverageType coverage) {
		BigDecimal ret = BigDecimal.ZERO;
		if (coverage == null)
			coverage = Settings.defaultLevel;
		String column = null;
		switch (coverage) {
		case FULL:
			column = "_articleStageGroupFullCoverageQuantity";
			break;
		case MINIMUM:
			column = "_articleStageGroupMinimumCoverageQuantity";
			break;
		default:
			break;
		}
		// The index lookup is repeated for the null check and the read; a SQL NULL leaves the zero
		// default in place.
		if (column != null && !cursor.isNull(cursor.getColumnIndex(column))) {
			long value = cursor.getLong(cursor.getColumnIndex(column));
			ret = new BigDecimal(value);
		}
		return ret;
	}

	/**
	 * The caller's selection must be empty or end with " AND ", because the group filter is
	 * appended straight after it; machineScopeFilter always passes text in that form. The clauses
	 * then limit rows to the user's roles, stages scheduled before a day from now, stages targeted
	 * at no user or this user, the user's expertise areas, planned start, recent completion,
	 * hidden grouped stages, search text and sequence rules, in that order.
	 */
	public final String buildSelection(String selection) {
		String conditions = new StringBuilder(selection)
				.append(groupFilter())
				.append(" AND ")
				.append(this.queryParams.user != null ? "tUserRoles.UserId = " + this.queryParams.user.id : "1 = 1")
				.append(" AND ")
				.append("(vMinScheduledStartTime.Timestamp IS NULL OR vMinScheduledStartTime.Timestamp < " + (this.currentTime + DateUtils.DAY_IN_MILLIS) + ")")
				.append(" AND ")
				.append(this.queryParams.user != null ? "(vArticleStageTargetsWrap.UserId IS NULL OR vArticleStageTargetsWrap.UserId" + " = " + this.queryParams.user.id + ")" : "1 = 1")
				.toString();
		String expertiseFilter;
		HashSet<Integer> expertiseIdsSet = this.queryParams.settings.expertiseAreas.getIds();
		// An empty or null set of expertise areas adds no restriction, and the " AND " is only
		// inserted when both parts are non-empty.
		if (expertiseIdsSet != null && expertiseIdsSet.size() != 0)
			expertiseFilter = "(tArticleStages.ExpertiseAreaId IS NULL OR tArticleStages.ExpertiseAreaId IN " + QuantityUtils.toIntList(expertiseIdsSet) + ")";
		else
			expertiseFilter = "";

		String result = (!TextUtils.isEmpty(conditions) && !TextUtils.isEmpty(expertiseFilter) ? conditions.concat(" AND ") : conditions)
				.concat(expertiseFilter)
				.concat(plannedStartFilter());
		if (this.queryParams.settings.completedVisibilityMillis != null) {
			result = Strings.newBuilderWith(result, " AND ").append(completionFilter()).toString();
		}
		// Outside compact mode, and unless settings ask to show grouped stages, the stages that
		// belong to a group are hidden in these list views; other view modes keep them.
		if (!this.queryParams.compactMode && !this.queryParams.settings.showGroupedStages) {
			switch (this.viewMode) {
			case CONTACTS:
			case ORDER_GROUPS:
			case ORDERS:
			case PRODUCTION_ORDERS:
			case ARTICLES:
			case ARTICLE_STAGES:
				result = result.concat(" AND NOT EXISTS (SELECT * FROM tArticleStageGroupsForArticleStages _gras WHERE _gras.ArticleStageId = tArticleStages._id)");
				break;
			default:
				break;
			}
		}
		String search = searchFilter();
		if (search != null) {
			result = ViewInflater.concat(result, " AND ", search);
		}
		// When the sequence is enforced, a stage passes only if its state is other than 0 or no
		// preceding linked stage of a positive-quantity article is still at state 0. Views whose
		// base topic is not ARTICLE_STAGES must also pass the group startable check or have no
		// startable value.
		if (this.queryParams.settings.isSequenceEnforced()) {
			if (this.viewMode.getBaseTopic() == EntityType.ARTICLE_STAGES) {
				return result.concat(" AND  (vArticleStageStates.StateId <> 0 OR NOT EXISTS ( SELECT 1  FROM tArticleStageLinks _li  JOIN tArticleStages _pras ON _li.PreviousArticleStageId = _pras._id JOIN tArticles _prar ON _pras.ArticleId = _prar._id JOIN vArticleStageStates _prst ON _pras._id = _prst.ArticleStageId WHERE _li.FollowingArticleStageId = tArticleStages._id AND _prst.StateId = 0 AND _prar.Quantity > 0))");
			}
			return result.concat(" AND  (vArticleStageStates.StateId <> 0 OR NOT EXISTS ( SELECT 1  FROM tArticleStageLinks _li  JOIN tArticleStages _pras ON _li.PreviousArticleStageId = _pras._id JOIN tArticles _prar ON _pras.ArticleId = _prar._id JOIN vArticleStageStates _prst ON _pras._id = _prst.ArticleStageId WHERE _li.FollowingArticleStageId = tArticleStages._id AND _prst.StateId = 0 AND _prar.Quantity > 0)) AND (vArticleStageGroupIsStartable.IsStartable IS NULL OR vArticleStageGroupIsStartable.IsStartable = 1)");
		}

		return result;
	}

	/**
	 * Links the order in the current row to the production order once. The orderIds set drops
	 * repeated rows for the same pair, and the shared orders map makes every production order that
	 * names the same order id hold the same SortableItem, which fillOrder fills only on first
	 * sight.
	 */
	public final void addOrder(Cursor cursor, ProductionOrderDetail productionOrder, SparseArray<SortableItem> orders, SparseArray<ItemMetadata> contacts) {
		int orderId = cursor.getInt(cursor.getColumnIndex("_orderId"));
		if (productionOrder.orderIds.contains(orderId))
			return;

		SortableItem order = orders.get(orderId);
		if (order == null) {
			order = new SortableItem(this.queryParams.sessionContext);
			orders.put(orderId, order);
			fillOrder(cursor, order, contacts);
		}

		productionOrder.orderIds.add(orderId);
		productionOrder.orders.add(order);
	}

	/**
	 * Runs the stage query and builds stagesById and stageItems. Each stage is filled from its
	 * first row; every row, including repeats of a stage, then adds its order and its machine.
	 * filterEnums chooses which ArticleStageFilter flags are computed into pairedStages. deepLink
	 * hides group stages that fail the sequence check. It reads machinesById and
	 * activitiesByStage, so loadMachines and loadOngoingActivities should run first.
	 */
	public final void loadStages(String selection, String sortOrder, boolean deepLink, HashSet<ArticleStageFilter> filterEnums) {
		// A null filter set becomes empty, so every filter check below is false and no filter
		// flags are added.
		if (filterEnums == null) {
			filterEnums = new HashSet<ArticleStageFilter>();
		}
		final Integer userId = currentUserId();

		// Only the item list is cleared; stagesById keeps what earlier calls put into it.
		this.stageItems.clear();

		String[] cols = new String[] {
				"tArticleStages.*",
				"tArticleStages.IsSignatureForStartRequired as XXX",
				"vArticleStageSync.IsNotSynchronized AS isNotSynchronized",
				"vArticleStageStates.StateId AS articleStageStateId",
				"vArticleStageTotalProducedQuantities.TotalProducedQuantity AS _articleStageTotalProducedQuantity",
				"vArticleStageTotalRejectedQuantities.TotalRejectedQuantity AS _articleStageTotalRejectedQuantity",
				"vArticleStageTotalProducedQuantities.NotFromGroupProducedQuantity AS _articleStageNotFromGroupProducedQuantity",
				"vArticleStageTotalRejectedQuantities.NotFromGroupRejectedQuantity AS _articleStageNotFromGroupRejectedQuantity",
				"COALESCE(tUnitDescriptions.TranslatedCodeForCompany,tUnitDescriptions.TranslatedCode,tUnits.Code) AS _unitCode",
				"tUnits._id AS _unitId",
				"tUnits.IsInteger AS _unitIsInteger",
				"tImages.StateId AS _imageStateId",
				"tImages.Path AS _imagePath",
				"tImages.ImageTimestamp AS _imageTimestamp",
				"tArticles._id AS _articleId",
				"tArticles.ArticleCode AS _articleCode",
				"aArticleModels._id AS _modelArticleId",
				"aArticleModels.ArticleCode AS _modelArticleCode",
				"aArticleModels.IsStockable AS _modelArticleIsStockable",
				"tArticles.Quantity AS _articleQuantity",
				"tArticles.RootArticleId AS _rootArticleId",
				"aProductionOrders._id AS _productionOrderId",
				"aProductionOrders.ArticleCode AS _productionOrderCode",
				"aProductionOrders.ProductionOrderPriority AS _productionOrderPriority",
				"tOrders._id AS _orderId",
				"tOrders.Code AS _orderCode",
				"tContacts._id AS _contactId",
				"tContacts.Name AS _contactName",
				"tArticleStageRequestedEvents.ArticleStageId AS closingRequestArticleStageId",
				"vArticleStageStates.CompletionTimestamp AS CompletionTimestamp",
				"vArticleStageTargetsWrap.MachineId AS _targetMachineId",
				"vArticleStageTargetsWrap.UserId AS _targetUserId",
				"vMinScheduledStartTime.Timestamp AS _minScheduledStartTime",
				"aProductionOrders.PlannedStartTimestamp AS _productionOrderPlannedStart"
		};

		// The computed _isSequenceRespected column exists only when the SEQUENCE filter is
		// requested, and it is read later under that same condition.
		if (filterEnums.contains(ArticleStageFilter.SEQUENCE)) {
			cols = (String[]) ArrayUtils.concat(cols, new String[] {
				" CASE WHEN (vArticleStageStates.StateId <> 0 OR NOT EXISTS ( SELECT 1  FROM tArticleStageLinks _li  JOIN tArticleStages _pras ON _li.PreviousArticleStageId = _pras._id JOIN tArticles _prar ON _pras.ArticleId = _prar._id JOIN vArticleStageStates _prst ON _pras._id = _prst.ArticleStageId WHERE _li.FollowingArticleStageId = tArticleStages._id AND _prst.StateId = 0 AND _prar.Quantity > 0)) THEN 1 ELSE 0 END AS _isSequenceRespected"
			});
		}

		// Compact mode selects only the order group code in addition. The full set adds
		// descriptions, group and priority data and the _articleStageAnyGroup flag, which the code
		// reads only outside compact mode.
		String[] modeCols;
		if (this.queryParams.compactMode) {
			modeCols = new String[] {
					"tOrderGroups.Code AS _orderGroupCode"
			};
		} else {
			modeCols = new String[] {
				"tArticleStageDescriptions.Description AS articleStageDescription",
				"vMachinesWrap._id AS machineId",
				"tArticleDescriptions.Description AS _articleDescription",
				"aProductionOrderModels._id AS _productionOrderModelArticleId",
				"aProductionOrderModels.ArticleCode AS _productionOrderModelArticleCode",
				"aProductionOrderDescriptions.Description AS _productionOrderDescription",
				"tArticleStageGroups._id AS _articleStageGroupId",
				"tArticleStageGroups.Code AS _articleStageGroupCode",
				"tArticleStageGroups.CommonElementId AS _articleStageGroupCommonElementLevel",
				"vArticleStageGroupTargetQuantities.FullCoverageQuantity AS _articleStageGroupFullCoverageQuantity",
				"vArticleStageGroupTargetQuantities.MinimumCoverageQuantity AS _articleStageGroupMinimumCoverageQuantity",
				"vArticleStageGroupIsStartable.IsStartable AS _articleStageGroupIsStartable",
				"vArticleStageGroupProductionOrderPriorities.Priority AS _articleStageGroupProductionOrderPriority",
				"vProductionOrderMinPlannedEndTimestamp.minPlannedEndTimestamp AS _productionOrderMinPlannedEnd",
				"CASE WHEN EXISTS (SELECT * FROM tArticleStageGroupsForArticleStages _gras WHERE _gras.ArticleStageId = tArticleStages._id) THEN 1 ELSE 0 END AS _articleStageAnyGroup"
			};
		}
		cols = (String[]) ArrayUtils.concat(cols, modeCols);

		// Compact mode queries its own endpoint without a locale. Otherwise the endpoint depends
		// on the view and the user, and the user and machine-stage endpoints also select a
		// priority column.
		Uri uri;
		if (this.queryParams.compactMode) {
			uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.GIESSE_FASI.getUri(), "distinct", "true");
		} else {
			EntityType loadDataModeForIriday = this.viewMode;
			IridayProvider.UriTarget endpoint;
			String[] priorityCols;
			if (loadDataModeForIriday == EntityType.MACHINE_DETAIL) {
				endpoint = IridayProvider.UriTarget.FASI_FOR_MACHINE_DETAILS;
				priorityCols = null;
			} else if (loadDataModeForIriday == EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL) {
				endpoint = IridayProvider.UriTarget.FASI_FOR_MACHINE_ARTICLE_STAGES;
				priorityCols = new String[] {
						"tArticleStageMachinePriorities.Priority AS _machinePriority"
				};
			} else if (this.queryParams.user != null) {
				endpoint = IridayProvider.UriTarget.FASI_FOR_USER;
				priorityCols = new String[] {
						"tArticleStageUserPriorities.Priority AS _userPriority"
				};
			} else {
				endpoint = IridayProvider.UriTarget.FASI;
				priorityCols = null;
			}
			if (priorityCols != null) {
				cols = (String[]) ArrayUtils.concat(cols, priorityCols);
			}
			uri = endpoint.getUri().buildUpon().appendQueryParameter("locale", this.locale).appendQueryParameter("distinct", "true").build();
		}
		// articles, production orders and orders are collected while reading the stages
		SparseArray<ArticleDetail> articles = new SparseArray<ArticleDetail>();
		SparseArray<ProductionOrderDetail> productionOrders = new SparseArray<ProductionOrderDetail>();
		SparseArray<SortableItem> orders = new SparseArray<SortableItem>();
		SparseArray<ItemMetadata> contacts = new SparseArray<ItemMetadata>();

		Cursor cursor = null;
		try {
			cursor = this.resolver.query(uri, cols, selection, null, sortOrder);
			ArticleStage newStage;
			// Used whenever a stage has no Color value or the value fails to parse.
			int defaultColor = ContextCompat.getColor(MyApplication.appContext, R.color.skeda_grigio);
			if (cursor != null) {
				while (cursor.moveToNext() && !this.cancellation.isCancelled()) {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					newStage = this.stagesById.get(id);
					// The block that follows runs only for the first row of a stage id; repeated
					// rows skip straight to the order and machine handling below it.
					if (newStage == null) {
						newStage = new ArticleStage(this.queryParams.sessionContext);
						this.stagesById.put(id, newStage);
						newStage.sequence = id;

						ArticleStageType stageTypeEnum = ArticleStageType.get(cursor.getInt(cursor.getColumnIndex("ArticleStageTypologyId")));
						newStage.stageType = stageTypeEnum;
						GroupInfo info;
						// A group stage gets no article detail. A non-group stage counts as
						// grouped only outside compact mode and when it belongs to some group; in
						// compact mode it is always NONE.
						if (stageTypeEnum == ArticleStageType.GROUP) {
							info = GroupInfo.GROUP;
							newStage.article = info;
						} else {
							if (this.queryParams.compactMode || cursor.getInt(cursor.getColumnIndex("_articleStageAnyGroup")) != 1) {
								info = GroupInfo.NONE;
							} else {
								info = GroupInfo.GROUPED;
							}
							newStage.article = info;
						}
						if (info != GroupInfo.GROUP) {
							int articleId = cursor.getInt(cursor.getColumnIndex("ArticleId"));
							ArticleDetail article = articles.get(articleId);
							if (article == null) {
								article = new ArticleDetail(this.queryParams.sessionContext);
								articles.put(articleId, article);
								// The article id is queued for image caching only once, when the
								// article is first seen.
								if (this.imageCache != null)  // null if caching not wanted
									this.imageCache.pendingKeys.add(articleId);
								fillArticle(cursor, article, productionOrders);
							}
							newStage.stageDetail = article;
						}

						newStage.completed = !cursor.isNull(cursor.getColumnIndex("closingRequestArticleStageId"));
						// This reads as completed OR (the sync flag is non-null AND equals 1), so
						// either a closing request or a pending sync marks the stage as not
						// initialized.
						if (newStage.completed || !cursor.isNull(cursor.getColumnIndex("isNotSynchronized"))
								&& cursor.getInt(cursor.getColumnIndex("isNotSynchronized")) == 1) {
							newStage.initialized = false;
						}
						newStage.stageNumber = cursor.getInt(cursor.getColumnIndex("StageId"));
						newStage.articleName = cursor.getString(cursor.getColumnIndex("StageCode"));
						if (this.queryParams.compactMode)
							newStage.stageName = "";
						else
							newStage.stageName = cursor.getString(cursor.getColumnIndex("articleStageDescription"));
						String color = cursor.getString(cursor.getColumnIndex("Color"));
						int currentColor = defaultColor;
						if (color != null) {
							// Color.parseColor throws on text it cannot parse; the exception is
							// logged and the default color is kept rather than failing the whole
							// load.
							try {
								currentColor = Color.parseColor(color);
							} catch (Exception e) {
								ErrorLogger.logException(e);
							}
						}
						newStage.durationMinutes = currentColor;
						newStage.machineId = cursor.getInt(cursor.getColumnIndex("RoleId"));

						newStage.started = cursor.getInt(cursor.getColumnIndex("MultiplyPerQuantity")) == 1;
						newStage.checked = cursor.getInt(cursor.getColumnIndex("DisableActualActivityCustomId")) == 1;
						// UsersNr and MachinesNr stay unset when NULL; the start-state and machine
						// logic then applies no cap for that count.
						if (!cursor.isNull(cursor.getColumnIndex("UsersNr"))) {
							newStage.startHour = cursor.getInt(cursor.getColumnIndex("UsersNr"));
						}
						if (!cursor.isNull(cursor.getColumnIndex("MachinesNr"))) {
							newStage.endHour = cursor.getInt(cursor.getColumnIndex("MachinesNr"));
						}
						newStage.urgent = cursor.getInt(cursor.getColumnIndex("IsExternal")) == 1;
						newStage.hidden = cursor.getInt(cursor.getColumnIndex("IsRework")) == 1;
						newStage.position = cursor.getInt(cursor.getColumnIndex("VisualOrder"));
						newStage.selected = cursor.getInt(cursor.getColumnIndex("IsForClosing")) == 1;
						newStage.visible = cursor.getInt(cursor.getColumnIndex("IsIndirect")) == 1;
						if (!cursor.isNull(cursor.getColumnIndex("IsWithDeferredQuantity"))) {
							newStage.ready = cursor.getInt(cursor.getColumnIndex("IsWithDeferredQuantity")) == 1;
						}

						if (!cursor.isNull(cursor.getColumnIndex("ExpertiseAreaId"))) {
							newStage.plannedQty = cursor.getInt(cursor.getColumnIndex("ExpertiseAreaId"));
						}
						newStage.grouped = cursor.getInt(cursor.getColumnIndex("IsSignatureForStartRequired")) == 1;
						newStage.deleted = cursor.getInt(cursor.getColumnIndex("IsSignatureForCompletionRequired")) == 1;
						// The stageDetail checks are only reached after isGroup() returns false.
						// compareTo makes a quantity of 1.00 count as one, so a started stage on
						// an integer unit with quantity exactly one is marked supervised.
						newStage.supervised = !newStage.isGroup() && newStage.started && (newStage.stageDetail.unit.isInteger && newStage.stageDetail.quantity.compareTo(BigDecimal.ONE) == 0);

						if (newStage.started) {
							// With this setting, the not-from-group produced and rejected values
							// are both added onto totalQty. For example, 5 produced and 2 rejected
							// add the converted 5 and then the converted 2.
							if (this.queryParams.settings.addNotFromGroupQuantities) {
								if (!cursor.isNull(cursor.getColumnIndex("_articleStageNotFromGroupProducedQuantity"))) {
									long value = cursor.getLong(cursor.getColumnIndex("_articleStageNotFromGroupProducedQuantity"));
									newStage.totalQty = newStage.totalQty.add(QuantityUtils.toDecimal(value));
								}
								if (!cursor.isNull(cursor.getColumnIndex("_articleStageNotFromGroupRejectedQuantity"))) {
									long value = cursor.getLong(cursor.getColumnIndex("_articleStageNotFromGroupRejectedQuantity"));
									newStage.totalQty = newStage.totalQty.add(QuantityUtils.toDecimal(value));
								}
							}
							if (!cursor.isNull(cursor.getColumnIndex("_articleStageTotalProducedQuantity"))) {
								long value = cursor.getLong(cursor.getColumnIndex("_articleStageTotalProducedQuantity"));
								newStage.producedQty = QuantityUtils.toDecimal(value);
							}
							if (!cursor.isNull(cursor.getColumnIndex("_articleStageTotalRejectedQuantity"))) {
								long value = cursor.getLong(cursor.getColumnIndex("_articleStageTotalRejectedQuantity"));
								newStage.scrapQty = QuantityUtils.toDecimal(value);
							}
						}

						// True for a started stage that is a group, or that has positive quantity
						// and either always multiplies per quantity or is not a single integer
						// unit. For example, an integer unit with quantity 1 and the setting off
						// gives false, while quantity 3 gives true.
						newStage.notStartable = newStage.started && (newStage.isGroup()
								|| newStage.stageDetail.quantity.compareTo(BigDecimal.ZERO) > 0
								&& (this.queryParams.settings.alwaysMultiplyPerQuantity
								|| !(newStage.stageDetail.unit.isInteger && newStage.stageDetail.quantity.compareTo(BigDecimal.ONE) == 0)));

						newStage.phase = cursor.getInt(cursor.getColumnIndex("articleStageStateId"));

						// The reopen window is measured with a fresh TimeSync.getTime(), not
						// currentTime. For example, completion 1,000, window 500 and a time of
						// 1,600 give 1,500 < 1,600, so the stage can no longer be reopened.
						if (newStage.phase == 4 && this.queryParams.settings.reopenableMillis != null) {
							long completionTimestamp = cursor.getLong(cursor.getColumnIndex("CompletionTimestamp"));
							newStage.notReopenable = (completionTimestamp + this.queryParams.settings.reopenableMillis) < TimeSync.getTime();
						} else {
							newStage.notReopenable = false;
						}

						// Stages with no open activity keep their own default collections; locked
						// and multiMachine below then depend only on what the stage already held.
						ItemCollections collections = this.activitiesByStage.get(id);
						if (collections != null) {
							newStage.supervisingUserIds = collections.selectedIds;
							newStage.userIds = collections.expandedIds;
							newStage.workers = collections.hiddenIds;
							newStage.supervisors = collections.dirtyIds;
							newStage.stagesByMachine = collections.bindingsById;
							newStage.stagesByUser = collections.viewsById;
							if (userId != null) {
								newStage.lotIds = (HashSet) collections.listenersById.get(userId.intValue());
							}
							newStage.notes = collections.pendingItems;
							newStage.history = collections.rowItems;
							newStage.alerts = collections.cachedItems;
							newStage.waitingUsers = collections.removedItems;
							newStage.machineOptions = collections.addedItems;
						}

						newStage.locked = userId != null && newStage.supervisingUserIds.contains(userId);
						newStage.multiMachine = userId != null && newStage.userIds.contains(userId);

						// For stages with IsIndirect set, states 0 and 3 always become 2; state 1
						// becomes 2 only when the current user is not among the supervising users.
						if (newStage.visible) {
							if (newStage.phase == 1 && !newStage.locked || newStage.phase == 3 || newStage.phase == 0) {
								newStage.phase = 2;
							}
						}

						// A non-null MachineScopeId makes the stage need a machine, and the scope
						// id itself is kept in remainingQty.
						if (cursor.isNull(cursor.getColumnIndex("MachineScopeId"))) {
							newStage.joinable = false;
						} else {
							newStage.joinable = true;
							newStage.remainingQty = cursor.getInt(cursor.getColumnIndex("MachineScopeId"));
						}

						// _userPriority is selected only for the user endpoint, so its index is
						// checked for -1 first.
						int userPriorityIndex = cursor.getColumnIndex("_userPriority");
						if (userPriorityIndex != -1 && !cursor.isNull(userPriorityIndex)) {
							newStage.expectedHours = cursor.getDouble(userPriorityIndex);
						}
						if (this.machineId != null) {
							if (!cursor.isNull(cursor.getColumnIndex("_machinePriority"))) {
								newStage.weight = cursor.getDouble(cursor.getColumnIndex("_machinePriority"));
							}
						}
						// For state 1 the start state is chosen in order. A stage locked by this
						// user is ongoing: not grouped when the user is among the expanded user
						// ids, and on a machine when it is joinable. Otherwise, a full user cap
						// gives join-only or max users; for example, UsersNr 2 with two
						// supervising users is full. Otherwise, a joinable stage whose MachinesNr
						// cap is met by the machines in use becomes JOINABLE_ON_IN_USE_MACHINE,
						// and anything left is JOINABLE.
						if (newStage.phase == 1) {
							if (newStage.locked) {
								newStage.stageState = newStage.multiMachine ?
										(newStage.joinable ? StartStatus.ONGOING_ON_MACHINE_NOT_GROUPED : StartStatus.ONGOING_NO_MACHINE_NEEDED_NOT_GROUPED) :
											(newStage.joinable ? StartStatus.ONGOING_ON_MACHINE_GROUPED : StartStatus.ONGOING_NO_MACHINE_NEEDED_GROUPED);
							} else if (newStage.startHour != null && newStage.supervisingUserIds.size() >= newStage.startHour) {
								newStage.stageState = newStage.joinable ? StartStatus.JOINABLE_ONLY_NOT_SUPERVISED : StartStatus.NOT_STARTABLE_MAX_USERS_NR;
							} else {
								if (newStage.joinable && newStage.endHour != null && newStage.workers.size() >= newStage.endHour) {
									newStage.stageState = StartStatus.JOINABLE_ON_IN_USE_MACHINE;
								} else {
									newStage.stageState = StartStatus.JOINABLE;
								}
							}
						}

						// filters

						if (!cursor.isNull(cursor.getColumnIndex("LimitQuantity"))) {
							newStage.unitPrice = QuantityUtils.toDecimal(
									cursor.getLong(cursor.getColumnIndex("LimitQuantity")));
						}
						ArticleStageFilter f;
						// Decides whether the stage is listed. A group is listed unless it is a
						// deep link and fails the startable check. A grouped stage is left out of
						// group-only views and, unless grouped stages are shown, of the stage
						// views. A NONE stage is always listed.
						switch (newStage.article) {
							case GROUP: {
								boolean startable = !this.queryParams.settings.isSequenceEnforced()
										|| cursor.getInt(cursor.getColumnIndex("_articleStageGroupIsStartable")) == 1;
								if (!deepLink || startable) {
									// Group header data is only read outside compact mode, where
									// the group columns are selected.
									newStage.groupInfo = new WorkRequestBuilder('\0', 16);
									if (!this.queryParams.compactMode) {
										newStage.groupInfo.code = cursor.getString(cursor.getColumnIndex("_articleStageGroupCode"));
										newStage.groupInfo.quantity = coverageQuantity(cursor, this.queryParams.settings.coverageType);
										if (!cursor.isNull(cursor.getColumnIndex("_articleStageGroupProductionOrderPriority")))
											newStage.groupInfo.priority = cursor.getDouble(cursor.getColumnIndex("_articleStageGroupProductionOrderPriority"));
									}
									this.stageItems.add(new SessionItem(GroupKind.GROUP, newStage));
								}

								// A group that fails the sequence check is flagged only when it
								// was not a deep link; under a deep link it was simply left out of
								// the list above.
								f = ArticleStageFilter.SEQUENCE;
								if (filterEnums.contains(f) && !deepLink && !startable)
									newStage.pairedStages.add(f);
								break;
							}
							case GROUPED: {
								boolean groupedStandaloneView = this.viewMode == EntityType.ARTICLE_STAGE_GROUP
										|| ((this.viewMode == EntityType.ARTICLE_STAGES
												|| this.viewMode == EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL)
												&& !this.queryParams.settings.showGroupedStages);
								if (!groupedStandaloneView) {
									this.stageItems.add(new SessionItem(GroupKind.GROUPED, newStage));
								}
								break;
							}
							case NONE:
								this.stageItems.add(new SessionItem(GroupKind.NORMAL, newStage));
								break;
							default:
								break;
						}

						f = ArticleStageFilter.USER_ROLES;
						// The stage is flagged when there is no user, or when the value read from
						// RoleId into machineId is not among the user's role ids.
						if (filterEnums.contains(f) && (this.queryParams.user == null || !this.queryParams.user.roleIds.contains(newStage.machineId))) {
							newStage.pairedStages.add(f);
						}

						f = ArticleStageFilter.SEQUENCE;
						// Only NONE stages are checked here, because groups were checked through
						// the startable column above.
						if (filterEnums.contains(f) && newStage.article == GroupInfo.NONE) {
							if (cursor.getInt(cursor.getColumnIndex("_isSequenceRespected")) == 0) {
								newStage.pairedStages.add(f);
							}
						}

						f = ArticleStageFilter.PRODUCTION_ORDER_PLANNED_START_DATE;
						// This mirrors plannedStartFilter. A missing planned start is flagged only
						// when one is required. Otherwise the stage is flagged while the planned
						// start minus the day window is still after currentTime. For example, with
						// a window of 2 days and a start at now plus 3 days, the result is now
						// plus 1 day, which is later than now, so the stage is flagged.
						if (filterEnums.contains(f) && (this.queryParams.settings.plannedStartDays > -1 || this.queryParams.settings.requirePlannedStart)) {
							if (cursor.isNull(cursor.getColumnIndex("_productionOrderPlannedStart"))) {
								if (this.queryParams.settings.requirePlannedStart)
									newStage.pairedStages.add(f);
							} else if (this.queryParams.settings.plannedStartDays > -1) {
								long delta = this.queryParams.settings.plannedStartDays * DateUtils.DAY_IN_MILLIS;
								if (delta < 0) {
									delta = 0;
								}
								long plannedStart = cursor.getLong(cursor.getColumnIndex("_productionOrderPlannedStart")) - delta;
								if (plannedStart > this.currentTime)
									newStage.pairedStages.add(f);
							}
						}

						// Stages that have a scheduled start at or after now plus one day are marked.
						f = ArticleStageFilter.SCHEDULATION;
						if (filterEnums.contains(f) && !cursor.isNull(cursor.getColumnIndex("_minScheduledStartTime"))
								&& cursor.getLong(cursor.getColumnIndex("_minScheduledStartTime")) >= this.currentTime + DateUtils.DAY_IN_MILLIS) {
							newStage.pairedStages.add(f);
						}

						f = ArticleStageFilter.NOT_REOPENABLE;
						if (filterEnums.contains(f) && newStage.notReopenable) {
							newStage.pairedStages.add(f);
						}

						f = ArticleStageFilter.USER_EXPERTISE_AREA_INCOMPATIBLE_WITH_STAGE;
						if (filterEnums.contains(f) && newStage.plannedQty != null) {
							HashSet<Integer> expertiseIdsSet = this.queryParams.settings.expertiseAreas.getIds();
							if (expertiseIdsSet != null && !expertiseIdsSet.contains(newStage.plannedQty)) {
								newStage.pairedStages.add(f);
							}
						}

						// target filters are removed below when the targets match
						f = ArticleStageFilter.TARGET;
						if (filterEnums.contains(f)) {
							newStage.pairedStages.add(f);
						}
						f = ArticleStageFilter.TARGET_MACHINE;
						if (filterEnums.contains(f)) {
							newStage.pairedStages.add(f);
						}
						f = ArticleStageFilter.TARGET_USER;
						if (filterEnums.contains(f)) {
							newStage.pairedStages.add(f);
						}
						// Both pairing flags start set and are cleared by the first row whose
						// machine status is not the matching pairing status.
						if (filterEnums.contains(ArticleStageFilter.USER_MACHINE_PAIRING)) {
							newStage.pairedStages.add(ArticleStageFilter.USER_PAIRED_TO_OTHER_MACHINE);
							newStage.pairedStages.add(ArticleStageFilter.SELECTED_MACHINE_PAIRED_TO_OTHER_USER);
						}
					}

					// This runs for every row, so a stage joined to several orders collects all of
					// them under its production order.
					if (!newStage.isGroup())
						addOrder(cursor, newStage.stageDetail.productionOrder, orders, contacts);

					int machineIndex = cursor.getColumnIndex("machineId");
					// machineId is only selected outside compact mode; a missing column or a NULL
					// value means this row has no machine.
					Integer machine = machineIndex == -1 || cursor.isNull(machineIndex) ? null : cursor.getInt(machineIndex);
					Integer targetMachine = cursor.isNull(cursor.getColumnIndex("_targetMachineId")) ? null : cursor.getInt(cursor.getColumnIndex("_targetMachineId"));
					boolean machineMatching = targetMachine == null || targetMachine.equals(machine);
					Integer targetUser = cursor.isNull(cursor.getColumnIndex("_targetUserId")) ? null : cursor.getInt(cursor.getColumnIndex("_targetUserId"));
					// A missing user or a missing target counts as a match, so target checks only
					// restrict when both sides are known.
					boolean userMatching = userId == null || targetUser == null || userId.equals(targetUser);
					// the stage targets this user and, when it needs a machine, a matching machine
					boolean userMachineMatching = targetUser != null && userMatching
							&& (!newStage.joinable || targetMachine != null && machineMatching);

					ArticleStageFilter f = ArticleStageFilter.TARGET_MACHINE;
					if (filterEnums.contains(f) && machineMatching) {
						newStage.pairedStages.remove(f);
					}
					f = ArticleStageFilter.TARGET_USER;
					if (filterEnums.contains(f) && userMatching) {
						newStage.pairedStages.remove(f);
					}
					f = ArticleStageFilter.TARGET;
					if (filterEnums.contains(f) && userMatching && machineMatching) {
						newStage.pairedStages.remove(f);
					}
					// Each machine is evaluated once per stage through usedMachines. Machines
					// rejected for pairing are not recorded there, so a later row can evaluate
					// them again. The member count adds the stage's supervised machine set to its
					// unsupervised-activity map.
					if (machine != null && !newStage.usedMachines.contains(machine)) {
						BlockingInfo status = this.machinesById.get(machine);
						int members = newStage.supervisors.size() + newStage.stagesByUser.size();
						MachineStatus2 machineStatus;
						// The branches run in order and the first one that matches wins: machine
						// used by this user, pairing mismatch, unavailable, idle, unsupervised run
						// of this stage, supervised run of this stage by another user,
						// non-exclusive busy, and finally exclusive busy.
						if (newStage.lotIds != null && newStage.lotIds.contains(machine)) { // used by logged operator
							machineStatus = MachineStatus2.IN_USE_BY_LOGGED_USER;
						} else if (!userMachineMatching && status.pairingStatus != KeyMatchStatus.IS_VALID) { // not matching user/machine pairings
							if (status.pairingStatus == KeyMatchStatus.HAS_OTHER_USER_MATCH) {
								machineStatus = MachineStatus2.PAIRED_TO_OTHER_USER;
							} else {
								machineStatus = MachineStatus2.PAIRED_TO_OTHER_MACHINE;
							}
						} else if (status.unavailability != null) {
							machineStatus = MachineStatus2.UNAVAILABLE;
						} else if (status.supervisedStageIds.isEmpty() && status.unsupervisedStageIds.isEmpty()) {
							// machine is available
							if (newStage.endHour != null && members >= newStage.endHour) {
								machineStatus = MachineStatus2.FREE_FULL_MACHINES;
							} else {
								// Each status under which the stage can still use the machine sets
								// inUseByOther; non-manual machines also set confirmed, which the
								// final pass needs for join-only stages.
								newStage.inUseByOther = true;
								if (status.isManual) {
									machineStatus = MachineStatus2.FREE;
								} else {
									machineStatus = MachineStatus2.FREE_SUPERVISION_NOT_NEEDED;
									newStage.confirmed = true;
								}
							}
						} else if (status.unsupervisedStageIds.contains(newStage.sequence)) {
							if (status.unsupervisedUngroupedStageIds.contains(newStage.sequence)) {
								machineStatus = MachineStatus2.IN_USE_NOT_SUPERVISED_NOT_GROUPED;
								newStage.inUseByOther = true;
							} else {
								machineStatus = MachineStatus2.IN_USE_NOT_SUPERVISED_GROUPED;
							}
						} else if (status.supervisedStageIds.contains(id)) { // stage in use by another user
							if (status.supervisedUngroupedStageIds.contains(id)) {
								machineStatus = MachineStatus2.IN_USE_BY_ANOTHER_USER_NOT_GROUPED;
								newStage.inUseByOther = true;
							} else {
								machineStatus = MachineStatus2.IN_USE_BY_ANOTHER_USER_GROUPED;
							}
						} else if (!status.isExclusive) {
							// machine is not exclusive
							if (newStage.endHour != null && members >= newStage.endHour) {
								machineStatus = MachineStatus2.BUSY_FULL_MACHINES;
							} else {
								newStage.inUseByOther = true;
								if (status.isManual) {
									machineStatus = MachineStatus2.BUSY_NOT_EXCLUSIVE;
								} else {
									machineStatus = MachineStatus2.BUSY_NOT_EXCLUSIVE_SUPERVISION_NOT_NEEDED;
									newStage.confirmed = true;
								}
							}
						} else {
							machineStatus = MachineStatus2.BUSY_EXCLUSIVE;
						}
						// Machines paired to another user or machine are kept as entries only in
						// single-machine mode. An existing entry takes the newer status unless the
						// new one is a pairing status. Only non-manual machines go into subStages.
						if (this.machineId != null
								|| machineStatus != MachineStatus2.PAIRED_TO_OTHER_MACHINE
								&& machineStatus != MachineStatus2.PAIRED_TO_OTHER_USER) {
							ArticleStageEntry eMacchina = (ArticleStageEntry) newStage.machineEntriesById.get(machine.intValue());
							if (eMacchina == null) {
								eMacchina = new ArticleStageEntry(machine, machineStatus);
								newStage.machineEntriesById.put(machine, eMacchina);
								newStage.machineStates.add(eMacchina);
								if (!status.isManual)
									newStage.subStages.add(eMacchina);
							} else if (machineStatus != MachineStatus2.PAIRED_TO_OTHER_MACHINE
									&& machineStatus != MachineStatus2.PAIRED_TO_OTHER_USER) {
								eMacchina.status = machineStatus;
							}
							if (filterEnums.contains(ArticleStageFilter.USER_MACHINE_PAIRING)) {
								if (machineStatus != MachineStatus2.PAIRED_TO_OTHER_MACHINE) {
									newStage.pairedStages.remove(ArticleStageFilter.USER_PAIRED_TO_OTHER_MACHINE);
								}
								if (machineStatus != MachineStatus2.PAIRED_TO_OTHER_USER) {
									newStage.pairedStages.remove(ArticleStageFilter.SELECTED_MACHINE_PAIRED_TO_OTHER_USER);
								}
							}
							if (machineStatus != MachineStatus2.PAIRED_TO_OTHER_MACHINE
									&& machineStatus != MachineStatus2.PAIRED_TO_OTHER_USER)
								newStage.usedMachines.add(machine);
						}
						// In single-machine mode the start state is settled here for each row. A
						// state-1 stage that is neither locked nor usable on a machine becomes not
						// startable. A join-only stage turns into max users on a manual machine,
						// or into unavailable when the machine is busy or full.
						if (this.machineId != null) {
							if (newStage.phase == 1
									&& !newStage.locked
									&& !newStage.inUseByOther) {
								newStage.stageState = StartStatus.NOT_STARTABLE_MACHINES_UNAVAILABLE;
							}
							if (newStage.stageState == StartStatus.JOINABLE_ONLY_NOT_SUPERVISED) {
								if (status.isManual) {
									newStage.stageState = StartStatus.NOT_STARTABLE_MAX_USERS_NR;
								} else {
									switch (machineStatus) {
									case IN_USE_BY_ANOTHER_USER_NOT_GROUPED:
									case IN_USE_BY_ANOTHER_USER_GROUPED:
									case IN_USE_NOT_SUPERVISED_NOT_GROUPED:
									case IN_USE_NOT_SUPERVISED_GROUPED:
									case FREE_FULL_MACHINES:
									case BUSY_FULL_MACHINES:
									case BUSY_EXCLUSIVE:
									case BUSY_NOT_EXCLUSIVE: {
										newStage.stageState = StartStatus.NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE;
										break;
									}
									default: {
									}
									}
								}
							}
							newStage.setOrderByMachine(this.machineId);
						}
					}
				}
			}
		} finally {
			// The cursor is closed even when reading throws or is cancelled.
			if (cursor != null)
				cursor.close();
		}
		if (!this.cancellation.isCancelled()) {
			// Without a machine filter, start states are settled once all rows have been read. A
			// joinable stage with no non-manual machine entry becomes max users, and one where no
			// machine was confirmed becomes unavailable. Priorities are then updated for every
			// stage.
			if (this.machineId == null) {
				for (int i = 0; i < this.stagesById.size(); i++) {
					ArticleStage stage = this.stagesById.valueAt(i);
					if (this.cancellation.isCancelled()) {
						break;
					}
					if (stage.joinable) {
						if (stage.phase == 1
								&& !stage.locked
								&& !stage.inUseByOther) {
							stage.stageState = StartStatus.NOT_STARTABLE_MACHINES_UNAVAILABLE;
						}
						if (stage.stageState == StartStatus.JOINABLE_ONLY_NOT_SUPERVISED) {
							if (stage.subStages.size() == 0) {
								stage.stageState = StartStatus.NOT_STARTABLE_MAX_USERS_NR;
							} else if (!stage.confirmed) {
								stage.stageState = StartStatus.NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE;
							}
						}
					}
					stage.updatePriority();
				}
			}

			if (!this.cancellation.isCancelled()) {
				// Orders are sorted per production order only after every row has added its
				// orders; this relies on SortableItem being Comparable.
				for (int i = 0; i < productionOrders.size() && !this.cancellation.isCancelled(); i++) {
					ProductionOrderDetail order = productionOrders.valueAt(i);
					Collections.sort(order.orders);
				}
			}
		}
	}

	/**
	 * Read machines
	 */
	public final void loadMachines() {
		// Machine entries are rebuilt from scratch, and loadOngoingActivities then adds to the
		// entries created here.
		this.machinesById.clear();
		String[] cols = new String[] {
			"vMachinesWrap._id AS _machineId",
			"vMachinesWrap.Code AS _machineCode",
			"vMachinesWrap.ExpertiseAreaId AS _MachineExpertiseAreaId",
			"tMachineDescriptions.Description AS _description",
			"tMachineTypes.IsAutomatic AS _isAutomatic",
			"tMachineTypes.IsExclusive AS _isExclusive"
		};

		// A set machineId limits both this query and the pairing query below to that machine.
		String selection = this.machineId == null ? null : "vMachinesWrap._id = " + this.machineId;
		String sortOrder = "vMachinesWrap._id";
		Uri uri = IridayProvider.UriTarget.MACCHINE.getUri().buildUpon().appendQueryParameter("locale", this.locale).appendQueryParameter("distinct", "true").build();
		Cursor cursor = null;
		try {
			cursor = this.resolver.query(uri, cols, selection, null, sortOrder);
			if (cursor != null) {
				while (cursor.moveToNext() && !this.cancellation.isCancelled()) {
					int id = cursor.getInt(cursor.getColumnIndex("_machineId"));
					BlockingInfo m = this.machinesById.get(id);
					if (m == null) {
						m = new BlockingInfo();
						m.id = id;
						m.code = cursor.getString(cursor.getColumnIndex("_machineCode"));
						if (!cursor.isNull(cursor.getColumnIndex("_MachineExpertiseAreaId"))) {
							m.expertiseAreaId = cursor.getInt(cursor.getColumnIndex("_MachineExpertiseAreaId"));
						}
						m.isExclusive = cursor.getInt(cursor.getColumnIndex("_isExclusive")) == 1;
						m.description = cursor.getString(cursor.getColumnIndex("_description"));
						// An empty or missing description falls back to the machine code.
						if (TextUtils.isEmpty(m.description))
							m.description = m.code;
						// Machines whose type is not automatic are treated as manual, which later
						// decides FREE versus supervision-not-needed statuses and whether a
						// machine goes into subStages.
						m.isManual = cursor.getInt(cursor.getColumnIndex("_isAutomatic")) == 0;
						this.machinesById.put(id, m);
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		// Pairings are only loaded for a known user. Only rows with IsValid = 0 are selected, so
		// just the machines with a pairing mismatch get a pairing status here.
		if (currentUserId() != null) {
			// now load user-machine pairings data
			selection = Strings.withValue("UserId = ", currentUserId());
			if (machineId != null)
				selection = Strings.newBuilderWith(selection, " AND MachineId = ").append(machineId).toString();
			// select unmatched pairings (key and machine)
			selection = selection.concat(" AND IsValid = 0");
			try {
				cursor = this.resolver.query(IridayProvider.UriTarget.USER_MACHINE_PAIRINGS.getUri(), null, selection, null, null);
				if (cursor != null) {
					while (cursor.moveToNext() && !this.cancellation.isCancelled()) {
						int idMacchina = cursor.getInt(cursor.getColumnIndex("MachineId"));
						int hum = cursor.getInt(cursor.getColumnIndex("HasOtherUserMatch"));
						// A value of 1 means another user matches this machine; any other value is
						// recorded as a machine-type mismatch. Each machine id is looked up in
						// machinesById, so it must have been loaded above.
						if (hum == 1)
							this.machinesById.get(idMacchina).pairingStatus = KeyMatchStatus.HAS_OTHER_USER_MATCH;
						else
							this.machinesById.get(idMacchina).pairingStatus = KeyMatchStatus.HAS_OTHER_MACHINE_TYPE_MATCH;
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
	}

	/**
	 * Read ongoing activities
	 */
	public final void loadOngoingActivities(String machineScopeSelection) {
		// Rebuilds activitiesByStage from the open activities, where EndTimestamp is NULL,
		// optionally narrowed by the caller's selection. It also records in the machine entries
		// which users and stages run on each machine, so loadMachines must have filled
		// machinesById first. Per-user lists of the current user's own activities and joinable
		// activities go into each stage's collections.
		Integer userId = currentUserId();
		this.activitiesByStage.clear();
		String selection = machineScopeSelection != null ? "EndTimestamp IS NULL AND ".concat(machineScopeSelection) : "EndTimestamp IS NULL";
		String sortOrder = "EndTimestamp";
		String[] cols = new String[] {
			"tActualActivities._id AS _actualActivityId",
			"tActualActivities.GroupArticleStageActualActivitySyncKey",
			"tActualActivities.StartUserId AS _actualActivityStartUserId",
			"tActualActivities.ArticleStageId",
			"tActualActivities.SyncKey AS _actualActivitySyncKey",
			"tActualActivities.IsSupervised",
			"tActualActivities.IsDummyUser",
			"tActualActivities.StartTimestamp",
			"tActualActivities.MachineId",
			"tArticleStages._id AS _articleStageId",
			"tArticleStages.ArticleStageTypologyId",
			"tArticleStages.ExpertiseAreaId AS _articleStageExpertiseAreaId",
			"vArticleStageTargetsWrap.UserId AS _targetUserId",
			"vArticleStageTargetsWrap.MachineId AS _targetMachineId"
		};
		SparseArray<IndexedEntry> ongoingActivities = new SparseArray<IndexedEntry>();
		HashSet<Integer> groupedIds = new HashSet<Integer>();
		Cursor cursor = null;
		try {
			cursor = this.resolver.query(IridayProvider.UriTarget.ONGOING_ACTIVITIES.getUri(), cols, selection, null, sortOrder);
			if (cursor != null) {
				while (cursor.moveToNext() && !this.cancellation.isCancelled()) {
					int actualActivityId = cursor.getInt(cursor.getColumnIndex("_actualActivityId"));
					String groupSyncKey = cursor.getString(cursor.getColumnIndex("GroupArticleStageActualActivitySyncKey"));
					ArticleStageType stageType = ArticleStageType.get(cursor.getInt(cursor.getColumnIndex("ArticleStageTypologyId")));
					// This is false for an activity that runs as part of a group activity on a
					// non-group stage. Such activities still count as users and machines in use,
					// but are left out of the ungrouped sets and the per-user lists.
					boolean viewedItemAttributes = true;
					if (groupSyncKey != null && stageType != ArticleStageType.GROUP)
						viewedItemAttributes = false;
					else
						viewedItemAttributes = true;
					// An activity can appear on several rows. The first row fills it and updates
					// the shared sets, and later rows only look up its stage collections for the
					// list step below.
					IndexedEntry activity = ongoingActivities.get(actualActivityId);
					ItemCollections collections;
					if (activity != null) {
						collections = this.activitiesByStage.get(activity.actualActivity.articleStageId);
					} else {
						activity = new IndexedEntry();
						ongoingActivities.put(actualActivityId, activity);
						int articleStageId = cursor.getInt(cursor.getColumnIndex("ArticleStageId"));
						String activitySyncKey = cursor.getString(cursor.getColumnIndex("_actualActivitySyncKey"));
						activity.actualActivity = new ActualActivityItem(activitySyncKey, articleStageId, (stageType == ArticleStageType.GROUP));
						collections = this.activitiesByStage.get(articleStageId);
						if (collections == null) {
							collections = new ItemCollections();
							this.activitiesByStage.put(articleStageId, collections);
						}
						activity.startUserId = cursor.getInt(cursor.getColumnIndex("_actualActivityStartUserId"));
						activity.isSupervised = cursor.getInt(cursor.getColumnIndex("IsSupervised")) == 1;
						activity.isDummyUser = cursor.getInt(cursor.getColumnIndex("IsDummyUser")) == 1;
						activity.startTimestamp = cursor.getLong(cursor.getColumnIndex("StartTimestamp"));

						if (!cursor.isNull(cursor.getColumnIndex("_articleStageExpertiseAreaId"))) {
							activity.expertiseAreaId = cursor.getInt(cursor.getColumnIndex("_articleStageExpertiseAreaId"));
						}

						// Only supervised activities of real users count as supervising users.
						if (activity.isSupervised && !activity.isDummyUser) {
							collections.selectedIds.add(activity.startUserId);
							if (viewedItemAttributes)
								collections.expandedIds.add(activity.startUserId);
						}
						activity.machineId = null;

						if (!cursor.isNull(cursor.getColumnIndex("MachineId"))) {
							activity.machineId = cursor.getInt(cursor.getColumnIndex("MachineId"));
							collections.hiddenIds.add(activity.machineId);
							if (viewedItemAttributes)
								collections.collapsedIds.add(activity.machineId);

							if (activity.isSupervised) {
								// With a machine filter, only activities on that machine update
								// the machine entries, while the stage collections are updated for
								// every machine.
								if (this.machineId == null || this.machineId.intValue() == activity.machineId.intValue()) {
									this.machinesById.get(activity.machineId).userIds.add(activity.startUserId);
									this.machinesById.get(activity.machineId).supervisedStageIds.add(articleStageId);
									if (viewedItemAttributes)
										this.machinesById.get(activity.machineId).supervisedUngroupedStageIds.add(articleStageId);
								}
								collections.dirtyIds.add(activity.machineId);
							} else {
								if (this.machineId == null || this.machineId.intValue() == activity.machineId.intValue()) {
									this.machinesById.get(activity.machineId).unsupervisedStageIds.add(articleStageId);
									if (viewedItemAttributes) {
										this.machinesById.get(activity.machineId).unsupervisedUngroupedStageIds.add(articleStageId);
									}
								}
								if (viewedItemAttributes)
									collections.viewsById.put(activity.machineId, activity.actualActivity);
							}
						}

						// Per-stage maps from user to machines and from machine to users are kept
						// for supervised, real-user activities on a machine. loadStages reads the
						// current user's machine set as lotIds.
						if (activity.machineId != null) {
							if (activity.isSupervised && !activity.isDummyUser) {
								HashSet<Integer> lotIds = (HashSet<Integer>) collections.listenersById.get(activity.startUserId.intValue());
								if (lotIds == null) {
									lotIds = new HashSet<Integer>();
									collections.listenersById.put(activity.startUserId, lotIds);
								}
								lotIds.add(activity.machineId);
								HashSet<Integer> members = (HashSet<Integer>) collections.bindingsById.get(activity.machineId.intValue());
								if (members == null) {
									members = new HashSet<Integer>();
									collections.bindingsById.put(activity.machineId, members);
								}
								members.add(activity.startUserId);
							}
						}
					}
					if (viewedItemAttributes) {
						// groupedIds makes each activity join the per-user lists at most once,
						// even when its rows repeat.
						if (!groupedIds.contains(actualActivityId)) {
							if (this.machineId == null || this.machineId.equals(activity.machineId)) {
								if (activity.isSupervised) {
									// The current user's own supervised activities go to
									// pendingItems and removedItems, and also to rowItems when
									// they run on a non-manual machine.
									if (userId != null && activity.isSupervised && !activity.isDummyUser &&
											userId.intValue() == activity.startUserId.intValue()) {
										collections.pendingItems.add(activity);
										collections.removedItems.add(activity);
										if (activity.machineId != null && !this.machinesById.get(activity.machineId).isManual)
											collections.rowItems.add(activity);
										groupedIds.add(actualActivityId);
									}
								} else {
									// An unsupervised activity can be joined when its targets
									// match the user and machine and the match is exact or the
									// machine pairing is valid. If expertise areas are set, the
									// stage's area and the machine's area must be absent or among
									// them.
									if (userId != null) {
										Integer targetUser = cursor.isNull(cursor.getColumnIndex("_targetUserId")) ?
												null : cursor.getInt(cursor.getColumnIndex("_targetUserId"));
										boolean userMatching = targetUser == null || targetUser.equals(userId);
										Integer targetMachine = cursor.isNull(cursor.getColumnIndex("_targetMachineId")) ?
												null : cursor.getInt(cursor.getColumnIndex("_targetMachineId"));
										boolean machineMatching = targetMachine == null || targetMachine.equals(activity.machineId);
										// An exact match needs a target user, plus either a
										// matching target machine or no target machine and no
										// machine at all.
										boolean perfectlyMatching = targetUser != null && userMatching
												&& (targetMachine != null && machineMatching || targetMachine == null && activity.machineId == null);
										BlockingInfo m = null;
										if (activity.machineId != null)
											m = this.machinesById.get(activity.machineId);
										if (userMatching && machineMatching && (perfectlyMatching
												|| activity.machineId != null && m != null && m.pairingStatus == KeyMatchStatus.IS_VALID)) {
											HashSet<Integer> expertiseIdsSet = this.queryParams.settings.expertiseAreas.getIds();
											if (expertiseIdsSet == null || expertiseIdsSet.isEmpty()) {
												collections.cachedItems.add(activity);
												collections.removedItems.add(activity);
												groupedIds.add(actualActivityId);
											} else {
												boolean isRequestedExpertise;
												boolean isGrantedExpertise;
												isRequestedExpertise = activity.expertiseAreaId == null || expertiseIdsSet.contains(activity.expertiseAreaId);
												isGrantedExpertise = m == null || m.expertiseAreaId == null || expertiseIdsSet.contains(m.expertiseAreaId);
												if (isRequestedExpertise && isGrantedExpertise) {
													collections.cachedItems.add(activity);
													collections.removedItems.add(activity);
													groupedIds.add(actualActivityId);
												}
											}
										}
									}
									// Unsupervised dummy-user activities are collected separately,
									// whether or not they matched above.
									if (activity.isDummyUser)
										collections.addedItems.add(activity);
								}
							}
						}
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * Prepends a machine-scope clause when a machine is set: the stage's scope must belong to the
	 * machine's type, and the stage must be targeted at this machine or not targeted at any other
	 * machine. The text keeps a trailing " AND " so it can feed buildSelection.
	 */
	public final String machineScopeFilter(String stageSelection) {
		String prefix = TextUtils.isEmpty(stageSelection) ? "" : stageSelection + " AND ";
		Integer machine = this.machineId;
		return this.buildSelection(machine != null
				? new StringBuilder(prefix)
				.append("tArticleStages.MachineScopeId IN ( SELECT _mtms.MachineScopeId FROM tMachines _ma  JOIN tMachineTypesForMachineScopes _mtms ON _ma.MachineTypeId = _mtms.MachineTypeId WHERE _ma._id = ")
				.append(machine).append(")  AND (EXISTS (SELECT * FROM tArticleStageTargets _ta WHERE _ta.MachineId = ")
				.append(machine)
				.append(" AND _ta.ArticleStageId = tArticleStages._id) OR NOT EXISTS (SELECT * FROM tArticleStageTargets _ta WHERE _ta.MachineId <> ")
				.append(machine).append(" AND _ta.ArticleStageId = tArticleStages._id)) AND ").toString()
				: prefix);
	}

	/**
	 * Keeps every stage whose state is not 4, and state-4 stages completed inside the window. For
	 * example, a window of 3,600,000 and currentTime 10,000,000 keep those completed after
	 * 6,400,000. It is only called when the window is set.
	 */
	public final String completionFilter() {
		return "(vArticleStageStates.StateId != 4 OR vArticleStageStates.CompletionTimestamp > " + (this.currentTime - this.queryParams.settings.completedVisibilityMillis) + ")";
	}

	/**
	 * Returns null when there is no search text or for the group and barcode views. Machines
	 * search code and description. Compact mode searches only in ARTICLE_STAGES and returns null
	 * in other views. Otherwise each SearchFilterField that applies adds a LIKE term, and the
	 * terms are joined with OR inside one pair of parentheses.
	 */
	public final String searchFilter() {
		String searchSelection = null;
		int searchFlags = SearchConfig.flags;
		if (this.searchText != null && !this.searchText.trim().isEmpty()
				&& this.viewMode != EntityType.ARTICLE_STAGE_GROUP && this.viewMode != EntityType.ARTICLE_STAGE_BARCODE) {
			String pattern = QuantityUtils.toLikePattern(this.searchText, false);
			if (this.viewMode == EntityType.MACHINES) {
				return "(_machineCode LIKE " + pattern + " OR _machineDescription LIKE " + pattern + ")";
			}
			if (this.queryParams.compactMode) {
				if (this.viewMode == EntityType.ARTICLE_STAGES) {
					return "(tArticles.ArticleCode LIKE " + pattern + " OR aProductionOrders.ArticleCode LIKE " + pattern
							+ " OR tOrders.Code LIKE " + pattern + " OR tOrderGroups.Code LIKE " + pattern
							+ " OR tContacts.Name LIKE " + pattern + " OR (tContacts._id IS NULL AND '"
							+ MyApplication.appContext.getString(R.string.lavori_cardview_ordine_interno) + "' LIKE " + pattern + "))";
				}
			} else {
				EntityReference entityRef = new EntityReference(this.viewMode, this.queryParams.settings.viewParams);
				EntityReference articleStagesRef = new EntityReference(EntityType.ARTICLE_STAGES, this.queryParams.settings.viewParams);
				boolean first = true;
				for (SearchFilterField field : SearchFilterField.values()) {
					// The ternary binds looser than ||, so everything after the colon is the else
					// branch. GROUPED_ARTICLE_STAGES takes every field except group code that
					// applies to ARTICLE_STAGES. Other views take the customer order code in
					// ORDER_GROUPS when the company setting allows it, the group code only for
					// ARTICLE_STAGES topics, and any other field that applies to the view and its
					// topic.
					if (this.viewMode == EntityType.GROUPED_ARTICLE_STAGES ? field != SearchFilterField.ARTICLE_STAGE_GROUP_CODE
							&& field.doFilterForViewParams(articleStagesRef)
							:
					field == SearchFilterField.CUSTOMER_ORDER_CODE && this.viewMode == EntityType.ORDER_GROUPS && CompanyEnum.filterByOrderCodeInOrderGroup() ||
					(field == SearchFilterField.ARTICLE_STAGE_GROUP_CODE ? this.viewMode.getBaseTopic() == EntityType.ARTICLE_STAGES : field.doFilterForViewParams(entityRef) && this.viewMode.isNotUpperNorUnder(this.queryParams.navigationMode, field.topic))) {
						String separator;
						// The first term opens the parenthesis, and each later term re-prefixes
						// the text built so far followed by " OR ".
						if (first) {
							separator = "(";
							first = false;
						} else
							separator = searchSelection + " OR ";
						// Rows without a contact are matched against the translated internal-order
						// label instead of a name.
						if (field == SearchFilterField.CONTACT_NAME) {
							searchSelection = new StringBuilder(separator)
								.append("tContacts.Name LIKE ").append(pattern)
								.append(" OR (tContacts._id IS NULL AND '")
								.append(MyApplication.appContext.getString(R.string.lavori_cardview_ordine_interno))
								.append("' LIKE ").append(pattern).append(")").toString();
						} else if (field == SearchFilterField.ORDER_GROUP_CODE) {
							// Rows without an order group are matched against the translated
							// ungrouped label, which has a variant for one company.
							int resId = CompanyEnum.DANESE.isThisCompany() ? R.string.order_groups_ordini_non_raggruppati_for_danese : R.string.order_groups_ordini_non_raggruppati;
							searchSelection = new StringBuilder(separator)
								.append("tOrderGroups.Code LIKE ").append(pattern)
								.append(" OR (tOrderGroups._id IS NULL AND '").append(MyApplication.appContext.getString(resId))
								.append("' LIKE ").append(pattern).append(")").toString();
						} else {
							searchSelection = new StringBuilder(separator).append(field.filterField).append(" LIKE ").append(pattern).toString();
						}
					}
				}
				// No term was added when first is still true, so searchSelection stays null and
				// buildSelection adds no search clause.
				if (!first) {
					return searchSelection + ")";
				}
			}
		}
		return searchSelection;
	}

	/**
	 * A negative day count with no requirement adds nothing, and with the requirement it only
	 * demands a planned start. Otherwise the planned start must fall before currentTime plus the
	 * days, and a missing start also passes unless one is required. For example, 3 days allow
	 * starts before currentTime + 259,200,000.
	 */
	public final String plannedStartFilter() {
		if (this.queryParams.settings.plannedStartDays < 0 && !this.queryParams.settings.requirePlannedStart)
			return "";
		if (this.queryParams.settings.plannedStartDays < 0 && this.queryParams.settings.requirePlannedStart)
			return " AND aProductionOrders.PlannedStartTimestamp IS NOT NULL";
		long delta = this.queryParams.settings.plannedStartDays * DateUtils.DAY_IN_MILLIS;
		// A negative product is clamped to zero so the bound never falls before currentTime.
		if (delta < 0) {
			delta = 0;
		}
		String cond = ViewInflater.concat("aProductionOrders.PlannedStartTimestamp < ", this.currentTime + delta);
		if (!this.queryParams.settings.requirePlannedStart) {
			cond = ViewInflater.concat("(", cond, " OR aProductionOrders.PlannedStartTimestamp IS NULL)");
		}
		return " AND ".concat(cond);
	}

	/**
	 * Returns null when the session has no user, which turns off the user-specific filters, lists
	 * and pairing checks.
	 */
	public final Integer currentUserId() {
		return this.queryParams.user != null ? this.queryParams.user.id : null;
	}

	/**
	 * Generate expertiseFilter condition.
	 */
	public final String expertiseFilter() {
		// Same rule as the stage expertise clause in buildSelection, but applied to the machine's
		// expertise area: machines with no area, or an area in the user's set, pass.
		HashSet<Integer> expertiseIdsSet = this.queryParams.settings.expertiseAreas.getIds();
		if (expertiseIdsSet != null && expertiseIdsSet.size() != 0)
			return "(vMachinesWrap.ExpertiseAreaId IS NULL OR vMachinesWrap.ExpertiseAreaId IN " + QuantityUtils.toIntList(expertiseIdsSet) + ")";
		return "";
	}

	/**
	 * Fills an article detail from the current row and ties it to a production order shared by
	 * root article id, so stages of the same root article share one production order that is
	 * filled only once. The image cache entry is written only when a cache is present.
	 */
	public final void fillArticle(Cursor cursor, ArticleDetail articleStageDetail, SparseArray<ProductionOrderDetail> productionOrders) {
		articleStageDetail.id = cursor.getInt(cursor.getColumnIndex("_articleId"));
		articleStageDetail.code = cursor.getString(cursor.getColumnIndex("_articleCode"));
		if (!cursor.isNull(cursor.getColumnIndex("_modelArticleId"))) {
			articleStageDetail.modelArticleId = cursor.getInt(cursor.getColumnIndex("_modelArticleId"));
		}
		articleStageDetail.modelArticleCode = cursor.getString(cursor.getColumnIndex("_modelArticleCode"));
		articleStageDetail.isStockable = cursor.getInt(cursor.getColumnIndex("_modelArticleIsStockable")) == 1;

		// The description column is only selected outside compact mode.
		if (!this.queryParams.compactMode) {
			articleStageDetail.description = cursor.getString(cursor.getColumnIndex("_articleDescription"));
		}

		articleStageDetail.unit = CursorUtils.readUnit(cursor, "_unitId",
				"_unitCode", "_unitIsInteger");
		articleStageDetail.isSelected = false;
		// A NULL quantity leaves whatever quantity ArticleDetail was created with.
		if (!cursor.isNull(cursor.getColumnIndex("_articleQuantity"))) {
			articleStageDetail.quantity = QuantityUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("_articleQuantity")));
		}

		if (this.imageCache != null) {
			int imageState = !cursor.isNull(cursor.getColumnIndex("_imageStateId")) ? cursor.getInt(cursor.getColumnIndex("_imageStateId")) : 0;
			String imagePath = cursor.getString(cursor.getColumnIndex("_imagePath"));
			long imageTimestamp = cursor.getLong(cursor.getColumnIndex("_imageTimestamp"));
			this.imageCache.putEntry(articleStageDetail.id, imageState, imageTimestamp, imagePath);
		}

		int rootArticleId = cursor.getInt(cursor.getColumnIndex("_rootArticleId"));
		ProductionOrderDetail productionOrder = productionOrders.get(rootArticleId);
		if (productionOrder == null) {
			productionOrder = new ProductionOrderDetail(this.queryParams.sessionContext);
			productionOrders.put(rootArticleId, productionOrder);
			fillProductionOrder(cursor, productionOrder);
		}
		articleStageDetail.productionOrder = productionOrder;
	}

	/**
	 * Fills an order from the current row. A NULL contact id is stored as -1, so all orders
	 * without a contact share one contact entry named with the internal-order label.
	 */
	public final void fillOrder(Cursor cursor, SortableItem order, SparseArray<ItemMetadata> contacts) {
		order.sortIndex = cursor.getInt(cursor.getColumnIndex("_orderId"));
		order.title = cursor.getString(cursor.getColumnIndex("_orderCode"));
		if (this.queryParams.compactMode) {
			// The order group code column is only selected in compact mode.
			order.subtitle = cursor.getString(cursor.getColumnIndex("_orderGroupCode"));
		}
		int contactId = cursor.isNull(cursor.getColumnIndex("_contactId")) ? -1 : cursor.getInt(cursor.getColumnIndex("_contactId"));
		order.itemMetadata = contacts.get(contactId);
		if (order.itemMetadata == null) {
			order.itemMetadata = new ItemMetadata(this.queryParams.sessionContext);
			contacts.put(contactId, order.itemMetadata);
			ItemMetadata contact = order.itemMetadata;
			contact.id = cursor.isNull(cursor.getColumnIndex("_contactId")) ? -1 : cursor.getInt(cursor.getColumnIndex("_contactId"));
			contact.name = contact.id == -1 ? this.context.getString(R.string.lavori_cardview_ordine_interno) : cursor.getString(cursor.getColumnIndex("_contactName"));
		}
	}

	/**
	 * Fills a production order once, on the first row of its root article. Model, description,
	 * planned start and minimum planned end are read only outside compact mode, where the model
	 * and minimum-end columns are selected.
	 */
	public final void fillProductionOrder(Cursor cursor, ProductionOrderDetail productionOrderDetail) {
		productionOrderDetail.id = cursor.getInt(cursor.getColumnIndex("_productionOrderId"));
		productionOrderDetail.code = cursor.getString(cursor.getColumnIndex("_productionOrderCode"));
		if (!cursor.isNull(cursor.getColumnIndex("_productionOrderPriority")))
			productionOrderDetail.priority = cursor.getDouble(cursor.getColumnIndex("_productionOrderPriority"));
		if (!this.queryParams.compactMode) {
			if (!cursor.isNull(cursor.getColumnIndex("_productionOrderModelArticleId"))) {
				productionOrderDetail.modelArticleId = cursor.getInt(cursor.getColumnIndex("_productionOrderModelArticleId"));
			}
			productionOrderDetail.modelArticleCode = cursor.getString(cursor.getColumnIndex("_productionOrderModelArticleCode"));
			productionOrderDetail.description = cursor.getString(cursor.getColumnIndex("_productionOrderDescription"));
			if (!cursor.isNull(cursor.getColumnIndex("_productionOrderPlannedStart")))
				productionOrderDetail.plannedStart = cursor.getLong(cursor.getColumnIndex("_productionOrderPlannedStart"));
			if (!cursor.isNull(cursor.getColumnIndex("_productionOrderMinPlannedEnd")))
				productionOrderDetail.minPlannedEnd = cursor.getLong(cursor.getColumnIndex("_productionOrderMinPlannedEnd"));
		}
	}

	/**
	 * Records current unavailabilities, those that started by now and end after now or never, on
	 * the matching entries of the given map; rows for machines not in the map are ignored.
	 */
	public final void loadMachineUnavailabilities(SparseArray machines, Integer machineId) {
		long now = TimeSync.getTime();
		String[] cols = new String[] {"MachineId", "EndTimestamp"};
		String selection = new StringBuilder("StartTimestamp<=").append(now).append(" AND (EndTimestamp IS NULL OR EndTimestamp > ").append(now)
				.append(")").toString();
		if (machineId != null)
			selection = new StringBuilder(selection).append(" AND MachineId = ").append(machineId).toString();
		Uri uri = ViewInflater.appendQueryParameter(IridayProvider.UriTarget.MACHINE_UNAVAILABILITIES.getUri(), "distinct", "true");
		Cursor cursor = null;
		try {
			cursor = this.resolver.query(uri, cols, selection, null, null);
			if (cursor != null) {
				while (cursor.moveToNext() && !this.cancellation.isCancelled()) {
					MachineEntry machine = (MachineEntry) machines.get(cursor.getInt(cursor.getColumnIndex("MachineId")));
					if (machine != null) {
						Long endTimestamp;
						if (!cursor.isNull(cursor.getColumnIndex("EndTimestamp"))) {
							endTimestamp = cursor.getLong(cursor.getColumnIndex("EndTimestamp"));
						} else {
							endTimestamp = null;
						}
						ValueHolder unavailability = machine.unavailability;
						if (unavailability == null) {
							(machine.unavailability = new ValueHolder(0, false)).value = endTimestamp;
							continue;
						}
						// keep the latest end, a missing end meaning an open-ended unavailability
						if (endTimestamp != null && ((Long) unavailability.value == null || endTimestamp <= (Long) machine.unavailability.value)) {
							continue;
						}
						machine.unavailability.value = endTimestamp;
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
