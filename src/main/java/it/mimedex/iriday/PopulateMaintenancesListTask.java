/*
 * Loads, in the background, the maintenance list for either machines or equipment serial numbers
 * and turns it into the flat rows the list shows. The background step opens the user's session,
 * builds an expertise-area SQL filter and, if asked, the user's role ids, then runs two raw
 * queries through the content provider: one for the items and one for each item's maintenance
 * definitions joined to their latest report. Maintenances that define a worked-time,
 * worked-quantity or period threshold get a status for it, and items are then filtered by search
 * text, status and roles into title, item and detail rows. The result is placed in resultSlot and,
 * on the main thread, handed to the headless list state, which marks the task finalized.
 */
package it.mimedex.iriday;

import unnamed.ViewInflater;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import unnamed.AlertStatus;
import unnamed.ArticleInfo;
import unnamed.DenormValue;
import unnamed.ErrorLogger;
import unnamed.ExpandedState;
import unnamed.HolderContext;
import unnamed.IntPair;
import unnamed.ItemType;
import unnamed.ListRow;
import unnamed.MaintenanceForItem;
import unnamed.MaintenanceItem;
import unnamed.MaintenanceRowType;
import unnamed.MaintenanceTypeInfo;
import unnamed.MonetaryAmount;
import unnamed.ReceiverState;
import unnamed.ScheduleState;
import unnamed.Strings;
import unnamed.TaskOptions;
import unnamed.TaskState;
import unnamed.TimeMaintenance;

/**
 * Uses no parameters, progress or result value: the output travels through resultSlot and
 * maintenanceData, which onPostExecute hands to the headless state.
 */
public final class PopulateMaintenancesListTask extends AsyncTask<Void, Void, Void>
{
	/**
	 * Source of the fragment (user id, session, history request), the item type, the list's
	 * expanded state, and the receiver of the result.
	 */
	public final MaintenancesHeadless headless;
	public final TaskOptions options;
	/**
	 * Holds the built ReceiverState in its value; it stays unset when the item type is
	 * unsupported.
	 */
	public final HolderContext resultSlot;
	
	/**
	 * SQL fragment appended after the WHERE clause; empty when no expertise area is selected. Only
	 * the two machine queries append it.
	 */
	public String expertiseFilter;
	/**
	 * Replaced in doInBackground by the session opened for the user, then assigned to the fragment
	 * in onPostExecute.
	 */
	public UserSession maintenanceData;
	
	public final ContentResolver resolver;
	/**
	 * Embedded as a quoted literal in the description joins, so only descriptions stored for this
	 * exact locale string are found.
	 */
	public final String locale;
	
