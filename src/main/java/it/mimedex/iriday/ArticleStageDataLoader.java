/*
 * Builds SQL filters for an article-stage list, then loads machines, open activities, machine
 * unavailabilities and article stages through the ContentResolver into shared SparseArrays and the
 * items list. loadMachines fills machineStates and sets the current user's pairing match status.
 * loadActualActivities reads open activities into stageAssignments and adds user and stage ids to
 * machineStates. loadArticleStages queries stages with a WHERE built by buildMachineFilter and
 * buildStageWhereClause, links each ArticleStage to those aggregates, derives its join and
 * per-machine status, and appends list items. Machine entries are read without null checks and
 * loop by loop, so loadMachines must run before the other loaders, and every loop stops when task
 * is cancelled.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import it.mimedex.iriday.mes.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import unnamed.ActivityAggregate;
import unnamed.ActivityRow;
import it.mimedex.iriday.ActualActivityItem;
import unnamed.EntityType;
import unnamed.TimeSync;
import unnamed.CompanyEnum;
import unnamed.CustomerOrder;
import unnamed.DeferredReport;
import unnamed.JoinStatus;
import unnamed.DebugLog;
import unnamed.StageState;
import unnamed.AvailabilityState;
import unnamed.StageGroupInfo;
import unnamed.MachineState;
import unnamed.KeyMatchStatus;
import unnamed.StageDetails;

import unnamed.ImageCacheManager;
import unnamed.StageListItem;
import unnamed.StageRowType;

import unnamed.ArticleStageFilter;
import unnamed.ViewParams;
import unnamed.WorkRecord;
import unnamed.MachineStatus2;
import unnamed.NavigationType;
import unnamed.ArrayUtils;
import unnamed.ViewInflater;

public final class ArticleStageDataLoader
{
	static { DebugLog.makeLogTag("LavoriGetData"); }

	/**
	 * Every query of this loader goes through this resolver.
	 */
	public ContentResolver resolver;
	public String locale;
	/**
	 * When non-null, fillArticle sends each article's image state, timestamp and path here, and
	 * loadArticleStages adds each new article id to its pendingKeys.
	 */
	public ImageCacheManager articleIdCollector;
	/**
	 * Polled inside every cursor loop; a null task means loading is never cut short.
	 */
	public PopolaLavoriTask task;
	/**
	 * When set, restricts machine loading, pairings and the stage filter to this one machine, and
	 * makes loadArticleStages fix join states row by row instead of in its final pass.
	 */
	public Integer machineFilterId;
	/**
	 * Decides which search columns apply, which provider target is queried and which row types are
	 * put into items.
	 */
	public EntityType topic;
	public String searchText;
	public Context context;
	/**
	 * Its settings and user are read by every filter builder; buildStageWhereClause dereferences
	 * session.user without a null check.
	 */
	public volatile Session session;
	/**
	 * Keyed by machine id. loadMachines rebuilds it, loadActualActivities adds user and stage ids
	 * to its entries, and loadArticleStages reads them to pick each machine's status.
	 */
	public volatile SparseArray<StageState> machineStates;
	/**
	 * Keyed by article stage id; rebuilt by loadActualActivities and read by loadArticleStages,
	 * whose stages share these sets by reference.
	 */
	public volatile SparseArray<ActivityAggregate> stageAssignments;
	/**
	 * Cleared and refilled by loadArticleStages with one entry for each listed stage.
	 */
	public volatile ArrayList<StageListItem> items;
	/**
	 * Keyed by article stage id and not cleared by loadArticleStages. A stage already in the map
	 * is not refilled; it only gets more orders and machines merged in.
	 */
	public volatile SparseArray<ArticleStage> stages;
	public volatile StageGroupInfo groupInfoCache;
	/**
	 * The "now" used by every SQL filter. notReopenable and loadMachineUnavailabilities use
	 * TimeSync.getTime() instead.
	 */
	public long currentTime;
	public volatile SparseArray<CustomerOrder> orderCache;

	/**
	 * Keeps group stages whatever their quantity, and keeps any other stage only when its article
	 * has a positive Quantity.
	 */
	public static String buildStageTypologyClause() {
		return ViewInflater.concat(
			new StringBuilder("(tArticleStages.ArticleStageTypologyId = ")
			, ArticleStageType.GROUP.id
			, " OR tArticles.Quantity > 0 )"
		);
	}

	/**
	 * Returns the full stage WHERE clause. A non-empty userFilter is followed by " AND ". With a
	 * machine filter, stages must have a machine scope reachable from that machine's type, and
	 * must either target this machine or target no other machine. Example: userFilter "x=1" and
	 * machine 7 give "x=1 AND tArticleStages.MachineScopeId IN (… _ma._id = 7) AND (EXISTS … OR
	 * NOT EXISTS …) AND " and then the typology clause.
	 */
	public final String buildMachineFilter(String userFilter) {
		final Integer machineId = this.machineFilterId;
		final String prefix;
		// Null and "" are handled alike, so no filter gives an empty prefix and the clause starts
		// straight at the typology condition.
		if( TextUtils.isEmpty(userFilter) ) {
			prefix = "";
		} else {
			prefix = userFilter + " AND ";
		}
		final String filterByMachine;
		// The trailing " AND " is needed because buildStageWhereClause appends its own conditions
		// right after this string with no separator.
		if( machineId != null ) {
			filterByMachine = prefix
				+ "tArticleStages.MachineScopeId IN ( SELECT _mtms.MachineScopeId "
				+ "FROM tMachines _ma "
				+ " JOIN tMachineTypesForMachineScopes _mtms ON _ma.MachineTypeId = _mtms.MachineTypeId"
				+ " WHERE _ma._id = " + machineId + ")"
				+ "  AND (" +
					"EXISTS (SELECT * FROM tArticleStageTargets _ta WHERE _ta.MachineId = " +
					machineId + " AND _ta.ArticleStageId = tArticleStages._id)" +
					" OR " +
					"NOT EXISTS (SELECT * FROM tArticleStageTargets _ta "
						+ "WHERE _ta.MachineId <> " + machineId
						+ " AND _ta.ArticleStageId = tArticleStages._id)" +
				") AND "
			;
		} else {
			filterByMachine = prefix;
		}

		return buildStageWhereClause(filterByMachine);
	}

	public final String extraFilterCondition() {
		// The parentheses keep any OR inside the configured filter from binding with the AND
		// conditions around it.
		return "(" + session.settings.extraFilter + ")";
	}

	public final String buildCompletionTimeFilter() {
		// Keeps every stage not in state 4, and keeps state-4 stages completed within hidingTimeMs
		// of currentTime. Example: currentTime 10,000 and hidingTimeMs 3,000 keep state-4 rows
		// only when CompletionTimestamp > 7,000. buildStageWhereClause calls this only after
		// checking that hidingTimeMs is not null.
		return "(vArticleStageStates.StateId != 4"
			+ " OR vArticleStageStates.CompletionTimestamp > "
			+ (currentTime - session.settings.hidingTimeMs)
			+ ")";
	}

	public final String buildSearchClause() {
		// Returns null when no search clause applies: blank text, topic ARTICLE_STAGE_GROUP or
		// ARTICLE_STAGE_BARCODE, or no matching field. Otherwise the clause is wrapped in
		// parentheses so it can be ANDed as one unit.
		String searchText = this.searchText;
		final NavigationType navigationMode = session.navigationMode;
		final HashMap filters = session.settings.viewParamsByContext;
		final EntityType topic = this.topic;
		boolean orderGroupMode = Session.articleStages;

		String result = null;
		if( searchText != null
		 && !searchText.trim().isEmpty()
		 && topic != EntityType.ARTICLE_STAGE_GROUP
		 && topic != EntityType.ARTICLE_STAGE_BARCODE) {
			// The pattern is appended right after each LIKE, so the same value serves every column
			// tested below.
			final String pattern = DbUtils.buildLikePattern(searchText, false);
			if( topic == EntityType.MACHINES ) {
				return "(_machineCode LIKE " + pattern + " OR _machineDescription LIKE " + pattern + ")";
			}

			// In articleStages mode only the ARTICLE_STAGES topic gets a search clause; for any
			// other topic result stays null.
			if( orderGroupMode ) {
				if( topic == EntityType.ARTICLE_STAGES ) {
					return "("
						+ "tArticles.ArticleCode LIKE " + pattern
						+ " OR aProductionOrders.ArticleCode LIKE " + pattern
						+ " OR tOrders.Code LIKE " + pattern
						+ " OR tOrderGroups.Code LIKE " + pattern
						+ " OR tContacts.Name LIKE " + pattern
						+ " OR (tContacts._id IS NULL AND '"
						+ MyApplication.appContext.getString(R.string.lavori_cardview_ordine_interno)
						+ "' LIKE " + pattern + ")"
						+ ")";
				}
			} else {
				// Two parameter sets are built: one for the current topic, and one for
				// ARTICLE_STAGES that is used for grouped article stages.
				ViewParams viewParams = new ViewParams(topic, filters);
				ViewParams asaViewParams = new ViewParams(EntityType.ARTICLE_STAGES, filters);

				// The first matching field opens the parenthesis and each later one adds " OR ".
				// Example: fields A and B give "(A LIKE p OR B LIKE p)".
				boolean isFirst = true;

				ListFilterField[] fields = ListFilterField.values();
				for( ListFilterField it : fields ) {
					boolean matches;
					// Grouped article stages take their searchable fields from the ARTICLE_STAGES
					// settings and never search the group code.
					if( topic == EntityType.GROUPED_ARTICLE_STAGES ) {
						matches = it != ListFilterField.ARTICLE_STAGE_GROUP_CODE
							&& it.doFilterForViewParams(asaViewParams);
					} else {
						// Otherwise a field matches in three cases: the customer order code under
						// ORDER_GROUPS when the company check allows it; the group code only when
						// the topic's base is ARTICLE_STAGES; or any other field enabled in
						// viewParams whose topic passes isNotUpperNorUnder. Inside the
						// conditional, && binds before ?:, so the last two tests form its else
						// branch.
						matches = (   it == ListFilterField.CUSTOMER_ORDER_CODE
								   && topic == EntityType.ORDER_GROUPS
								   && CompanyEnum.filterByOrderCodeInOrderGroup()
								  )
							|| (   it == ListFilterField.ARTICLE_STAGE_GROUP_CODE
								? topic.getBaseTopic() == EntityType.ARTICLE_STAGES
								: it.doFilterForViewParams(viewParams)
								  && topic.isNotUpperNorUnder(navigationMode, it.topic)
							   );
					}
					if( matches ) {
						if( isFirst ) {
							isFirst = false;
							result = "(";
						} else {
							result += " OR ";
						}
						// The contact name and the order group code also match the localized label
						// when their row is missing, so rows without a contact or without a group
						// can still be found by search.
						if( it == ListFilterField.CONTACT_NAME ) {
							result += "tContacts.Name LIKE " + pattern
								+ " OR (tContacts._id IS NULL AND '"
								+ MyApplication.appContext.getString(R.string.lavori_cardview_ordine_interno)
								+ "' LIKE " + pattern + ")";
						} else if( it == ListFilterField.ORDER_GROUP_CODE ) {
							int resId;
							// The label for ungrouped orders uses a different string resource for
							// one company.
							if( CompanyEnum.DANESE.isThisCompany() )  {
								resId = R.string.order_groups_ordini_non_raggruppati_for_danese;
							} else {
								resId = R.string.order_groups_ordini_non_raggruppati;
							}
							result += "tOrderGroups.Code LIKE " + pattern
								+ " OR (tOrderGroups._id IS NULL AND '" + MyApplication.appContext.getString(resId) + "' LIKE " + pattern + ")"
							;
						} else {
							result += it.filterField + " LIKE " + pattern;
						}
					}
				}
				// When no field matched, isFirst is still true and result stays null, so the
				// caller adds no search condition.
				if( !isFirst ) {
					return result + ")";
				}
			}
		}
		return result;
	}

	public final String buildPlannedStartClause() {
		// A negative tolerance turns the date limit off. Without the hide setting nothing is
		// added; with it only unplanned orders are dropped. Every non-empty result starts with "
		// AND ".
		if(    session.settings.plannedStartFilterToleranceDays < 0
			&& !session.settings.hideNotPlannedProductionOrders
		) {
			return "";
		}
		if(    session.settings.plannedStartFilterToleranceDays < 0
			&& session.settings.hideNotPlannedProductionOrders
		) {
			return " AND " + "aProductionOrders.PlannedStartTimestamp IS NOT NULL";
		}

		// offset in days converted to milliseconds
		long offsetMillis =
			session.settings.plannedStartFilterToleranceDays * 86400000L;
		if( offsetMillis < 0 ) {
			offsetMillis = 0;
		}

		// The long constant makes the day product long, so a large tolerance does not overflow
		// int. Example: tolerance 2 gives PlannedStartTimestamp < currentTime + 172,800,000.
		String result = "aProductionOrders.PlannedStartTimestamp < " + (currentTime + offsetMillis);

		// When unplanned orders are not hidden, a null PlannedStartTimestamp also passes, so the
		// condition is wrapped as "(… OR … IS NULL)".
		if( !session.settings.hideNotPlannedProductionOrders ) {
			result = ViewInflater.concat("(", result
				, " OR aProductionOrders.PlannedStartTimestamp IS NULL)");
		}

		return " AND " + result;
	}

	public final String buildStageWhereClause(String userFilterClause) {
		// userFilterClause must be empty or end in " AND ", because the typology clause is
		// appended straight after it. The base conditions keep stages visible to the user's roles,
		// stages whose earliest scheduled start is unknown or less than one day (86,400,000 ms)
		// after currentTime, and stages with no target user or targeted at the current user.
		String result = new StringBuilder(userFilterClause)
			.append(buildStageTypologyClause())
			.append(" AND ").append("tUserRoles.UserId = " + session.user.id)
			.append(" AND ").append("(vMinScheduledStartTime.Timestamp"
				+ " IS NULL OR " + "vMinScheduledStartTime.Timestamp"
				+ " < " + (currentTime + 86400000L) + ")")
			.append(" AND ").append("(vArticleStageTargetsWrap.UserId IS NULL OR vArticleStageTargetsWrap.UserId = " + session.user.id + ")")
			.toString()
		;
		// A null or empty expertise set adds no condition. Otherwise stages with no expertise
		// area, or with an area in the set, are kept.
		HashSet<Integer> expertiseAreaIds = session.settings.expertiseAreas.get();
		String extra1;
		if(    expertiseAreaIds != null
			&& expertiseAreaIds.size() != 0
		) {
			extra1 = "(tArticleStages.ExpertiseAreaId IS NULL"
				+ " OR tArticleStages.ExpertiseAreaId IN " + DbUtils.formatIntList(expertiseAreaIds) + ")";
		} else {
			extra1 = "";
		}
		// result always holds at least the typology clause here, so " AND " is added whenever
		// extra1 has content.
		if( !TextUtils.isEmpty(result) && !TextUtils.isEmpty(extra1) ) {
			result += " AND ";
		}
		result += extra1;

		// buildPlannedStartClause brings its own leading " AND ", or returns an empty string.
		result += buildPlannedStartClause();

		// A null hidingTimeMs leaves completed stages visible with no time limit.
		if( session.settings.hidingTimeMs != null ) {
			result = ViewInflater.startBuilder(result, " AND ").append(buildCompletionTimeFilter()).toString();
		}

		// Outside articleStages mode with grouped stages hidden, these topics drop any stage that
		// belongs to a group. Group rows and topics not listed here keep them.
		if( !Session.articleStages && !session.settings.showGroupedArticleStages ) {
			switch( topic ) {
				case CONTACTS:
				case ORDER_GROUPS:
				case ORDERS:
				case PRODUCTION_ORDERS:
				case ARTICLES:
				case ARTICLE_STAGES:
					result += " AND NOT EXISTS ("
						+ "SELECT * FROM tArticleStageGroupsForArticleStages _gras WHERE _gras.ArticleStageId = tArticleStages._id"
					+ ")";
					break;
				default:
					break;
			}
		}

		// A null search clause adds nothing, so search text that applies to no field does not
		// empty the list.
		String s = buildSearchClause();
		if( s != null ) {
			result = ViewInflater.concat(result, " AND ", s);
		}

		// In startable-only mode a stage passes when it is not in state 0, or when no linked
		// previous stage with positive quantity is still in state 0. For topics whose base is not
		// ARTICLE_STAGES, the group's IsStartable must also be null or 1.
		if( session.settings.isStartableOnly() ) {
			// previous stages of the sequence must not be pending
			if( topic.getBaseTopic() == EntityType.ARTICLE_STAGES ) {
				return result + " AND "
					+ " (vArticleStageStates.StateId <> 0"
					+ " OR NOT EXISTS ( SELECT 1 "
					+ " FROM tArticleStageLinks _li "
					+ " JOIN tArticleStages _pras ON _li.PreviousArticleStageId = _pras._id"
					+ " JOIN tArticles _prar ON _pras.ArticleId = _prar._id"
					+ " JOIN vArticleStageStates _prst ON _pras._id = _prst.ArticleStageId"
					+ " WHERE _li.FollowingArticleStageId = tArticleStages._id"
					+ " AND _prst.StateId = 0"
					+ " AND _prar.Quantity > 0))";
			}
			return result + " AND "
				+ " (vArticleStageStates.StateId <> 0"
				+ " OR NOT EXISTS ( SELECT 1 "
				+ " FROM tArticleStageLinks _li "
				+ " JOIN tArticleStages _pras ON _li.PreviousArticleStageId = _pras._id"
				+ " JOIN tArticles _prar ON _pras.ArticleId = _prar._id"
				+ " JOIN vArticleStageStates _prst ON _pras._id = _prst.ArticleStageId"
				+ " WHERE _li.FollowingArticleStageId = tArticleStages._id"
				+ " AND _prst.StateId = 0"
				+ " AND _prar.Quantity > 0))"
				+ " AND (vArticleStageGroupIsStartable.IsStartable IS NULL OR vArticleStageGroupIsStartable.IsStartable = 1)"
			;
		}

		return result;
	}

	public final String buildMachineExpertiseClause() {
		HashSet<Integer> expertiseAreaIds =
			session.settings.expertiseAreas.get();
		String result;
		// Returns an empty string when no expertise area is set; otherwise machines with no area
		// or an area in the set pass.
		if(    expertiseAreaIds != null
			&& expertiseAreaIds.size() != 0
		) {
			result = (   "(vMachinesWrap"
					+ ".ExpertiseAreaId IS NULL"
					+ " OR " + "vMachinesWrap"
					+ ".ExpertiseAreaId IN " + DbUtils.formatIntList(expertiseAreaIds) + ")"
			);
		} else {
			result = "";
		}

		return result;
	}

	/**
	 * Fills the article part of a stage from the current row. The production order is cached by
	 * _rootArticleId: the first row with that root creates and fills the WorkRecord through
	 * fillProductionOrder, and later rows reuse the same object.
	 */
	public final void fillArticle
	( Cursor cursor
		, StageDetails info
		, SparseArray<WorkRecord> productionOrders
	) {
		info.articleId = cursor.getInt(cursor.getColumnIndex("_articleId"));
		info.articleCode =
			cursor.getString(cursor.getColumnIndex("_articleCode"));
		// A null model article id leaves the field at its default instead of turning into 0.
		if( !cursor.isNull(cursor.getColumnIndex("_modelArticleId")) ) {
			info.modelArticleId =
				cursor.getInt(cursor.getColumnIndex("_modelArticleId"));
		}
		info.modelArticleCode =
			cursor.getString(cursor.getColumnIndex("_modelArticleCode"));
		info.modelArticleStockable =
			cursor.getInt(cursor.getColumnIndex("_modelArticleIsStockable")) == 1;
		// loadArticleStages puts _articleDescription in the projection only outside articleStages
		// mode, so it is read only then.
		if( !Session.articleStages ) {
			info.description =
				cursor.getString(cursor.getColumnIndex("_articleDescription"));
		}
		info.unit = CursorRecord.fromCursor(cursor, "_unitId", "_unitCode", "_unitIsInteger");
		info.imageCached = false;
		if( !cursor.isNull(cursor.getColumnIndex("_articleQuantity")) ) {
			info.quantity = DbUtils.toDecimal(
				cursor.getLong(cursor.getColumnIndex("_articleQuantity"))
			);
		}
		// With no collector, the image columns are not read at all. A null image state is sent as
		// 0.
		if( articleIdCollector != null ) {
			int imageStateId;
			if( !cursor.isNull(cursor.getColumnIndex("_imageStateId")) ) {
				imageStateId = cursor.getInt(cursor.getColumnIndex("_imageStateId"));
			} else {
				imageStateId = 0;
			}
			String path =
				cursor.getString(cursor.getColumnIndex("_imagePath"));
			long timestamp =
				cursor.getLong(cursor.getColumnIndex("_imageTimestamp"));
			articleIdCollector.putEntry(info.articleId, imageStateId, timestamp, path);
		}
		int id = cursor.getInt(cursor.getColumnIndex("_rootArticleId"));
		WorkRecord record = productionOrders.get(id);
		if( record == null ) {
			record = new WorkRecord(session.source);
			productionOrders.put(id, record);
			fillProductionOrder(cursor, record);
		}
		info.productionOrder = record;
	}

	/**
	 * A null contact id becomes -1, and such a contact takes the localized internal-order name
	 * instead of the name column. The color goes through parseColorOrNull.
	 */
	public final void fillContact(Cursor cursor, DeferredReport contact) {
		int id;
		if( cursor.isNull(cursor.getColumnIndex("_contactId")) ) {
			id = -1;
		} else {
			id = cursor.getInt(cursor.getColumnIndex("_contactId"));
		}
		contact.id = id;
		// -1 marks internal orders without a contact
		if( id == -1 ) {
			contact.name = context.getString(R.string.lavori_cardview_ordine_interno);
		} else {
			contact.name =
				cursor.getString(cursor.getColumnIndex("_contactName"));
		}
		contact.color = LavoriUtils.parseColorOrNull(
			cursor.getString(cursor.getColumnIndex("_contactColor"))
		);
	}

	public final void fillOrder(Cursor cursor, CustomerOrder order, SparseArray<DeferredReport> contacts) {
		order.orderId = cursor.getInt(cursor.getColumnIndex("_orderId"));
		order.code = cursor.getString(cursor.getColumnIndex("_orderCode"));
		// _orderGroupCode is in the projection only in articleStages mode.
		if( Session.articleStages ) {
			order.orderGroupCode =
				cursor.getString(cursor.getColumnIndex("_orderGroupCode"));
		}
		int id;
		if( cursor.isNull(cursor.getColumnIndex("_contactId")) ) {
			id = -1;
		} else {
			id = cursor.getInt(cursor.getColumnIndex("_contactId"));
		}
		// Contacts are shared by id within one load, so every internal order uses the single entry
		// stored under -1.
		if( (order.contact = contacts.get(id)) == null ) {
			order.contact = new DeferredReport(session.source);
			contacts.put(id, order.contact);
			fillContact(cursor, order.contact);
		}
	}

	public final void addOrderToProductionOrder(
		Cursor cursor
		, WorkRecord productionOrder
		, SparseArray<CustomerOrder> orders
		, SparseArray<DeferredReport> contacts
	) {
		int id = cursor.getInt(cursor.getColumnIndex("_orderId"));
		// One production order shows up on many stage rows, one row per order joined in. orderIds
		// keeps each order from being added twice, while the orders map makes every production
		// order share the same CustomerOrder object for an id.
		if( !productionOrder.orderIds.contains(id) ) {
			CustomerOrder order = orders.get(id);
			if( order == null ) {
				order = new CustomerOrder(session.source);
				orders.put(id, order);
				fillOrder(cursor, order, contacts);
			}
			productionOrder.orderIds.add(id);
			productionOrder.orders.add(order);
		}
	}

	/**
	 * Id, code and priority are always read. A null priority leaves the field at its default. The
	 * model, description and dates come only from columns projected outside articleStages mode.
	 */
	public final void fillProductionOrder(Cursor cursor, WorkRecord productionOrder) {
		productionOrder.productionOrderId =
			cursor.getInt(cursor.getColumnIndex("_productionOrderId"));
		productionOrder.productionOrderCode =
			cursor.getString(cursor.getColumnIndex("_productionOrderCode"));
		if( !cursor.isNull(cursor.getColumnIndex("_productionOrderPriority")) ) {
			productionOrder.priority =
				cursor.getDouble(cursor.getColumnIndex("_productionOrderPriority"));
		}
		if( !Session.articleStages ) {
			if( !cursor.isNull(cursor.getColumnIndex("_productionOrderModelArticleId")) ) {
				productionOrder.modelArticleId =
					cursor.getInt(cursor.getColumnIndex("_productionOrderModelArticleId"));
			}
			productionOrder.modelArticleCode =
				cursor.getString(cursor.getColumnIndex("_productionOrderModelArticleCode"));
			productionOrder.description =
				cursor.getString(cursor.getColumnIndex("_productionOrderDescription"));
			if( !cursor.isNull(cursor.getColumnIndex("_productionOrderPlannedStart")) ) {
				productionOrder.plannedStart =
					cursor.getLong(cursor.getColumnIndex("_productionOrderPlannedStart"));
			}
			if( !cursor.isNull(cursor.getColumnIndex("_productionOrderMinPlannedEnd")) ) {
				productionOrder.minPlannedEnd =
					cursor.getLong(cursor.getColumnIndex("_productionOrderMinPlannedEnd"));
			}
		}
	}

	/**
	 * A null mode falls back to Settings.defaultDetailLevel. Modes other than FULL and MINIMUM, or a
	 * null column value, yield zero.
	 */
	public static BigDecimal readCoverageQuantity(Cursor cursor, Settings.DetailLevel coverageMode) {
		BigDecimal result = BigDecimal.ZERO;
		if( coverageMode == null ) {
			coverageMode = Settings.defaultDetailLevel;
		}
		String columnName = null;
		switch( coverageMode ) {
			case FULL:
				columnName = "_articleStageGroupFullCoverageQuantity";
				break;
			case MINIMUM:
				columnName = "_articleStageGroupMinimumCoverageQuantity";
				break;
			default:
				break;
		}
		if( columnName != null ) {
			if( !cursor.isNull(cursor.getColumnIndex(columnName)) ) {
				// The stored long becomes the BigDecimal directly.
				result = new BigDecimal(
					cursor.getLong(cursor.getColumnIndex(columnName))
				);
			}
		}

		return result;
	}

	/**
	 * Rebuilds stageAssignments from activities with no EndTimestamp. Joins can return one
	 * activity on several rows, for example one row per target. The first row builds the
	 * ActivityRow and fills the stage aggregate and machine states. Every row of a group-level
	 * activity can still place it into the stage's row lists.
	 */
	public final void loadActualActivities(String userFilter) {
		Integer currentUserId = getCurrentUserId();
		// machineStates is not cleared here and must already hold every machine an open activity
		// uses. This holds only after loadMachines.
		stageAssignments.clear();

		String where;
		// A caller filter narrows the open activities further and is ANDed after the open-activity
		// test.
		if( userFilter != null ) {
			where = "EndTimestamp IS NULL AND " + userFilter;
		} else {
			where = "EndTimestamp IS NULL";
		}
		String[] columns = {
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
			"vArticleStageTargetsWrap.MachineId AS _targetMachineId",
		};

		// byId removes duplicate rows of one activity. targetIds holds only activities already
		// placed in the active or operator rows, so a repeated row can still be tried against a
		// different target until one matches.
		SparseArray<ActivityRow> byId = new SparseArray<ActivityRow>();
		HashSet<Integer> targetIds = new HashSet<Integer>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(
				IridayProvider.UriTarget.ONGOING_ACTIVITIES.getUri(),
				columns, where, null, "EndTimestamp"
			);
			if( cursor != null ) {
				int activityId, articleStageId;
				boolean _group;
				ActivityAggregate stageInfo;
				String _supervisorKey;

				while( cursor.moveToNext() ) {
					// On cancellation the aggregates built so far stay in stageAssignments.
					if( task != null && task.isCancelled() ) {
						break;
					}
					activityId = cursor.getInt(cursor.getColumnIndex("_actualActivityId"));
					Integer targetUserId, targetMachineId;
					_supervisorKey = cursor.getString(cursor.getColumnIndex("GroupArticleStageActualActivitySyncKey"));
					ArticleStageType typology = ArticleStageType.get(cursor.getInt(cursor.getColumnIndex("ArticleStageTypologyId")));
					// activity not started from a group, or the group activity itself
					_group = _supervisorKey == null || typology == ArticleStageType.GROUP;
					ActivityRow activity = byId.get(activityId);
					if( activity == null ) {
						activity = new ActivityRow();
						byId.put(activityId, activity);
						articleStageId = cursor.getInt(cursor.getColumnIndex("ArticleStageId"));
						String syncKey = cursor.getString(cursor.getColumnIndex("_actualActivitySyncKey"));
						activity.item = new ActualActivityItem(
							syncKey, articleStageId
							, typology == ArticleStageType.GROUP
						);

						// All activities on the same stage share one aggregate.
						ActivityAggregate info = stageAssignments.get(articleStageId);
						if( info == null ) {
							info = new ActivityAggregate();
							stageAssignments.put(articleStageId, info);
						}
						activity.startUserId = cursor.getInt(cursor.getColumnIndex("_actualActivityStartUserId"));
						activity.supervised = cursor.getInt(cursor.getColumnIndex("IsSupervised")) == 1;
						activity.dummyUser = cursor.getInt(cursor.getColumnIndex("IsDummyUser")) == 1;
						activity.startTimestamp = cursor.getLong(cursor.getColumnIndex("StartTimestamp"));
						if( !cursor.isNull(cursor.getColumnIndex("_articleStageExpertiseAreaId")) ) {
							activity.expertiseAreaId =
								cursor
								.getInt(cursor.getColumnIndex("_articleStageExpertiseAreaId"))
							;
						}
						// Only supervised activities by real users count as users on the stage.
						// They count at top level only when the activity was not started from a
						// group or is the group activity itself.
						if( activity.supervised && !activity.dummyUser ) {
							info.supervisedUserIds.add(activity.startUserId);
							if( _group ) {
								info.topLevelSupervisedUserIds.add(activity.startUserId);
							}
						}

						activity.machineId = null;
						if( !cursor.isNull(cursor.getColumnIndex("MachineId")) ) {
							activity.machineId = cursor.getInt(cursor.getColumnIndex("MachineId"));
							info.allMachineIds.add(activity.machineId);
							if( _group ) {
								info.topLevelMachineIds.add(activity.machineId);
							}
							// With a machine filter, only that machine's state entry is touched.
							// When machineFilterId is set, loadMachines loaded just that machine,
							// so other ids would have no entry. The stage aggregate still records
							// every machine.
							if( activity.supervised ) {
								if(    machineFilterId == null
									|| machineFilterId.intValue() == activity.machineId.intValue()
								) {
									machineStates.get(activity.machineId).userIds.add(activity.startUserId);
									machineStates.get(activity.machineId).userStageIds.add(articleStageId);
									if( _group ) {
										machineStates.get(activity.machineId).ungroupedUserStageIds.add(articleStageId);
									}
								}
								info.supervisedMachineIds.add(activity.machineId);
							} else {
								if(    machineFilterId == null
									|| machineFilterId.intValue() == activity.machineId.intValue()
								) {
									machineStates.get(activity.machineId).unsupervisedStageIds.add(articleStageId);
									if( _group ) {
										machineStates.get(activity.machineId).ungroupedUnsupervisedStageIds.add(articleStageId);
									}
								}
								if( _group ) {
									// One unsupervised top-level activity is kept per machine; a
									// later one on the same machine replaces it.
									info.topLevelActivities.put(activity.machineId, activity.item);
								}
							}
						}
						// userMachines and machineUsers are inverse maps of the same pairs: the
						// user's machines, and the machine's users.
						if(    activity.machineId != null
							&& activity.supervised
							&& !activity.dummyUser
						) {
							HashSet<Integer> ids = (HashSet<Integer>) info.userMachines.get(activity.startUserId.intValue());
							if( ids == null ) {
								ids = new HashSet<Integer>();
								info.userMachines.put(activity.startUserId, ids);
							}
							ids.add(activity.machineId);
							HashSet<Integer> ids2 = (HashSet<Integer>) info.machineUsers.get(activity.machineId.intValue());
							if( ids2 == null ) {
								ids2 = new HashSet<Integer>();
								info.machineUsers.put(activity.machineId, ids2);
							}
							ids2.add(activity.startUserId);
						}
					} else {
						// A repeated row keeps the stage id taken from the activity's first row.
						articleStageId = activity.item.articleStageId;
					}
					if(    _group
						&& !targetIds.contains(activityId)
					) {
						stageInfo = stageAssignments.get(articleStageId);
						// Under a machine filter an activity with no machine never matches,
						// because equals(null) is false.
						if(    machineFilterId == null
							|| machineFilterId.equals(activity.machineId)
							)
						{
							if( activity.supervised ) {
								// A supervised activity becomes an active row only when the
								// current user started it. It is also a free-machine row when its
								// machine needs no supervision.
								if( currentUserId != null && activity.supervised
									&& !activity.dummyUser
									&& currentUserId.intValue() == activity.startUserId.intValue()
								) {
									stageInfo.activeRows.add(activity.entry());
									stageInfo.allRows.add(activity.entry());
									if(    activity.machineId != null
										&& !machineStates.get(activity.machineId).needsSupervision
									) {
										stageInfo.freeMachineRows.add(activity.entry());
									}
									targetIds.add(activityId);
								}
							} else {
								// An unsupervised activity becomes an operator row when the stage
								// target allows the current user and the activity's machine.
								// Either the target names the user and a consistent machine, or
								// the activity's machine has a valid pairing. Example: target user
								// = current user, no target machine, no activity machine gives
								// targetExists true.
								if( currentUserId != null ) {
									targetUserId = null;
									if( !cursor.isNull(cursor.getColumnIndex("_targetUserId")) ) {
										targetUserId = cursor.getInt(cursor.getColumnIndex("_targetUserId"));
									}
									boolean targetMatchesUser =
										targetUserId == null || targetUserId.equals(currentUserId)
									;

									targetMachineId = null;
									if( !cursor.isNull(cursor.getColumnIndex("_targetMachineId")) ) {
										targetMachineId = cursor.getInt(cursor.getColumnIndex("_targetMachineId"));
									}
									boolean targetMatchesMachine =
										targetMachineId == null
										|| targetMachineId.equals(activity.machineId)
									;

									boolean targetExists =
										targetUserId != null
										&& targetMatchesUser
										&& (targetMachineId != null
											? targetMatchesMachine
											: activity.machineId == null)
									;

									StageState state;
									if( activity.machineId != null ) {
										state = machineStates.get(activity.machineId);
									} else {
										state = null;
									}
									if(    targetMatchesUser
										&& targetMatchesMachine
										&& (   targetExists
											|| (   activity.machineId != null
												&& state != null
												&& state.matchStatus == KeyMatchStatus.IS_VALID
											))
									) {
										// A null or empty expertise set places the row with no
										// check. Otherwise the stage's area and the machine's area
										// must each be null or in the set.
										HashSet<Integer> expertiseAreaIds =
											session.settings.expertiseAreas.get();
										if(    expertiseAreaIds != null
											&& !expertiseAreaIds.isEmpty()
										) {
											if(    activity.expertiseAreaId == null
												|| expertiseAreaIds.contains(activity.expertiseAreaId)
											) {
												if(    state == null
													|| state.expertiseAreaId == null
													|| expertiseAreaIds.contains(state.expertiseAreaId)
												) {
													stageInfo.operatorRows.add(activity.entry());
													stageInfo.allRows.add(activity.entry());
													targetIds.add(activityId);
												}
											}
										} else {
											stageInfo.operatorRows.add(activity.entry());
											stageInfo.allRows.add(activity.entry());
											targetIds.add(activityId);
										}
									}
								}
								// Dummy-user activities go to dummyRows whenever they pass the
								// machine filter, even with no logged-in user.
								if( activity.dummyUser ) {
									stageInfo.dummyRows.add(activity.entry());
								}
							}
						}
					}
				}
			}
		} finally {
			// The cursor is closed even when a query or read throws.
			if( cursor != null ) {
				cursor.close();
			}
		}
	}

	/**
	 * Reads every stage row allowed by userFilter and orderBy. The first row of each stage id
	 * fills an ArticleStage and may add it to items. Every row, repeats included, then merges its
	 * order and machine into that stage. A final pass fixes join states and sorts orders. A null
	 * roles0 means no filter flags are computed.
	 */
	public final void loadArticleStages(
		String userFilter
		, String orderBy
		, boolean onlyStartable
		, final HashSet<ArticleStageFilter> roles0
	) {

		final HashSet<ArticleStageFilter> roles = roles0 != null ? roles0 : new HashSet<ArticleStageFilter>();

		final Integer userId = getCurrentUserId();
		// items is cleared, but stages is not, so stages kept from an earlier call are skipped row
		// by row yet still appear in the final pass.
		items.clear();

		final String[] baseColumns = new String[] {
			"tArticleStages.*", "tArticleStages.IsSignatureForStartRequired as XXX",
			"vArticleStageSync.IsNotSynchronized AS isNotSynchronized",
			"vArticleStageStates.StateId AS articleStageStateId",
			"vArticleStageTotalProducedQuantities.TotalProducedQuantity"
			+ " AS _articleStageTotalProducedQuantity",
			"vArticleStageTotalRejectedQuantities.TotalRejectedQuantity"
			+ " AS _articleStageTotalRejectedQuantity",
			"vArticleStageTotalProducedQuantities.NotFromGroupProducedQuantity"
			+ " AS _articleStageNotFromGroupProducedQuantity",
			"vArticleStageTotalRejectedQuantities.NotFromGroupRejectedQuantity"
			+ " AS _articleStageNotFromGroupRejectedQuantity",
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
			"tContacts.Color AS _contactColor",
			"tArticleStageRequestedEvents.ArticleStageId AS closingRequestArticleStageId",
			"vArticleStageStates.CompletionTimestamp AS CompletionTimestamp",
			"vArticleStageTargetsWrap.MachineId AS _targetMachineId",
			"vArticleStageTargetsWrap.UserId AS _targetUserId",
			"vMinScheduledStartTime.Timestamp AS _minScheduledStartTime",
			"aProductionOrders.PlannedStartTimestamp AS _productionOrderPlannedStart",
		};
		// _isSequenceRespected is projected only when the SEQUENCE role is requested, and it is
		// read only then. Mode-specific columns are appended after it.
		String[] columns = (String[]) ArrayUtils.concat(
			roles.contains(ArticleStageFilter.SEQUENCE)
			? (String[]) ArrayUtils.concat(baseColumns
				, new String[]{" CASE WHEN"
					+ " (vArticleStageStates.StateId <> 0"
					+ " OR NOT EXISTS ( SELECT 1 "
					+ " FROM tArticleStageLinks _li "
					+ " JOIN tArticleStages _pras ON _li.PreviousArticleStageId = _pras._id"
					+ " JOIN tArticles _prar ON _pras.ArticleId = _prar._id"
					+ " JOIN vArticleStageStates _prst ON _pras._id = _prst.ArticleStageId"
					+ " WHERE _li.FollowingArticleStageId = tArticleStages._id"
					+ " AND _prst.StateId = 0"
					+ " AND _prar.Quantity > 0))"
					+ " THEN 1 ELSE 0 END AS _isSequenceRespected"})
			: baseColumns
			, Session.articleStages
			? new String[] {
				"tOrderGroups.Code AS _orderGroupCode"
			}
			: new String[] {
				"tArticleStageDescriptions.Description AS articleStageDescription"
				, "vMachinesWrap._id AS machineId"
				, "tArticleDescriptions.Description AS _articleDescription"
				, "aProductionOrderModels._id AS _productionOrderModelArticleId"
				, "aProductionOrderModels.ArticleCode AS _productionOrderModelArticleCode"
				, "aProductionOrderDescriptions.Description AS _productionOrderDescription"
				, "tArticleStageGroups._id AS _articleStageGroupId"
				, "tArticleStageGroups.Code AS _articleStageGroupCode"
				, "tArticleStageGroups.CommonElementId AS _articleStageGroupCommonElementLevel"
				, "vArticleStageGroupTargetQuantities.FullCoverageQuantity AS _articleStageGroupFullCoverageQuantity"
				, "vArticleStageGroupTargetQuantities.MinimumCoverageQuantity AS _articleStageGroupMinimumCoverageQuantity"
				, "vArticleStageGroupIsStartable.IsStartable AS _articleStageGroupIsStartable"
				, "vArticleStageGroupProductionOrderPriorities.Priority AS _articleStageGroupProductionOrderPriority"
				, "vProductionOrderMinPlannedEndTimestamp.minPlannedEndTimestamp AS _productionOrderMinPlannedEnd"
				, "CASE WHEN EXISTS ("
				+ "SELECT * FROM tArticleStageGroupsForArticleStages _gras WHERE _gras.ArticleStageId = tArticleStages._id"
				+ ") THEN 1 ELSE 0 END AS _articleStageAnyGroup"
			})
		;
		Cursor aCursor = null;
		Uri uri;
		// articleStages mode uses one fixed target. Otherwise the target follows the topic and
		// whether a user is logged in, and some targets add a priority column.
		if( Session.articleStages ) {
			uri = ViewInflater.appendQueryParameter(
				IridayProvider.UriTarget.GIESSE_FASI.getUri()
				, "distinct", "true"
			);
		} else {
			IridayProvider.UriTarget target0;
			String[] xtraColumns;
			if( topic == EntityType.MACHINE_DETAIL ) {
				target0 = IridayProvider.UriTarget.FASI_FOR_MACHINE_DETAILS;
				xtraColumns = null;
			} else if( topic == EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL ) {
				target0 = IridayProvider.UriTarget.FASI_FOR_MACHINE_ARTICLE_STAGES;
				xtraColumns = new String[] {
					"tArticleStageMachinePriorities.Priority AS _machinePriority"
				};
			} else if( session.user != null ) {
				target0 = IridayProvider.UriTarget.FASI_FOR_USER;
				xtraColumns = new String[] {
					"tArticleStageUserPriorities.Priority AS _userPriority"
				};
			} else {
				target0 = IridayProvider.UriTarget.FASI;
				xtraColumns = null;
			}
			if( xtraColumns != null ) {
				columns = (String[]) ArrayUtils.concat(columns, xtraColumns);
			}

			// The locale parameter lets the provider choose translated descriptions.
			uri = target0.getUri().buildUpon()
				.appendQueryParameter("locale", locale)
				.appendQueryParameter("distinct", "true")
				.build();
		}

		// Per-call caches keyed by article id, root article id, order id and contact id, so rows
		// that repeat these share one object.
		SparseArray<StageDetails> productions = new SparseArray<StageDetails>();
		SparseArray<WorkRecord> records = new SparseArray<WorkRecord>();
		SparseArray<CustomerOrder> orders = new SparseArray<CustomerOrder>();
		SparseArray<DeferredReport> contacts = new SparseArray<DeferredReport>();

		try {
			aCursor = resolver.query(uri, columns, userFilter, null, orderBy);

			// Fallback color for stages whose color is missing or cannot be parsed.
			int _noColor =
				ContextCompat.getColor(MyApplication.appContext, R.color.skeda_grigio)
			;

			if( aCursor != null ) {
				String str;
				StageDetails stageInfo;
				int articleStageId;
				while( aCursor.moveToNext() ) {
					if( task != null && task.isCancelled() ) {
						break;
					}
					articleStageId = aCursor.getInt(aCursor.getColumnIndex("_id"));
					ArticleStage stage = this.stages.get(articleStageId);

					// The block below runs only on the first row of a stage. Everything after it
					// runs on every row.
					if( stage == null ) {
						stage = new ArticleStage(this.session.source);
						this.stages.put(articleStageId, stage);
						// sequence holds the article stage id. It is later looked up in the
						// machine's unsupervised stage sets.
						stage.sequence = articleStageId;

						stage.type = ArticleStageType.get(
							aCursor.getInt(
								aCursor.getColumnIndex("ArticleStageTypologyId")
							)
						);
						// A group typology gives GROUP. _articleStageAnyGroup is projected only
						// outside articleStages mode, so a stage can be GROUPED only there.
						// Everything else is NORMAL.
						if( stage.type == ArticleStageType.GROUP ) {
							stage.article = StageRowType.GROUP;
						} else {
							if(    !Session.articleStages
								&& aCursor.getInt(
									aCursor.getColumnIndex
										("_articleStageAnyGroup")
								) == 1
							) {
								stage.article = StageRowType.GROUPED;
							} else {
								stage.article = StageRowType.NORMAL;
							}
						}

						// Group stages have no article, so their stageInfo stays null.
						if( stage.article != StageRowType.GROUP ) {
							int id = aCursor.getInt(
								aCursor.getColumnIndex
									("ArticleId")
							);
							stageInfo = productions.get(id);
							if( stageInfo == null ) {
								stageInfo = new StageDetails(this.session.source);
								productions.put(id, stageInfo);
								// Article ids reach the collector only once, when their
								// StageDetails is first built.
								if( articleIdCollector != null ) {
									articleIdCollector.pendingKeys.add(id);
								}
								fillArticle(aCursor, stageInfo, records);
							}
							stage.stageInfo = stageInfo;
						}

						// A closing request marks the stage completed. A completed stage, or one
						// flagged as not synchronized, is disabled.
						stage.completed =
							!aCursor.isNull(
								aCursor.getColumnIndex("closingRequestArticleStageId")
							);
						if(    stage.completed
							|| !aCursor.isNull(aCursor.getColumnIndex("isNotSynchronized"))
							   && aCursor.getInt(aCursor.getColumnIndex("isNotSynchronized")) == 1
						) {
							stage.isEnabled = false;
						}

						stage.index =
							aCursor.getInt(
								aCursor.getColumnIndex("StageId"));

						stage.code =
							aCursor.getString(
								aCursor.getColumnIndex("StageCode"));
						if( Session.articleStages ) {
							stage.description =
								"";
						} else {
							stage.description =
								aCursor.getString(
									aCursor.getColumnIndex
										("articleStageDescription")
								);
						}

						// Invalid color strings are logged and replaced by the fallback color, so
						// one bad value does not stop the load.
						Integer color = null;
						str =
							aCursor.getString(
								aCursor.getColumnIndex("Color")
							);
						if( str != null ) {
							try {
								color = Color.parseColor(str);
							} catch( Exception exc ) {
								ErrorLogger.logException(exc);
							}
						}
						if( color == null ) {
							color = _noColor;
						}
						stage.currentUsers = color;

						stage.position = aCursor.getInt(aCursor.getColumnIndex("RoleId"));

						stage.isFinished =
							aCursor.getInt(aCursor.getColumnIndex("MultiplyPerQuantity"))
							== 1
						;
						stage.isVisible =
							aCursor.getInt(aCursor.getColumnIndex("DisableActualActivityCustomId"))
							== 1
						;

						if( !aCursor.isNull(aCursor.getColumnIndex("UsersNr")) ) {
							stage.usersLimit = aCursor.getInt(aCursor.getColumnIndex("UsersNr"));
						}
						if( !aCursor.isNull(aCursor.getColumnIndex("MachinesNr")) ) {
							stage.machinesLimit = aCursor.getInt(aCursor.getColumnIndex("MachinesNr"));
						}

						stage.isPaused =
							aCursor.getInt(aCursor.getColumnIndex("IsExternal")) == 1
						;
						stage.isLocked =
							aCursor.getInt(aCursor.getColumnIndex("IsRework")) == 1
						;

						stage.progress =
							aCursor.getInt(aCursor.getColumnIndex("VisualOrder"));

						stage.isSkipped =
							aCursor.getInt(
								aCursor.getColumnIndex("IsForClosing")) == 1
						;
						stage.isBlocked =
							aCursor.getInt(aCursor.getColumnIndex("IsIndirect"))
							== 1
						;

						if( !aCursor.isNull(
							aCursor.getColumnIndex("IsWithDeferredQuantity"))
							) {
							stage.isReady =
								aCursor.getInt(
									aCursor.getColumnIndex("IsWithDeferredQuantity")
								) == 1;
						}

						if(!aCursor.isNull(
							aCursor.getColumnIndex("ExpertiseAreaId"))) {
							stage.orderNumber = aCursor.getInt(
									aCursor.getColumnIndex("ExpertiseAreaId"));
						}
						stage.isDirty =
							aCursor.getInt(
								aCursor.getColumnIndex("IsSignatureForStartRequired"))==1;
						stage.isOptional =
							aCursor.getInt(
								aCursor.getColumnIndex("IsSignatureForCompletionRequired"))==1;

						// True only for a non-group MultiplyPerQuantity stage whose unit flag is
						// set and whose article quantity is exactly 1. The right-hand side also
						// assigns stageInfo as a side effect.
						stage.isHighPriority = (
							   !stage.isGroup()
							&& stage.isFinished
							&& (stageInfo = stage.stageInfo).unit.flag
							&& stageInfo.quantity.compareTo(BigDecimal.ONE) == 0)
						;

						// Quantities are read only for MultiplyPerQuantity stages. remainingHours (the piece counter)
						// accumulates the non-group produced and rejected amounts on top of its
						// starting value.
						if( stage.isFinished ) {
							long a;
							if( session.settings.enableLocalProcessedCounter ) {
								if( !aCursor.isNull(
									aCursor.getColumnIndex("_articleStageNotFromGroupProducedQuantity"))
								) {
									a = aCursor.getLong(
										aCursor.getColumnIndex("_articleStageNotFromGroupProducedQuantity")
									);
									stage.remainingHours =
										stage.remainingHours
											.add(DbUtils.toDecimal(a))
									;
								}
								if( !aCursor.isNull(
									aCursor.getColumnIndex("_articleStageNotFromGroupRejectedQuantity"))
								) {
									a = aCursor.getLong(
										aCursor.getColumnIndex("_articleStageNotFromGroupRejectedQuantity")
									);
									stage.remainingHours =
										stage.remainingHours
											.add(DbUtils.toDecimal(a))
									;
								}
							}
							if( !aCursor.isNull(
								aCursor.getColumnIndex("_articleStageTotalProducedQuantity"))
								) {
								a = aCursor.getLong(
									aCursor.getColumnIndex("_articleStageTotalProducedQuantity")
								);
								stage.totalHours =
									DbUtils.toDecimal(a)
								;
							}
							if( !aCursor.isNull(
								aCursor.getColumnIndex("_articleStageTotalRejectedQuantity"))
								) {
								a = aCursor.getLong(
									aCursor.getColumnIndex("_articleStageTotalRejectedQuantity")
								);
								stage.doneHours =
									DbUtils.toDecimal(a)
								;
							}
						}

						// Only for MultiplyPerQuantity stages. A group always qualifies. A
						// non-group needs quantity above zero, plus either showProducedQuantityAlways or
						// not being an integer-unit article of quantity exactly 1. A quantity of 0
						// always gives false.
						stage.notStartable = (
							   stage.isFinished
							&& (    stage.isGroup()
								 || (stage.stageInfo.quantity.compareTo(BigDecimal.ZERO) > 0)
									&& (   session.settings.showProducedQuantityAlways
										|| !(    stage.stageInfo.unit.flag
											&& stage.stageInfo.quantity.compareTo(BigDecimal.ONE) == 0
								)))
						);

						// The raw state id: the code here tests 0 to 4.
						stage.stageType =
							aCursor.getInt(
								aCursor.getColumnIndex("articleStageStateId")
							);

						// Example: CompletionTimestamp 1,000 with expiry 500 gives 1,500; at
						// TimeSync.getTime() 2,000 the stage is not reopenable. This uses TimeSync.getTime(),
						// not currentTime.
						if(   stage.stageType == 4
								&& session.settings.reopeningTimeLimitMs != null
							) {
							stage.notReopenable =
								(
									aCursor.getLong(
										aCursor.getColumnIndex("CompletionTimestamp")
									)
									+ session.settings.reopeningTimeLimitMs
								) < TimeSync.getTime();
						} else {
							stage.notReopenable = false;
						}

						// The stage receives the aggregate's set and list objects themselves, not
						// copies. Stages with no open activity keep their own defaults. linkedIds
						// becomes the machines the current user works on for this stage.
						ActivityAggregate s = stageAssignments.get(articleStageId);
						if( s != null ) {
							stage.addedIds = s.supervisedUserIds;
							stage.removedIds = s.topLevelSupervisedUserIds;
							stage.blockedIds = s.allMachineIds;
							stage.readyIds = s.supervisedMachineIds;

							stage.byMachine = s.machineUsers;
							stage.byOperator = s.topLevelActivities;
							if( userId != null ) {
								stage.linkedIds = (HashSet<Integer>) s.userMachines.get(userId.intValue());
							}

							stage.history = s.activeRows;
							stage.tasks = s.freeMachineRows;
							stage.notes = s.operatorRows;
							stage.photos = s.allRows;
							stage.attachments = s.dummyRows;
						}
						// hasSupervision: the current user has a supervised activity on the stage.
						// inProgress: that activity is also top-level.
						stage.hasSupervision =
							userId != null
							&& stage.addedIds.contains(userId)
						;
						stage.inProgress =
							userId != null
							&& stage.removedIds.contains(userId)
						;

						// IsIndirect stages in state 0 or 3, or in state 1 without the user's own
						// supervision, are shown as state 2. Example: state 1 with another user
						// working gives 2.
						if( stage.isBlocked ) {
							int stateId = stage.stageType;
							if(    stateId == 1 && !stage.hasSupervision
								|| stateId == 3
								|| stateId == 0
							) {
								stage.stageType = 2;
							}
						}

						// A stage with a machine scope counts as machine-based, and quantity holds
						// that scope id.
						stage.multiUser =
							!aCursor.isNull(aCursor.getColumnIndex("MachineScopeId"))
						;

						if( stage.multiUser ) {
							stage.quantity = aCursor.getInt(
								aCursor.getColumnIndex("MachineScopeId")
							);
						}

						// The per-user priority goes into estimatedDays. The per-machine priority
						// goes into estimatedHoursPhase, and only under a machine filter.
						if( !aCursor.isNull(aCursor.getColumnIndex("_userPriority")) ) {
							stage.estimatedDays = aCursor.getDouble(
								aCursor.getColumnIndex("_userPriority")
							);
						}
						if(    this.machineFilterId != null
							&& !aCursor.isNull(aCursor.getColumnIndex("_machinePriority"))
						) {
							stage.estimatedHoursPhase = aCursor.getDouble(
								aCursor.getColumnIndex("_machinePriority")
							);
						}

						// Join status is worked out only for state 1. When the user already
						// supervises, it is ongoing, grouped or not, on a machine or not.
						if( stage.stageType == 1 ) {
							if( stage.hasSupervision ) {
								if( stage.inProgress ) {
									stage.startState = stage.multiUser
										? JoinStatus.ONGOING_ON_MACHINE_NOT_GROUPED
										: JoinStatus.ONGOING_NO_MACHINE_NEEDED_NOT_GROUPED;
								} else {
									stage.startState = stage.multiUser
										? JoinStatus.ONGOING_ON_MACHINE_GROUPED
										: JoinStatus.ONGOING_NO_MACHINE_NEEDED_GROUPED;
								}
							} else {
								// Example: usersLimit 2 with two supervised users blocks a manual
								// stage, while a machine stage stays joinable only without
								// supervision. Full machine slots (all machine ids counted) give
								// JOINABLE_ON_IN_USE_MACHINE.
								if(    stage.usersLimit != null
									&& stage.addedIds.size() >= stage.usersLimit
								) {
									stage.startState = stage.multiUser
										? JoinStatus.JOINABLE_ONLY_NOT_SUPERVISED
										: JoinStatus.NOT_STARTABLE_MAX_USERS_NR;
								} else {
									if(    stage.multiUser
										&& stage.machinesLimit != null
										&& stage.blockedIds.size() >= stage.machinesLimit
									) {
										stage.startState = JoinStatus.JOINABLE_ON_IN_USE_MACHINE;
									} else {
										stage.startState = JoinStatus.JOINABLE;
									}
								}
							}
						}

						if( !aCursor.isNull(aCursor.getColumnIndex("LimitQuantity")) ) {
							stage.hours = DbUtils.toDecimal(
								aCursor.getLong(
								aCursor.getColumnIndex("LimitQuantity")
							));
						}

						// startable is always true unless the startable-only setting is on. A
						// group stays out of items only when onlyStartable is requested and the
						// group is not startable.
						boolean startable;
						switch( stage.article ) {
							case GROUP:
								startable = !this.session.settings.isStartableOnly()
									|| aCursor.getInt(aCursor.getColumnIndex("_articleStageGroupIsStartable")) == 1
								;

								if( !onlyStartable || startable ) {
									stage.groupInfo	= new StageGroupInfo();
									stage.groupInfo.code =
										aCursor.getString(aCursor.getColumnIndex("_articleStageGroupCode"));
									stage.groupInfo.quantity =
										readCoverageQuantity(aCursor, session.settings.articleStageGroupQuantityCoverage);
									if( !aCursor.isNull(aCursor.getColumnIndex("_articleStageGroupProductionOrderPriority")) ) {
										stage.groupInfo.priority =
											aCursor.getDouble(aCursor.getColumnIndex("_articleStageGroupProductionOrderPriority"));
									}
									items.add(
									  new StageListItem(StageRowType.GROUP, stage)
									);
								}
								// When listed despite not being startable, the group is marked
								// with the SEQUENCE flag.
								if( roles.contains(ArticleStageFilter.SEQUENCE) && !onlyStartable && !startable ) {
									stage.selectedIds.add(ArticleStageFilter.SEQUENCE);
								}
								break;
							case GROUPED:
								// GROUPED stages are never listed for the group topic. For
								// ARTICLE_STAGES and machine-detail stages they are listed only
								// when showGroupedArticleStages is on.
								if(    this.topic != EntityType.ARTICLE_STAGE_GROUP
									&& (    (   this.topic != EntityType.ARTICLE_STAGES
												&& this.topic != EntityType.ARTICLE_STAGES_FOR_MACHINE_DETAIL
											)
										 || this.session.settings.showGroupedArticleStages
										)
								) {
									items.add(
									  new StageListItem(StageRowType.GROUPED, stage)
									);
								}
								break;
							case NORMAL:
								items.add(
									new StageListItem(StageRowType.NORMAL, stage)
								);
								break;
							default:
								break;
						}

						// position holds RoleId. The flag is set when no user is logged in or the
						// user lacks that role.
						if (roles.contains(ArticleStageFilter.USER_ROLES)
						&& (   session.user == null
							|| !session.user.roleIds.contains(stage.position)
						)) {
							stage.selectedIds.add(ArticleStageFilter.USER_ROLES);
						}

						// Only NORMAL stages are flagged for an unmet sequence.
						if(    roles.contains(ArticleStageFilter.SEQUENCE)
							&& stage.article == StageRowType.NORMAL
							&& aCursor.getInt(aCursor.getColumnIndex("_isSequenceRespected")) == 0
						) {
							stage.selectedIds.add(ArticleStageFilter.SEQUENCE);
						}

						// A planned start more than the tolerance after currentTime is flagged.
						// Example: tolerance 1 day and start at now + 2 days gives start − 1 day >
						// now, so the flag is set. A missing start is flagged only when unplanned
						// orders are hidden.
						if(    roles.contains(ArticleStageFilter.PRODUCTION_ORDER_PLANNED_START_DATE)
							&& (   session.settings.plannedStartFilterToleranceDays > -1
									|| session.settings.hideNotPlannedProductionOrders
								))
						{
							if( !aCursor.isNull(aCursor.getColumnIndex("_productionOrderPlannedStart")) ) {
								if( session.settings.plannedStartFilterToleranceDays > -1 ) {
									long offset = session.settings.plannedStartFilterToleranceDays * 86400000L;
									if( offset < 0 ) {
										offset =  0;
									}
									if(    aCursor.getLong(aCursor.getColumnIndex("_productionOrderPlannedStart"))
										 - offset
										 > currentTime
									) {
										stage.selectedIds.add(ArticleStageFilter.PRODUCTION_ORDER_PLANNED_START_DATE);
									}
								}
							} else if( session.settings.hideNotPlannedProductionOrders ) {
								stage.selectedIds.add(ArticleStageFilter.PRODUCTION_ORDER_PLANNED_START_DATE);
							}
						}

						// Flags stages whose earliest scheduled start is a day or more away, the
						// same cut-off that buildStageWhereClause applies in SQL.
						if(    roles.contains(ArticleStageFilter.SCHEDULATION)
							&& !aCursor.isNull(aCursor.getColumnIndex("_minScheduledStartTime"))
							&& aCursor.getLong(aCursor.getColumnIndex("_minScheduledStartTime"))
							   >= currentTime + 86400000L
						) {
							stage.selectedIds.add(ArticleStageFilter.SCHEDULATION);
						}

						if(    roles.contains(ArticleStageFilter.NOT_REOPENABLE)
							&& stage.notReopenable
						) {
							stage.selectedIds.add(ArticleStageFilter.NOT_REOPENABLE);
						}

						// orderNumber holds the stage's ExpertiseAreaId. A null expertise set adds
						// no flag.
						if(    roles.contains(ArticleStageFilter.USER_EXPERTISE_AREA_INCOMPATIBLE_WITH_STAGE)
							&& stage.orderNumber != null
						) {
							HashSet<Integer> expertiseAreaIds =
								session.settings.expertiseAreas.get();
							if(    expertiseAreaIds != null
								&& !expertiseAreaIds.contains(stage.orderNumber)
							) {
								stage.selectedIds.add(ArticleStageFilter.USER_EXPERTISE_AREA_INCOMPATIBLE_WITH_STAGE);
							}
						}

						// The target and pairing flags start set on the stage's first row. Any
						// later row that matches clears them, so a flag survives only if no row
						// matched.
						if(    roles.contains(ArticleStageFilter.TARGET)
						) {
							stage.selectedIds.add(ArticleStageFilter.TARGET);
						}
						if( roles.contains(ArticleStageFilter.TARGET_MACHINE) ) {
							stage.selectedIds.add(ArticleStageFilter.TARGET_MACHINE);
						}
						if( roles.contains(ArticleStageFilter.TARGET_USER) ) {
							stage.selectedIds.add(ArticleStageFilter.TARGET_USER);
						}
						if( roles.contains(ArticleStageFilter.USER_MACHINE_PAIRING) ) {
							stage.selectedIds.add(ArticleStageFilter.USER_PAIRED_TO_OTHER_MACHINE);
							stage.selectedIds.add(ArticleStageFilter.SELECTED_MACHINE_PAIRED_TO_OTHER_USER);
						}
					}

					// Every row, repeats included, may add its order, so a production order
					// collects all the orders joined to it.
					if( !stage.isGroup() ) {
						addOrderToProductionOrder(aCursor
							, stage.stageInfo.productionOrder, orders, contacts);
					}
					Integer machineId = null;
					if( !aCursor.isNull(aCursor.getColumnIndex("machineId")) ) {
						machineId = aCursor.getInt(aCursor.getColumnIndex("machineId"));
					}
					Integer targetMachineId = null;
					if( !aCursor.isNull(aCursor.getColumnIndex("_targetMachineId")) ) {
						targetMachineId = aCursor.getInt(aCursor.getColumnIndex("_targetMachineId"));
					}
					boolean targetMatchesMachine =
						targetMachineId == null || targetMachineId.equals(machineId)
					;

					Integer targetUserId = null;
					if( !aCursor.isNull(aCursor.getColumnIndex("_targetUserId")) ) {
						targetUserId = aCursor.getInt(aCursor.getColumnIndex("_targetUserId"));
					}
					boolean targetMatchesUser =
						userId == null || targetUserId == null || userId.equals(targetUserId)
					;
					// For machine stages a defined target needs a matching target machine as well
					// as a matching user.
					boolean targetDefinedAndMatch =
						targetUserId != null
						&& targetMatchesUser
						&& (!stage.multiUser || (
							   targetMachineId != null
							&& targetMatchesMachine
					))
					;
					if(    roles.contains(ArticleStageFilter.TARGET_MACHINE)
						&& targetMatchesMachine
					) {
						stage.selectedIds.remove(ArticleStageFilter.TARGET_MACHINE);
					}
					if( roles.contains(ArticleStageFilter.TARGET_USER) && targetMatchesUser) {
						stage.selectedIds.remove(ArticleStageFilter.TARGET_USER);
					}
					if(    roles.contains(ArticleStageFilter.TARGET)
						&& targetMatchesUser
						&& targetMatchesMachine
					) {
						stage.selectedIds.remove(ArticleStageFilter.TARGET);
					}

					// Each machine is rated once per stage. A machine whose status was paired
					// elsewhere is not added to addedMachineIds, so a later row can rate it again.
					// machineStates must hold an entry for this id.
					if( machineId != null && !stage.addedMachineIds.contains(machineId) ) {
						StageState state = machineStates.get(machineId);
						MachineStatus2 equipmentStatus;

						// Counts the supervised machines plus the unsupervised top-level machine
						// activities. Example: one of each with machinesLimit 2 makes the machine
						// full.
						int assignedActivitiesCount =
							  stage.readyIds.size()
							+ stage.byOperator.size()
						;
						// The checks run in a set order: the user's own machine, then a pairing
						// mismatch with no matching target, then unavailability, then a free
						// machine, then a machine in use.
						if(    stage.linkedIds != null
							&& stage.linkedIds.contains(machineId)
						) {
							equipmentStatus = MachineStatus2.IN_USE_BY_LOGGED_USER;
						} else {
							if(    !targetDefinedAndMatch
								&& state.matchStatus != KeyMatchStatus.IS_VALID
							) {
								if( state.matchStatus == KeyMatchStatus.HAS_OTHER_USER_MATCH ) {
									equipmentStatus = MachineStatus2.PAIRED_TO_OTHER_USER;
								} else {
									equipmentStatus = MachineStatus2.PAIRED_TO_OTHER_MACHINE;
								}
							} else if( state.unavailable != null ) {
								equipmentStatus = MachineStatus2.UNAVAILABLE;
							} else if(    state.userIds.isEmpty()
										  && state.unsupervisedStageIds.isEmpty()
							) {
								if(    stage.machinesLimit != null
									&& assignedActivitiesCount >= stage.machinesLimit
								) {
									equipmentStatus = MachineStatus2.FREE_FULL_MACHINES;
								} else {
									// isOperating means some machine still lets the user start or
									// join this stage. isSearching means such a machine needs no
									// supervision. The final pass reads both.
									stage.isOperating = true;
									if( state.needsSupervision ) {
										equipmentStatus = MachineStatus2.FREE;
									} else {
										equipmentStatus = MachineStatus2.FREE_SUPERVISION_NOT_NEEDED;
										stage.isSearching = true;
									}
								}
							} else {
								// sequence equals articleStageId, so both names look up the same
								// stage id.
								if( state.unsupervisedStageIds.contains(stage.sequence) ) {
									if( state.ungroupedUnsupervisedStageIds.contains(stage.sequence) ) {
										equipmentStatus = MachineStatus2.IN_USE_NOT_SUPERVISED_NOT_GROUPED;
										stage.isOperating = true;
									} else {
										equipmentStatus = MachineStatus2.IN_USE_NOT_SUPERVISED_GROUPED;
									}
								} else {
									if( state.userStageIds.contains(articleStageId) ) {
										if(state.ungroupedUserStageIds.contains(articleStageId)) {
											equipmentStatus = MachineStatus2.IN_USE_BY_ANOTHER_USER_NOT_GROUPED;
											stage.isOperating = true;
										} else {
											equipmentStatus = MachineStatus2.IN_USE_BY_ANOTHER_USER_GROUPED;
										}
									} else if( !state.exclusive ) {
										if(    stage.machinesLimit != null
											&& assignedActivitiesCount >= stage.machinesLimit
										) {
											equipmentStatus = MachineStatus2.BUSY_FULL_MACHINES;
										} else {
											stage.isOperating = true;
											if( state.needsSupervision ) {
												equipmentStatus = MachineStatus2.BUSY_NOT_EXCLUSIVE;
											} else {
												equipmentStatus = MachineStatus2.BUSY_NOT_EXCLUSIVE_SUPERVISION_NOT_NEEDED;
												stage.isSearching = true;
											}
										}
									} else {
										equipmentStatus = MachineStatus2.BUSY_EXCLUSIVE;
									}
								}
							}
						}

						// machines paired elsewhere are listed only in the machine detail
						if(    this.machineFilterId != null
							|| (   equipmentStatus != MachineStatus2.PAIRED_TO_OTHER_MACHINE
								&& equipmentStatus != MachineStatus2.PAIRED_TO_OTHER_USER
							)
						) {
							// The first status of a machine is stored. Later rows replace it only
							// with statuses that are not paired elsewhere. Machines that need no
							// supervision also go into operators.
							MachineState entry = (MachineState) stage.pairedByMachine.get(machineId.intValue());
							if( entry == null ) {
								entry = new MachineState(
									machineId, equipmentStatus
								);
								stage.pairedByMachine.put(machineId, entry);
								stage.machineStates.add(entry);
								if( !state.needsSupervision ) {
									stage.operators.add(entry);
								}
							} else if(    equipmentStatus != MachineStatus2.PAIRED_TO_OTHER_MACHINE
									   && equipmentStatus != MachineStatus2.PAIRED_TO_OTHER_USER
							) {
								entry.status = equipmentStatus;
							}

							// A pairing flag is cleared as soon as one listed machine does not
							// have that pairing status.
							if( roles.contains(ArticleStageFilter.USER_MACHINE_PAIRING) ) {
								if( equipmentStatus != MachineStatus2.PAIRED_TO_OTHER_MACHINE ) {
									stage.selectedIds.remove(ArticleStageFilter.USER_PAIRED_TO_OTHER_MACHINE);
								}
								if( equipmentStatus != MachineStatus2.PAIRED_TO_OTHER_USER ) {
									stage.selectedIds.remove(ArticleStageFilter.SELECTED_MACHINE_PAIRED_TO_OTHER_USER);
								}
							}

							if(    equipmentStatus != MachineStatus2.PAIRED_TO_OTHER_MACHINE
								   && equipmentStatus != MachineStatus2.PAIRED_TO_OTHER_USER
							) {
								stage.addedMachineIds.add(machineId);
							}
						}

						// Under a machine filter the join state is finalized row by row for that
						// machine. Otherwise the pass after the loop does it.
						if( machineFilterId != null ) {
							if(    stage.stageType == 1
								&& !stage.hasSupervision
								&& !stage.isOperating
							) {
								stage.startState = JoinStatus.NOT_STARTABLE_MACHINES_UNAVAILABLE;
							}
							// Joining without supervision is impossible on a supervised machine,
							// and unavailable when the machine is busy or full.
							if( stage.startState == JoinStatus.JOINABLE_ONLY_NOT_SUPERVISED ) {
								if( state.needsSupervision ) {
									stage.startState = JoinStatus.NOT_STARTABLE_MAX_USERS_NR;
								} else {
									switch( equipmentStatus ) {
										case IN_USE_BY_ANOTHER_USER_NOT_GROUPED:
										case IN_USE_BY_ANOTHER_USER_GROUPED:
										case IN_USE_NOT_SUPERVISED_NOT_GROUPED:
										case IN_USE_NOT_SUPERVISED_GROUPED:
										case FREE_FULL_MACHINES:
										case BUSY_FULL_MACHINES:
										case BUSY_EXCLUSIVE:
										case BUSY_NOT_EXCLUSIVE:
											stage.startState = JoinStatus.NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE;
											break;
										default:
											break;
									}
								}
							}
							stage.setOrdinamentoByMachine(machineFilterId);
						}
					}
				}
			}
		} finally {
			if( aCursor != null ) {
				aCursor.close();
			}
		}
		// This pass runs only without a machine filter and checks every entry in stages, earlier
		// ones included. A machine stage in state 1 with no usable machine becomes unavailable. A
		// join-without-supervision state becomes max-users when no unsupervised machine exists,
		// and unavailable when none of them is free.
		if(    (this.task == null || !this.task.isCancelled())
			&& this.machineFilterId == null
		) {
			for( int i=0; i<stages.size(); ++i ) {
				ArticleStage st = stages.valueAt(i);
				if( this.task != null && this.task.isCancelled() ) {
					break;
				}
				if( st.multiUser ) {
					if(    st.stageType == 1
						&& !st.hasSupervision
						&& !st.isOperating
					) {
						st.startState = JoinStatus.NOT_STARTABLE_MACHINES_UNAVAILABLE;
					}
					if( st.startState == JoinStatus.JOINABLE_ONLY_NOT_SUPERVISED ) {
						if( st.operators.size() == 0 ) {
							st.startState = JoinStatus.NOT_STARTABLE_MAX_USERS_NR;
						} else {
							if( !st.isSearching ) {
								st.startState = JoinStatus.NOT_STARTABLE_JOINABLE_ONLY_NOT_SUPERVISED_UNAVAILABLE;
							}
						}
					}
				}
				// Every stage gets its sort key refreshed, machine-based or not.
				st.updateSortKey();
			}
		}
		// Orders are sorted per production order. The sort stops with a return if the task is
		// cancelled.
		if( this.task == null || !this.task.isCancelled() ) {
			for( int i=0; i<records.size(); ++i ) {
				if( this.task != null && this.task.isCancelled() ) {
					return;
				}
				Collections.sort(records.valueAt(i).orders);
			}
		}
	}

	/**
	 * Records on each known machine whether it is unavailable right now and until when. Machines
	 * missing from the map are skipped. Several active windows keep the latest end, and a null end
	 * overrides any of them. Example: ends 500 and 800 keep 800.
	 */
	public final void loadMachineUnavailabilities(SparseArray<? extends AvailabilityState> machineStates, Integer machineId) {
		long now = TimeSync.getTime();
		String[] columns = {
			"MachineId",
			"EndTimestamp"
		};

		// A window is active when it has started by now and has no end or ends after now.
		String selection = ViewInflater.startBuilder(
			  "StartTimestamp<=" + now
			, " AND (EndTimestamp IS NULL OR EndTimestamp > "
		).append(now).append(")").toString();
		if( machineId != null ) {
			selection += " AND MachineId = " + machineId;
		}
		Uri uri =
			ViewInflater.appendQueryParameter(
				IridayProvider.UriTarget.MACHINE_UNAVAILABILITIES.getUri()
				, "distinct", "true"
			);
		Cursor aCursor = null;

		try {
			aCursor = resolver.query(uri, columns, selection, null, null);

			if(aCursor != null) {
				Long endTime;
				while (aCursor.moveToNext()) {
					if( task != null && task.isCancelled()) {
						break;
					}
					AvailabilityState state = machineStates.get(
						aCursor.getInt(aCursor.getColumnIndex("MachineId"))
					);
					if( state != null ) {
						endTime = null;
						if (!aCursor.isNull(
							aCursor.getColumnIndex("EndTimestamp"))) {
							endTime = aCursor.getLong(
								aCursor.getColumnIndex("EndTimestamp")
							);
						}
						// The first active window found sets the end time; later rows compare
						// against it.
						if (state.unavailable == null) {
							state.unavailable = new AvailabilityState.EndTime();
							state.unavailable.value = endTime;
							continue;
						}
						// a null end time means unavailable with no end and wins over any other
						if (endTime != null
							&& ((Long) state.unavailable.value == null
								|| endTime <= (Long) state.unavailable.value)
						) {
							continue;
						}
						state.unavailable.value = endTime;
					}
				}
			}
		} finally {
			if( aCursor != null ) {
				aCursor.close();
			}
		}
	}

	/**
	 * Null when there is no session or no logged-in user.
	 */
	public final Integer getCurrentUserId() {
		if(   (session != null)
		   && (session.user != null)
		) {
			return session.user.id;
		}
		return null;
	}

	/**
	 * Rebuilds machineStates, limited to one machine under a filter. It then marks the current
	 * user's invalid pairings on those machines.
	 */
	public final void loadMachines()
	{
		machineStates.clear();

		final String[] columns = {
			"vMachinesWrap._id AS _machineId"
			,"vMachinesWrap.Code AS _machineCode"
			,"vMachinesWrap.ExpertiseAreaId AS _MachineExpertiseAreaId"
			,"tMachineDescriptions.Description AS _description"
			,"tMachineTypes.IsAutomatic AS _isAutomatic"
			,"tMachineTypes.IsExclusive AS _isExclusive"
		};

		String whereClause;
		if( this.machineFilterId != null ) {
			whereClause = "vMachinesWrap._id = " + this.machineFilterId;
		} else {
			whereClause = null;
		}

		Uri uri = IridayProvider.UriTarget.MACCHINE.getUri().buildUpon()
			.appendQueryParameter("locale", locale)
			.appendQueryParameter("distinct", "true")
			.build();
		int machineId;
		Cursor aCursor = null;
		try {
			aCursor = resolver.query(uri, columns
					, whereClause, null, "vMachinesWrap._id"
					);
			if (aCursor != null) {
				while (aCursor.moveToNext()) {
					if (task != null && task.isCancelled()) {
						break;
					}
					machineId = aCursor.getInt(aCursor.getColumnIndex("_machineId"));
					// A machine id already seen keeps the values from its first row.
					if (machineStates.get(machineId) == null) {
						StageState machineState = new StageState();
						machineState.machineId = machineId;

						machineState.machineCode = aCursor.getString(aCursor.getColumnIndex("_machineCode"));

						if( !aCursor.isNull(aCursor.getColumnIndex("_MachineExpertiseAreaId")) ) {
							machineState.expertiseAreaId =
								aCursor.getInt(aCursor.getColumnIndex("_MachineExpertiseAreaId"));
						}
						machineState.exclusive =
							aCursor.getInt(aCursor.getColumnIndex("_isExclusive")) == 1;

						machineState.description =
							aCursor.getString(aCursor.getColumnIndex("_description"));
						// An empty description falls back to the machine code.
						if( TextUtils.isEmpty(machineState.description) ) {
							machineState.description = machineState.machineCode;
						}

						// Machines that are not automatic need supervision.
						machineState.needsSupervision =
							aCursor.getInt(aCursor.getColumnIndex("_isAutomatic")) == 0;
						machineStates.put(machineId, machineState);
					}
				}
			}
		} finally {
			if( aCursor != null ) {
				aCursor.close();
			}
		}
		// Only invalid pairings are read, so machines without one keep their default match status.
		// The machine filter is applied here too, keeping every pairing on a machine that has an
		// entry.
		if( getCurrentUserId() != null ) {
			String pairingsWhere = ViewInflater.concat("UserId = ", getCurrentUserId());
			if( this.machineFilterId != null ) {
				pairingsWhere = ViewInflater.startBuilder(pairingsWhere, " AND MachineId = ")
					.append(this.machineFilterId).toString();
			}
			pairingsWhere += " AND IsValid = 0";

			aCursor = null;
			try {
				aCursor = resolver.query(
					IridayProvider.UriTarget.USER_MACHINE_PAIRINGS.getUri(),
					null,
					pairingsWhere, null, null
				);
				if (aCursor != null) {
					while (aCursor.moveToNext()) {
						if(task != null && task.isCancelled()) {
							break;
						}
						machineId = aCursor.getInt(aCursor.getColumnIndex("MachineId"));
						if (aCursor.getInt(aCursor.getColumnIndex("HasOtherUserMatch")) == 1) {
							// Another user's match wins. Any other invalid pairing is recorded as
							// a machine-type match.
							machineStates.get(machineId).matchStatus =
								KeyMatchStatus.HAS_OTHER_USER_MATCH;
						} else {
							machineStates.get(machineId).matchStatus =
								KeyMatchStatus.HAS_OTHER_MACHINE_TYPE_MATCH;
						}
					}
				}
			} finally {
				if (aCursor != null)
				{
					aCursor.close();
				}
			}
		}
	}
}