	public PopulateMaintenancesListTask(MaintenancesHeadless headless, TaskOptions options)
	{
		this.maintenanceData = new UserSession();
		this.resultSlot = new HolderContext(28);
		// Taken from the application context, so the task does not hold an activity to reach the
		// provider.
		this.resolver = MyApplication.appContext.getContentResolver();
		this.locale = Locale.getDefault().toString();
		this.headless = headless;
		
		// copia delle opzioni
		this.options = new TaskOptions();
		this.options.searchText = options.searchText;
		this.options.showExpired = options.showExpired;
		this.options.showAlert = options.showAlert;
		this.options.showOk = options.showOk;
		this.options.filterByRoles = options.filterByRoles;
	}
	
	
	@Override
	public final Void doInBackground(Void... arg0)
	{
		Cursor cursor = null;
		
		{
			// Opened first, because the expertise-area selection comes from this session's
			// settings.
			maintenanceData = UserSession.openForUser(headless.fragment.getUserId());
			HashSet<Integer> expertiseAreaIds = maintenanceData.settings.expertiseAreaFilter.getSelectedIds();
			
			// Both null and empty selections mean no filter; otherwise items with no expertise
			// area still pass, together with those in the chosen set.
			if (expertiseAreaIds == null || expertiseAreaIds.isEmpty())
				expertiseFilter = "";
			else
				expertiseFilter = " AND (_ma.ExpertiseAreaId IS NULL OR _ma.ExpertiseAreaId IN " + DbUtils.formatIntList(expertiseAreaIds) + ")";
		}
		
		// Stays empty unless filterByRoles is set, and is only consulted when that flag is set.
		HashSet<Integer> rolesFing = new HashSet<>();
		
		if (options.filterByRoles)
		{
			// The user id is appended as a number, so the query needs no arguments.
			StringBuilder sqlBuilder = new StringBuilder("SELECT RoleId FROM tUserRoles WHERE UserId = ");
			sqlBuilder.append(headless.fragment.getUserId());
			{
				ArrayList<Integer> listParteA = new ArrayList<>();
				
				try
				{
					String sql = sqlBuilder.toString();
					// The RAW_QUERY target takes the whole SQL in the selection argument; a null
					// cursor just leaves the role list empty.
					cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
					
					if (cursor != null)
					{
						while (cursor.moveToNext())
							listParteA.add(cursor.getInt(0));
					}
				}
				finally
				{
					if (cursor != null)
						cursor.close();
				}
				
				// Duplicate role ids collapse here because the target is a set.
				rolesFing.addAll(listParteA);
			}
		}
		
		// Collects everything the list needs: the item map, the extras keyed by item and
		// maintenance, the rows and the shared timestamp state.
		ReceiverState parteA = new ReceiverState();
		
		{
			String sql;
			ArrayList<MaintenanceItem> listParteA = new ArrayList<>();
			
			// Each case builds a query with the same column aliases, so the reading loop below is
			// shared; only EQUIPMENT adds the article columns.
			switch (headless.itemType)
			{
				case MACHINE:
				{
					// Lists enabled machines that have at least one maintenance definition. Left
					// joins keep machines with no unit, no denorm row or no translated unit code;
					// the unit code falls back from the company translation to the translation to
					// the base code.
					sql = "SELECT _ma._id AS _maintenanceItemId" +
							", _ma.Code AS _maintenanceItemCode" +
							", _ma.RegistrationTimestamp AS _maintenanceItemRegistrationTimestamp" +
							
							", _de.Timestamp AS _maintenanceItemDenormTimestamp" +
							", _de.WorkedHours AS _maintenanceItemDenormWorkedHours" +
							", _de.WorkedQuantity AS _maintenanceItemDenormWorkedQuantity" +
							
							", _un._id AS _maintenanceItemUnitId" +
							", COALESCE(_unde.TranslatedCodeForCompany,_unde.TranslatedCode,_un.Code) AS _maintenanceItemUnitCode" +
							", _un.IsInteger AS _MaintenanceItemUnitIsInteger" +
							
							" FROM tMachines _ma " +
							
							" LEFT JOIN tUnits _un ON _ma.ProcessingUnitId = _un._id" +
							" LEFT JOIN tMaintenanceMachineDenorms _de ON _ma._id = _de.MachineId" +
							
							" LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id AND _unde.Locale = '" + locale + "'" +
							
							" WHERE _ma.IsDisabled = 0 " + expertiseFilter +
							
							" AND _ma._id IN (SELECT DISTINCT MachineId FROM tMaintenanceForMachines)" +
							
							" ORDER BY _ma.Code";
					
					break;
				}
				
				case EQUIPMENT:
				{
					// Lists non-obsolete lots of enabled equipment articles that have at least one
					// maintenance definition; the inner join drops lots whose article row is not
					// found. No expertise filter is applied here.
					sql = "SELECT _lo._id AS _maintenanceItemId" +
							", _lo.Code AS _maintenanceItemCode" +
							
							", _ar._id AS _articleId" +
							", _ar.ArticleCode AS _articleCode" +
							", _ad.Description AS _articleDescription" +
							
							", _lo.RegistrationTimestamp AS _maintenanceItemRegistrationTimestamp" +
							
							", _de.Timestamp AS _maintenanceItemDenormTimestamp" +
							", _de.WorkedHours AS _maintenanceItemDenormWorkedHours" +
							", _de.WorkedQuantity AS _maintenanceItemDenormWorkedQuantity" +
							
							", _un._id AS _maintenanceItemUnitId" +
							", COALESCE(_unde.TranslatedCodeForCompany,_unde.TranslatedCode,_un.Code) AS _maintenanceItemUnitCode" +
							", _un.IsInteger AS _MaintenanceItemUnitIsInteger" +
							
							" FROM tLots _lo " +
							" JOIN tArticles _ar ON _lo.ArticleId = _ar._id" +
							
							" LEFT JOIN tArticleDescriptions _ad ON _ar._id = _ad._id AND _ad.Locale = '" + locale + "'" +
							" LEFT JOIN tUnits _un ON _lo.ProcessingUnitId = _un._id" +
							" LEFT JOIN tMaintenanceSerialNumberDenorms _de ON _lo._id = _de.SerialNumberId" +
							
							" LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id AND _unde.Locale = '" + locale + "'" +
							
							" WHERE _ar.IsEquipment = 1 AND _ar.IsDisabled = 0" +
							
							" AND _lo.IsObsolete = 0" +
							
							" AND _lo._id IN (SELECT DISTINCT SerialNumberId FROM tMaintenanceForSerialNumbers)" +
							
							" ORDER BY _lo.Code";
					
					break;
				}
				
				// Returning here leaves resultSlot without a value, yet onPostExecute still runs
				// and publishes it.
				default:
					ErrorLogger.reportUnsupported(headless.itemType, " non supportato", "MaintenanceItemType ");
					return null;
			}
			
			// Map from item id to item, used by the second query to attach each maintenance
			// definition to its item.
			SparseArray<MaintenanceItem> parteADenorm = parteA.itemsByKey;
			
			// Reset so the finally block closes only the cursor opened by this query.
			cursor = null;
			try
			{
				cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
				
				// An empty result leaves listParteA empty, which later yields the NO_MAINTENANCES
				// row.
				if (cursor != null && cursor.getCount() > 0)
				{
					while (cursor.moveToNext())
					{
						// Items keep the query order, so the list is sorted by item code.
						MaintenanceItem maintenance = new MaintenanceItem(headless.itemType, parteA);
						listParteA.add(maintenance);
						
						maintenance.id = cursor.getInt(cursor.getColumnIndex("_maintenanceItemId"));
						// Registered before the rest of the row is read; a repeated id would
						// replace the earlier entry in the map while both stay in the list.
						parteADenorm.put(maintenance.id, maintenance);
						maintenance.code = cursor.getString(cursor.getColumnIndex("_maintenanceItemCode"));
						// A null registration timestamp leaves the field unset, which later can
						// leave a maintenance without a reference date.
						if (!cursor.isNull(cursor.getColumnIndex("_maintenanceItemRegistrationTimestamp")))
							maintenance.registrationTimestamp = cursor.getLong(cursor.getColumnIndex("_maintenanceItemRegistrationTimestamp"));
						
						if (headless.itemType == ItemType.EQUIPMENT)
						{
							maintenance.article = new ArticleInfo();
							
							cursor.getInt(cursor.getColumnIndex("_articleId"));
							maintenance.article.code = cursor.getString(cursor.getColumnIndex("_articleCode"));
							maintenance.article.description = cursor.getString(cursor.getColumnIndex("_articleDescription"));
						}
						
						// The unit is read only when one is joined; a null unit later forces
						// quantity maintenances to EXPIRED.
						if (!cursor.isNull(cursor.getColumnIndex("_maintenanceItemUnitId")))
							maintenance.unit = CursorRowMapper.fromCursor(cursor, "_maintenanceItemUnitId", "_maintenanceItemUnitCode", "_MaintenanceItemUnitIsInteger");
						
						// The denorm is read only when its timestamp is present, so a null denorm
						// means every maintenance of the item is treated as outdated.
						if (!cursor.isNull(cursor.getColumnIndex("_maintenanceItemDenormTimestamp")))
							maintenance.denorm = DenormValue.read(cursor, "_maintenanceItemDenormTimestamp", "_maintenanceItemDenormWorkedHours", "_maintenanceItemDenormWorkedQuantity");
					}
				}
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
			
			{
				String formattedSql;
				// Captured once so every period check in this run is measured from the same day.
				LocalDate today = LocalDate.now();
				
				switch (headless.itemType)
				{
					case MACHINE:
					{
						// One row per maintenance definition of each enabled machine. The inner
						// subquery is an anti-join: it keeps a report only when no other report of
						// the same maintenance has a later Timestamp, or the same Timestamp and a
						// higher RowId, so each maintenance gets at most one latest local report.
						formattedSql = ViewInflater.concat(Strings.newBuilderWith3("SELECT" +
								
								"  _mt._id AS _maintenanceTypeId" +
								", _mt.Code AS _maintenanceTypeCode" +
								", _mtde.Description AS _maintenanceTypeDescription" +
								
								", _mn.MachineId AS _maintenanceItemId" +
								", _mn._id AS _maintenanceForItemId" +
								
								", _mn.ToTimeFinishLine AS _maintenanceToTimeFinishLine" +
								", _mn.AlertToTimeFinishLine AS _maintenanceAlertToTimeFinishLine" +
								
								", _mn.ToQtyFinishLine AS _maintenanceToQuantityFinishLine" +
								", _mn.AlertToQtyFinishLine AS _maintenanceAlertToQuantityFinishLine" +
								
								", _mn.Period AS _maintenancePeriod" +
								", _mn.PeriodId AS _maintenancePeriodId" +
								", _mn.AlertPeriod AS _maintenanceAlertPeriod" +
								", _mn.AlertPeriodId AS _maintenanceAlertPeriodId" +
								
								", _mn.JobId AS _maintenanceJobId" +
								
								", _rd.LastReportTimestamp AS _maintenanceDenormLastReportTimestamp" +
								", _rd.LastReportTimeWorked AS _maintenanceDenormLastReportTimeWorked" +
								", _rd.LastReportProcessedQuantity AS _maintenanceDenormLastReportProcessedQuantity" +
								
								", _lm.Timestamp AS _maintenanceLocalLastTimestamp" +
								", _lm.TimeWorked AS _maintenanceLocalLastTimeWorked" +
								", _lm.ProcessedQuantity AS _maintenanceLocalLastProcessedQuantity" +
								
								" FROM tMachines _ma " +
								
								" JOIN tMaintenanceForMachines _mn ON _ma._id = _mn.MachineId" +
								" JOIN tMaintenanceTypes _mt ON _mn.MaintenanceTypeId = _mt._id" +
								
								" LEFT JOIN tMaintenanceTypeDescriptions _mtde ON _mt._id =  _mtde._id AND _mtde.Locale = '", locale, "'" +
								
								" LEFT JOIN tMaintenanceMachineLastReportDenorms _rd ON _mn._id = _rd.MaintenanceForMachineId" +
								" LEFT JOIN (" +
								
								"  SELECT _re1.MaintenanceForMachineId, _re1.Timestamp, _re1.TimeWorked, _re1.ProcessedQuantity FROM vMaintenanceMachineReports _re1 " +
								
								" LEFT JOIN vMaintenanceMachineReports _re2 ON" +
								" _re1.MaintenanceForMachineId = _re2.MaintenanceForMachineId AND (_re1.Timestamp < _re2.Timestamp OR (_re1.Timestamp = _re2.Timestamp AND _re1.RowId < _re2.RowId))" +
								"  WHERE _re2.MaintenanceForMachineId IS NULL" +
								
								" ) _lm ON _mn._id = _lm.MaintenanceForMachineId" +
								
								" WHERE _ma.IsDisabled = 0 "), expertiseFilter,
								
								" ORDER BY _ma.Code, _mt.Code"
						);
						break;
					}
					
					case EQUIPMENT:
					{
						// Same columns and latest-report anti-join as the machine query, applied
						// to serial-number maintenances of non-obsolete lots of enabled equipment
						// articles, without the expertise filter.
						formattedSql = ViewInflater.concat("SELECT" +
								
								"  _mt._id AS _maintenanceTypeId" +
								", _mt.Code AS _maintenanceTypeCode" +
								", _mtde.Description AS _maintenanceTypeDescription" +
								
								", _mn.SerialNumberId AS _maintenanceItemId" +
								", _mn._id AS _maintenanceForItemId" +
								
								", _mn.ToTimeFinishLine AS _maintenanceToTimeFinishLine" +
								", _mn.AlertToTimeFinishLine AS _maintenanceAlertToTimeFinishLine" +
								
								", _mn.ToQtyFinishLine AS _maintenanceToQuantityFinishLine" +
								", _mn.AlertToQtyFinishLine AS _maintenanceAlertToQuantityFinishLine" +
								
								", _mn.Period AS _maintenancePeriod" +
								", _mn.PeriodId AS _maintenancePeriodId" +
								", _mn.AlertPeriod AS _maintenanceAlertPeriod" +
								", _mn.AlertPeriodId AS _maintenanceAlertPeriodId" +
								
								", _mn.JobId AS _maintenanceJobId" +
								
								", _rd.LastReportTimestamp AS _maintenanceDenormLastReportTimestamp" +
								", _rd.LastReportTimeWorked AS _maintenanceDenormLastReportTimeWorked" +
								", _rd.LastReportProcessedQuantity AS _maintenanceDenormLastReportProcessedQuantity" +
								
								", _lm.Timestamp AS _maintenanceLocalLastTimestamp" +
								", _lm.TimeWorked AS _maintenanceLocalLastTimeWorked" +
								", _lm.ProcessedQuantity AS _maintenanceLocalLastProcessedQuantity" +
								
								" FROM tLots _lo " +
								" JOIN tArticles _ar ON _lo.ArticleId = _ar._id" +
								
								" JOIN tMaintenanceForSerialNumbers _mn ON _lo._id = _mn.SerialNumberId" +
								" JOIN tMaintenanceTypes _mt ON _mn.MaintenanceTypeId = _mt._id" +
								
								" LEFT JOIN tMaintenanceTypeDescriptions _mtde ON _mt._id =  _mtde._id AND _mtde.Locale = '", locale, "'" +
								
								" LEFT JOIN tMaintenanceSerialNumberLastReportDenorms _rd ON _mn._id = _rd.MaintenanceForSerialNumberId" +
								" LEFT JOIN (" +
								
								"  SELECT _re1.MaintenanceForSerialNumberId, _re1.Timestamp, _re1.TimeWorked, _re1.ProcessedQuantity FROM vMaintenanceSerialNumberReports _re1 " +
								
								" LEFT JOIN vMaintenanceSerialNumberReports _re2 ON" +
								" _re1.MaintenanceForSerialNumberId = _re2.MaintenanceForSerialNumberId AND (_re1.Timestamp < _re2.Timestamp OR (_re1.Timestamp = _re2.Timestamp AND _re1.RowId < _re2.RowId))" +
								"  WHERE _re2.MaintenanceForSerialNumberId IS NULL" +
								
								" ) _lm ON _mn._id = _lm.MaintenanceForSerialNumberId" +
								
								" WHERE _ar.IsEquipment = 1 AND _ar.IsDisabled = 0" +
								
								" AND _lo.IsObsolete = 0" +
								
								" ORDER BY _lo.Code, _mt.Code"
						);
						break;
					}
					
					default:
						ErrorLogger.reportUnsupported(headless.itemType, " non supportato", "MaintenanceItemType ");
						return null;
				}
				
				// Holds the unboxed job id for the role check; assigned inside the condition so
				// the null test and the lookup use the same value.
				Integer jobId;
				
				cursor = null;
				try
				{
					String sql2 = formattedSql;
					cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql2, null, null);
					
					if (cursor != null && cursor.getCount() > 0)
					{
						while (cursor.moveToNext())
						{
							int maintenanceForItemId;
							MaintenanceItem maintenance;
							MaintenanceForItem maintenanceForItem;
							MaintenanceTypeInfo maintenanceTypeDetails;
							Long maintenanceTimestamp;
							DenormValue lastReportDetails, lastReport, currentReportDetails;
							
							int maintenanceDetailsItemId = cursor.getInt(cursor.getColumnIndex("_maintenanceItemId"));
							
							// Rows for items not loaded by the first query, for example filtered
							// out there, find no entry and are skipped.
							maintenance = parteADenorm.get(maintenanceDetailsItemId);
							
							if (maintenance != null)
							{
								maintenanceForItem = new MaintenanceForItem(maintenance);
								maintenanceTypeDetails = maintenanceForItem.typeInfo;
								
								maintenance.maintenances.add(maintenanceForItem);
								maintenanceForItemId = cursor.getInt(cursor.getColumnIndex("_maintenanceForItemId"));
								maintenanceForItem.id = maintenanceForItemId;
								maintenanceForItem.item = maintenance;
								// Lets later code find a maintenance from the pair of item id and
								// maintenance id.
								parteA.extras.put(new IntPair(maintenance.id, maintenanceForItemId), maintenanceForItem);
								
								cursor.getInt(cursor.getColumnIndex("_maintenanceTypeId"));
								maintenanceTypeDetails.code = cursor.getString(cursor.getColumnIndex("_maintenanceTypeCode"));
								maintenanceTypeDetails.description = cursor.getString(cursor.getColumnIndex("_maintenanceTypeDescription"));
								
								if (!cursor.isNull(cursor.getColumnIndex("_maintenanceJobId")))
									maintenanceForItem.jobId = cursor.getInt(cursor.getColumnIndex("_maintenanceJobId"));
								
								// Hidden only when role filtering is on, the maintenance has a job
								// and that job is not among the user's role ids; a maintenance
								// without a job stays visible.
								if (options.filterByRoles && ((jobId = maintenanceForItem.jobId) != null) && (!rolesFing.contains(jobId)))
									maintenanceForItem.visible = false;
								else
								{
									maintenanceForItem.visible = true;
									
									// Any visible maintenance makes its item eligible for a list
									// row; items left false are skipped when rows are built.
									if (!maintenance.hasVisibleMaintenances)
										maintenance.hasVisibleMaintenances = true;
								}
								
								// si usa il report più recente tra quello denormalizzato e quello locale
								{
									lastReportDetails = DenormValue.read(cursor, "_maintenanceDenormLastReportTimestamp", "_maintenanceDenormLastReportTimeWorked", "_maintenanceDenormLastReportProcessedQuantity");
									lastReport = DenormValue.read(cursor, "_maintenanceLocalLastTimestamp", "_maintenanceLocalLastTimeWorked", "_maintenanceLocalLastProcessedQuantity");
									
									// The local report wins only when strictly newer: with denorm
									// timestamp 1000 and local 2000 the local one is used; with
									// equal timestamps the denormalized one is kept. Either may be
									// null.
									if (lastReportDetails == null || (lastReport != null && lastReport.timestamp > lastReportDetails.timestamp))
										currentReportDetails = lastReport;
									else
										currentReportDetails = lastReportDetails;
									maintenanceForItem.lastReport = currentReportDetails;
								}
								
								// The item's worked totals are trusted only if they are at least
								// as recent as the chosen report; a missing item denorm always
								// marks the maintenance outdated.
								if (maintenance.denorm != null)
								{
									if (currentReportDetails != null && currentReportDetails.timestamp > maintenance.denorm.timestamp)
										maintenanceForItem.denormOutdated = true;
								}
								else
									maintenanceForItem.denormOutdated = true;
								
								// Periods are counted from the latest report, or from the item's
								// registration when there is none; this can still be null.
								if (currentReportDetails != null)
									maintenanceTimestamp = currentReportDetails.timestamp;
								else
									maintenanceTimestamp = maintenance.registrationTimestamp;
								maintenanceForItem.referenceTimestamp = maintenanceTimestamp;
								
								double currentHours = 0;
								BigDecimal currentQuantity = BigDecimal.ZERO;
								
								// Worked amounts are measured since the last report: item totals
								// of 120 hours and a report at 100 give 20 current hours. When
								// outdated, both stay at zero and the statuses become UNDEFINED.
								if (maintenance.denorm != null && !maintenanceForItem.denormOutdated)
								{
									currentHours = (Double) maintenance.denorm.workedHours == null ? 0 : (Double) maintenance.denorm.workedHours;
									
									currentQuantity = (BigDecimal) maintenance.denorm.workedQuantity == null ? BigDecimal.ZERO : (BigDecimal) maintenance.denorm.workedQuantity;
									
									if (currentReportDetails != null)
									{
										if ((Double) currentReportDetails.workedHours != null)
											currentHours -= (Double) currentReportDetails.workedHours;
										if ((BigDecimal) currentReportDetails.workedQuantity != null)
											currentQuantity = currentQuantity.subtract((BigDecimal) currentReportDetails.workedQuantity);
									}
									
									// A report recording more than the item total would give a
									// negative amount; both values are clamped at zero.
									if (currentHours < 0)
										currentHours = 0;
									
									if (currentQuantity.compareTo(BigDecimal.ZERO) < 0)
										currentQuantity = BigDecimal.ZERO;
								}
								
								// A time threshold exists only when its finish line is set;
								// otherwise timeMaintenance stays null and no worked-time row is
								// built.
								if (!cursor.isNull(cursor.getColumnIndex("_maintenanceToTimeFinishLine")))
								{
									maintenanceForItem.timeMaintenance = new TimeMaintenance(maintenanceForItem);
									maintenanceForItem.timeMaintenance.finishLine = cursor.getInt(cursor.getColumnIndex("_maintenanceToTimeFinishLine"));
									
									if (maintenanceForItem.denormOutdated)
										maintenanceForItem.timeMaintenance.setStatus(AlertStatus.UNDEFINED);
									else
									{
										maintenanceForItem.timeMaintenance.currentHours = currentHours;
										
										// Because currentHours is never negative, a finish line of
										// 0 always lands here as EXPIRED and the division below is
										// never reached with a zero divisor.
										if (currentHours >= maintenanceForItem.timeMaintenance.finishLine)
											maintenanceForItem.timeMaintenance.setStatus(AlertStatus.EXPIRED);
										else
										{
											// Percentage truncated to one decimal through the
											// decimal string: 37.46 hours of 50 gives 74.92, kept
											// as 74.9. Going through Double.toString keeps the
											// truncation on the printed value.
											maintenanceForItem.timeMaintenance.percentage = new BigDecimal(Double.toString(currentHours / (double)maintenanceForItem.timeMaintenance.finishLine * (double)100)).setScale(1, RoundingMode.DOWN).doubleValue();
											
											// The alert column is a percentage: with 74.9 and an
											// alert of 70 the status becomes ALERT; with no alert
											// column the status set at construction stays.
											if (!cursor.isNull(cursor.getColumnIndex("_maintenanceAlertToTimeFinishLine"))
												&& maintenanceForItem.timeMaintenance.percentage >= cursor.getInt(cursor.getColumnIndex("_maintenanceAlertToTimeFinishLine")))
												maintenanceForItem.timeMaintenance.setStatus(AlertStatus.ALERT);
										}
									}
								}
								
								if (!cursor.isNull(cursor.getColumnIndex("_maintenanceToQuantityFinishLine")))
								{
									// A quantity threshold exists only when its finish line is
									// set.
									maintenanceForItem.quantityMaintenance = new MonetaryAmount(maintenanceForItem);
									
									// Without a unit the maintenance is EXPIRED straight away and
									// the finish line is never read.
									if (maintenanceForItem.item.unit == null)
										maintenanceForItem.quantityMaintenance.setStatus(AlertStatus.EXPIRED);
									else
									{
										maintenanceForItem.quantityMaintenance.finishLine = DbUtils.toDecimal(cursor.getLong(cursor.getColumnIndex("_maintenanceToQuantityFinishLine")));
										
										if (maintenanceForItem.denormOutdated)
											maintenanceForItem.quantityMaintenance.setStatus(AlertStatus.UNDEFINED);
										else
										{
											maintenanceForItem.quantityMaintenance.currentQuantity = currentQuantity;
											
											// A zero finish line always lands here, so the
											// division below never divides by zero.
											if (currentQuantity.compareTo(maintenanceForItem.quantityMaintenance.finishLine) >= 0)
												maintenanceForItem.quantityMaintenance.setStatus(AlertStatus.EXPIRED);
											else
											{
												// Divided to three decimals rounding down, then
												// scaled: 45 of 60 gives 0.750, so 75.0 percent.
												maintenanceForItem.quantityMaintenance.percentage = maintenanceForItem.quantityMaintenance.currentQuantity.divide(maintenanceForItem.quantityMaintenance.finishLine, 3, RoundingMode.DOWN).doubleValue() * 100;
												
												if (!cursor.isNull(cursor.getColumnIndex("_maintenanceAlertToQuantityFinishLine"))
													&& maintenanceForItem.quantityMaintenance.percentage >= cursor.getInt(cursor.getColumnIndex("_maintenanceAlertToQuantityFinishLine")))
													maintenanceForItem.quantityMaintenance.setStatus(AlertStatus.ALERT);
											}
										}
									}
								}
								
								// Both the period length and its unit id must be present,
								// otherwise periodMaintenance stays null and no period row is
								// built.
								if (!cursor.isNull(cursor.getColumnIndex("_maintenancePeriod")))
									if (!cursor.isNull(cursor.getColumnIndex("_maintenancePeriodId")))
									{
										maintenanceForItem.periodMaintenance = new ScheduleState(maintenanceForItem);
										maintenanceForItem.periodMaintenance.period = cursor.getInt(cursor.getColumnIndex("_maintenancePeriod"));
										int intTmp = cursor.getInt(cursor.getColumnIndex("_maintenancePeriodId"));
										
										maintenanceForItem.periodMaintenance.periodUnit = DateUnit.getEnum(intTmp);
										
										// An unknown unit id marks the status UNDEFINED and logs
										// the inconsistent data instead of failing the whole list.
										if (maintenanceForItem.periodMaintenance.periodUnit == null)
										{
											maintenanceForItem.periodMaintenance.setStatus(AlertStatus.UNDEFINED);
											ErrorLogger.logError("Dati incoerenti", "MaintenanceItemType " + headless.itemType + " - MaintenanceForItemId " + maintenanceForItem.id + " - PeriodId " + intTmp + " non gestito", "MaintenancesActivity.MaintenancesHeadless.PopolaMaintenancesListTask", "popolaMaintenances");
										}
										else
										{
											maintenanceTimestamp = maintenanceForItem.referenceTimestamp;
											
											// With no report and no registration there is nothing
											// to count from, so the period is treated as expired.
											if (maintenanceTimestamp == null)
											{
												maintenanceForItem.periodMaintenance.hasReference = false;
												maintenanceForItem.periodMaintenance.setStatus(AlertStatus.EXPIRED);
											}
											else
											{
												maintenanceForItem.periodMaintenance.hasReference = true;
												// The reference instant is turned into a local date
												// in the device's zone before adding the period, so
												// the due date ignores time of day.
												maintenanceForItem.periodMaintenance.dueDate = Instant.ofEpochMilli(maintenanceTimestamp).atZone(ZoneId.systemDefault()).toLocalDate().plus(maintenanceForItem.periodMaintenance.period, maintenanceForItem.periodMaintenance.periodUnit.chronoUnit);
												maintenanceForItem.periodMaintenance.daysLeft = ChronoUnit.DAYS.between(today, maintenanceForItem.periodMaintenance.dueDate);
												
												// A due date of today gives 0 days left and counts
												// as expired, as does any past date.
												if (maintenanceForItem.periodMaintenance.daysLeft <= 0)
													maintenanceForItem.periodMaintenance.setStatus(AlertStatus.EXPIRED);
												else
												{
													// The alert is checked only for maintenances not yet
													// expired, and only when both alert columns are
													// present.
													if (!cursor.isNull(cursor.getColumnIndex("_maintenanceAlertPeriod")))
														if (!cursor.isNull(cursor.getColumnIndex("_maintenanceAlertPeriodId")))
														{
															maintenanceForItem.periodMaintenance.alertPeriod = cursor.getInt(cursor.getColumnIndex("_maintenanceAlertPeriod"));
															intTmp = cursor.getInt(cursor.getColumnIndex("_maintenanceAlertPeriodId"));
															
															DateUnit alertPeriodId = DateUnit.getEnum(intTmp);
															
															if (alertPeriodId == null)
																ErrorLogger.logError("Dati incoerenti", "MaintenanceItemType " + headless.itemType + " - MaintenanceForItemId " + maintenanceForItem.id + " - AlertPeriodId " + intTmp + " non gestito", "MaintenancesActivity.MaintenancesHeadless.PopolaMaintenancesListTask", "popolaMaintenances");
															else
															{
																// Alert window counted back from the due date: due
																// on day 30 with a 7-day alert starts alerting on
																// day 23, so any today from day 23 to day 29 gives
																// ALERT.
																if (today.compareTo(maintenanceForItem.periodMaintenance.dueDate.minus(maintenanceForItem.periodMaintenance.alertPeriod, alertPeriodId.chronoUnit)) >= 0)
																	maintenanceForItem.periodMaintenance.setStatus(AlertStatus.ALERT);
															}
														}
												}
											}
										}
									}
							}
						}
					}
				}
				finally
				{
					// Closes the detail cursor even when reading a row throws.
					if (cursor != null)
						cursor.close();
				}
			}
			
			{
				ListRow row;
				// Rows are appended in display order; the adapter side reads this list as is.
				ArrayList<ListRow> rows = parteA.rows;
				
				// The title row is always first, whatever the filters give.
				row = new ListRow(MaintenanceRowType.TITLE);
				rows.add(row);
				
				// No items loaded at all, as opposed to items all filtered out, which gets
				// NO_FILTERED_MAINTENANCES below.
				if (listParteA.size() == 0)
				{
					row = new ListRow(MaintenanceRowType.NO_MAINTENANCES);
					rows.add(row);
				}
				else
				{
					boolean atLeastOneVisibleItem = false;
					
					for (MaintenanceItem maintenance : listParteA)
					{
						// enabled starts null and is set true by the first item; it turns false
						// once two items have different non-null last timestamps. Null timestamps
						// never disable it. This runs before the visibility checks, so hidden
						// items count too.
						if (parteA.enabled == null)
						{
							parteA.lastTimestamp = maintenance.getLastTimestamp();
							parteA.enabled = true;
						}
						else if (parteA.enabled)
						{
							if (parteA.lastTimestamp == null && maintenance.getLastTimestamp() != null)
								parteA.lastTimestamp = maintenance.getLastTimestamp();
							else if (parteA.lastTimestamp != null && maintenance.getLastTimestamp() != null && !parteA.lastTimestamp.equals(maintenance.getLastTimestamp()))
								parteA.enabled = false;
						}
						
						// Search candidates: the item code plus, for equipment, the article code
						// and description; null entries are skipped during the match.
						ArrayList<String> tmpList = new ArrayList<>();
						
						tmpList.add(maintenance.code);
						if (maintenance.itemType == ItemType.EQUIPMENT && maintenance.article != null)
						{
							tmpList.add(maintenance.article.code);
							tmpList.add(maintenance.article.description);
						}
						
						// Items whose maintenances were all hidden by the role filter get no row
						// and do not count as visible.
						if (!maintenance.hasVisibleMaintenances)
							continue;
						
						boolean visible = true;
						
						{
							AlertStatus currentAlert = (AlertStatus)maintenance.status;
							
							// Case-insensitive substring match in the default locale: searching
							// "pum" matches a code "PUMP-01". An empty or null search text leaves
							// every item visible here.
							if (!TextUtils.isEmpty(options.searchText))
							{
								visible = false;
								
								if (tmpList.size() != 0)
								{
									String code = options.searchText.toLowerCase(Locale.getDefault());
									
									for (String sourceTmp1 : tmpList)
										if (sourceTmp1 != null && sourceTmp1.toLowerCase(Locale.getDefault()).contains(code))
										{
											visible = true;
											break;
										}
								}
							}
							
							// il filtro per stato si applica anche agli elementi trovati dalla ricerca
							if (visible)
							{
								// Status ordinals 0 and 1 follow showExpired, 2 follows showAlert
								// and 3 follows showOk; any other ordinal is always shown.
								switch (currentAlert.ordinal())
								{
									case 0:
									case 1:
										visible = options.showExpired;
										break;
									
									case 2:
										visible = options.showAlert;
										break;
									
									case 3:
										visible = options.showOk;
										break;
									
									default:
										visible = true;
										break;
								}
							}
						}
						
						// Only a passing item adds rows; detail rows of hidden items are never
						// built.
						if (visible)
						{
							atLeastOneVisibleItem = true;
							
							row = new ListRow(MaintenanceRowType.ITEM);
							rows.add(row);
							row.item = maintenance;
							
							// An item is expanded only when the list state records true for its
							// id; an unknown id means collapsed.
							boolean expanded = Boolean.TRUE.equals(((SparseBooleanArray) ((ExpandedState) headless.listState.primary).expandedItems).get(maintenance.id));
							
							for (MaintenanceForItem maintenanceForItem : maintenance.maintenances)
							{
								boolean tmp;
								
								// Every detail row is kept here even when collapsed, so the full
								// set exists for each visible maintenance.
								ArrayList<ListRow> neDest = maintenanceForItem.detailRows;
								
								if (!maintenanceForItem.visible)
									continue;
								
								// The type row is kept on the maintenance in every case, but
								// enters the flat list only when the item is expanded.
								row = new ListRow(MaintenanceRowType.MAINTENANCE_TYPE);
								row.maintenance = maintenanceForItem;
								maintenanceForItem.typeRow = row;
								if (expanded)
									rows.add(row);
								
								// Detail rows show only when both the item and this maintenance
								// are expanded.
								tmp = expanded && headless.listState.isMaintenanceExpanded(maintenance.id, maintenanceForItem.id);
								
								// The last-execution row always exists; the period, worked-time
								// and worked-quantity rows follow in that order only for
								// thresholds that were set.
								row = new ListRow(MaintenanceRowType.MAINTENANCE_LAST_EXECUTION);
								row.maintenance = maintenanceForItem;
								neDest.add(row);
								if (tmp)
									rows.add(row);
								
								if (maintenanceForItem.periodMaintenance != null)
								{
									row = new ListRow(MaintenanceRowType.MAINTENANCE_PERIOD);
									row.maintenance = maintenanceForItem;
									neDest.add(row);
									if (tmp)
										rows.add(row);
								}
								
								if (maintenanceForItem.timeMaintenance != null)
								{
									row = new ListRow(MaintenanceRowType.MAINTENANCE_WORKED_TIME);
									row.maintenance = maintenanceForItem;
									neDest.add(row);
									if (tmp)
										rows.add(row);
								}
								
								if (maintenanceForItem.quantityMaintenance != null)
								{
									row = new ListRow(MaintenanceRowType.MAINTENANCE_WORKED_QUANTITY);
									row.maintenance = maintenanceForItem;
									neDest.add(row);
									if (tmp)
										rows.add(row);
								}
							}
						}
					}
					
					// Items existed but none passed the search, status or role filters.
					if (!atLeastOneVisibleItem)
					{
						row = new ListRow(MaintenanceRowType.NO_FILTERED_MAINTENANCES);
						rows.add(row);
					}
				}
				
				// Published only when the whole build completed; the main thread reads it through
				// the slot in onPostExecute.
				resultSlot.value = parteA;
			}
		}
		
		return null;
	}
	
	@Override
	public final void onPostExecute(Void arg0)
	{
		// Runs on the main thread after doInBackground, including after its early returns.
		MaintenancesActivity.MaintenancesHeadlessFragment fragment = headless.fragment;
		
		fragment.session = maintenanceData;
		// The flag makes requestHistory run once per fragment, however many times the list is
		// rebuilt.
		if (!fragment.historyRequested)
		{
			fragment.historyRequested = true;
			fragment.requestHistory();
		}
		
		// Handing over the slot rather than its value means an unsupported type still replaces the
		// previous result, with an unset value.
		headless.listState.secondary = resultSlot;
		// Marked finalized before the notification so listeners see the finished state.
		headless.taskState = TaskState.FINALIZED;
		headless.notifyTaskChanged();
	}
}
