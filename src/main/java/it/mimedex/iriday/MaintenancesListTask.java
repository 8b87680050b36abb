/*
 * Loads, off the UI thread, every maintained item of the fragment's item type (machines or
 * equipment serial numbers) together with its scheduled maintenances, and builds the rows the list
 * displays. doInBackground first resolves the user's session, expertise-area clause and role ids,
 * then runs an item query that fills the result's id map and an ordered list. A second query
 * attaches maintenances to those items and computes time, quantity and period statuses for each
 * one. The rows are then built from the text and status filter and the fragment's expansion state.
 * onPostExecute, which AsyncTask runs on the UI thread after doInBackground returns, hands the
 * session and result back to the fragment.
 */
package it.mimedex.iriday;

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

import unnamed.IntPair;
import unnamed.LoadState;
import unnamed.MaintenanceFilter;
import unnamed.MaintenanceForItem;
import unnamed.MaintainedItem;
import unnamed.MaintenanceData;
import unnamed.ItemType;
import unnamed.MaintenanceRow;
import unnamed.MaintenanceRowType;
import unnamed.MaintenanceStatus;
import unnamed.MaintenanceType;
import unnamed.MaintenancesResult;
import unnamed.PeriodFinishLine;
import unnamed.QuantityFinishLine;
import unnamed.TimeFinishLine;
import unnamed.WorkedSnapshot;

/**
 * The public fields areaFilter, profile and result are written during doInBackground and read
 * afterwards, so they are only complete once the background step has finished.
 */
public final class MaintenancesListTask extends AsyncTask<Void, Void, Void> {
    /**
     * SQL fragment appended to the machine WHERE clauses; it is empty when the user has no
     * expertise areas, which leaves those queries unrestricted.
     */
    public String areaFilter;
    public final MaintenanceFilter filter;
    /**
     * Stays null until doInBackground reaches its end; an unsupported item type returns early and
     * leaves it null for onPostExecute.
     */
    public MaintenancesResult result;
    public final String locale;
    /**
     * Placeholder session that doInBackground replaces with the one created for the current user
     * id; onPostExecute then installs it on the fragment's session holder.
     */
    public Session profile = new Session();
    /**
     * The resolver is taken from the application context when the task is constructed, so later
     * queries do not depend on the fragment's own context.
     */
    public final ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
    public final MaintenancesListFragment headless;

    /**
     * Also captures the default locale string, which is spliced into every description join so
     * translated codes and descriptions match the device language.
     */
    public MaintenancesListTask(MaintenancesListFragment headless, MaintenanceFilter filter) {
        super();
        this.headless = headless;
        locale = Locale.getDefault().toString();
        //Copia del filtro
        MaintenanceFilter filterCopy = new MaintenanceFilter();
        // Fields are copied into a new MaintenanceFilter so that edits the caller makes to its own
        // filter object after construction cannot change the filtering of a run already in
        // progress.
        filterCopy.text = filter.text;
        filterCopy.showExpired = filter.showExpired;
        filterCopy.showAlert = filter.showAlert;
        filterCopy.showOk = filter.showOk;
        filterCopy.filterByRole = filter.filterByRole;
        this.filter = filterCopy;
    }

    /**
     * Runs in four stages that must stay in order: session and filters, item query, maintenance
     * query, then row building. Maintenances are attached only to items the first query put into
     * itemsById, and rows are built only after every maintenance has its status. The return value
     * is always null; the outcome travels through the result field.
     */
    @Override
    public final Void doInBackground(Void... params) {
        MaintainedItem mc;
        MaintenanceForItem mm;
        Cursor myCursor = null;
        SparseArray<MaintainedItem> tempItems;
        final MaintenancesListFragment maintenancesActivity = headless;
        // The session is rebuilt on every run from the holder's user id, so expertise areas and
        // settings reflect the current user even if they changed since the last load.
        profile = Session.create(maintenancesActivity.sessionHolder.getUserId());
        //Condizioni sulle aree di competenza: se l'utente non ha aree, vede tutto
        HashSet<Integer> userAreas = profile.settings.expertiseAreas.get();
        // Example: with areas {3, 7} the clause keeps machines whose ExpertiseAreaId is in that
        // list or is NULL, so machines with no area stay visible to everyone; a null or empty set
        // keeps all machines.
        if (userAreas == null || userAreas.isEmpty())
            areaFilter = "";
        else
            areaFilter = " AND (_ma.ExpertiseAreaId IS NULL OR _ma.ExpertiseAreaId IN " + DbUtils.formatIntList(userAreas) + ")";

        HashSet<Integer> profileRoleIds = new HashSet<>();
        // The role ids are loaded only when role filtering is on; otherwise the set stays empty
        // and is never consulted, because the visibility check below tests filterByRole first.
        if (filter.filterByRole) {
            String query = "SELECT RoleId FROM tUserRoles WHERE UserId = " + maintenancesActivity.sessionHolder.getUserId();
            // try-with-resources closes this cursor even if reading fails; a null cursor leaves
            // the role set empty, which hides every maintenance that has a job id.
            try (Cursor myCursor2 = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, query, null, null)) {
                if (myCursor2 != null)
                    while (myCursor2.moveToNext()) {
                        profileRoleIds.add(myCursor2.getInt(0));
                    }
            }
        }
        //Elemento container di tutti i risultati
        final MaintenancesResult maintenancesResult = new MaintenancesResult();
        // itemsById belongs to the result object, so every put on tempItems below fills the result
        // directly; it is the lookup used later to attach maintenances by item id.
        final SparseArray<MaintainedItem> maintenanceItems = maintenancesResult.itemsById;
        // Keeps items in query order (by code), which fixes the order of item rows in the list;
        // the id map alone would not preserve that order.
        final ArrayList<MaintainedItem> machines = new ArrayList<>();
        try {
            // Only MACHINE and EQUIPMENT are handled; any other type is reported and the task ends
            // with result still null.
            switch (maintenancesActivity.itemType) {
                case MACHINE:
                    String sqlMachines = "SELECT "
                            //Macchina
                            + "_ma._id AS _maintenanceItemId, _ma.Code AS _maintenanceItemCode, _ma.RegistrationTimestamp AS _maintenanceItemRegistrationTimestamp, "
                            //Dati denormalizzati della macchina
                            + "_de.Timestamp AS _maintenanceItemDenormTimestamp, _de.WorkedHours AS _maintenanceItemDenormWorkedHours, _de.WorkedQuantity AS _maintenanceItemDenormWorkedQuantity, "
                            //Unità per la lavorazione
                            + "_un._id AS _maintenanceItemUnitId, COALESCE(_unde.TranslatedCodeForCompany,_unde.TranslatedCode,_un.Code) AS _maintenanceItemUnitCode, _un.IsInteger AS _MaintenanceItemUnitIsInteger"
                            + " FROM tMachines _ma "
                            + " LEFT JOIN tUnits _un ON _ma.ProcessingUnitId = _un._id"
                            + " LEFT JOIN tMaintenanceMachineDenorms _de ON _ma._id = _de.MachineId"
                            + " LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id AND _unde.Locale = '" + locale + "'"
                            + " WHERE _ma.IsDisabled = 0 " + areaFilter
                            //Dobbiamo prendere solo quelli che hanno manutenzioni
                            + " AND _ma._id IN (SELECT DISTINCT MachineId FROM tMaintenanceForMachines) ORDER BY _ma.Code";
                    // The query selects only enabled machines, within the user's areas, that have
                    // at least one maintenance, so items without maintenances never reach the
                    // list.
                    myCursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null,
                            sqlMachines, null, null);
                    // Each row creates an item bound to the result, registers it both in the
                    // ordered list and under its id, then reads code, registration time, unit and
                    // worked snapshot.
                    tempItems = maintenanceItems;
                    if (myCursor != null && myCursor.getCount() > 0)
                        while (myCursor.moveToNext()) {
                            mc = new MaintainedItem(maintenancesResult);
                            mc.maintenances = new ArrayList<>();
                            mc.itemType = headless.itemType;
                            machines.add(mc);
                            // The assignment inside put sets mc.id and uses the same value as the
                            // map key, so the map key and the item's id always match.
                            tempItems.put(mc.id = myCursor.getInt(myCursor.getColumnIndex("_maintenanceItemId")), mc);
                            mc.code = myCursor.getString(myCursor.getColumnIndex("_maintenanceItemCode"));
                            // registrationTimestamp is left unset when the column is NULL; it
                            // later serves as the measuring start for period maintenances that
                            // have no report.
                            if (!myCursor.isNull(myCursor.getColumnIndex("_maintenanceItemRegistrationTimestamp")))
                                mc.registrationTimestamp = myCursor.getLong(myCursor.getColumnIndex("_maintenanceItemRegistrationTimestamp"));

                            // This branch reads the article columns, which only the equipment
                            // query selects.
                            if (headless.itemType == ItemType.EQUIPMENT) {
                                mc.article = new MaintainedItem.Article();
                                myCursor.getInt(myCursor.getColumnIndex("_articleId"));
                                mc.article.code = myCursor.getString(myCursor.getColumnIndex("_articleCode"));
                                mc.article.description = myCursor.getString(myCursor.getColumnIndex("_articleDescription"));
                            }
                            // An item without a processing unit keeps a null unit; later every
                            // quantity-based maintenance on it is marked EXPIRED.
                            if (!myCursor.isNull(myCursor.getColumnIndex("_maintenanceItemUnitId")))
                                mc.unit = CursorRecord.fromCursor(myCursor, "_maintenanceItemUnitId", "_maintenanceItemUnitCode", "_MaintenanceItemUnitIsInteger");
                            // A missing denormalized snapshot leaves denorm null, which makes
                            // every maintenance of the item partial and its time and quantity
                            // statuses UNDEFINED.
                            if (!myCursor.isNull(myCursor.getColumnIndex("_maintenanceItemDenormTimestamp")))
                                mc.denorm = WorkedSnapshot.fromCursor(myCursor, "_maintenanceItemDenormTimestamp", "_maintenanceItemDenormWorkedHours", "_maintenanceItemDenormWorkedQuantity");
                        }
                    break;
                case EQUIPMENT:
                    String sqlSerialNumbers = "SELECT "
                            //Serial number
                            + "_lo._id AS _maintenanceItemId"
                            + ", _lo.Code AS _maintenanceItemCode"
                            //Articolo (inteso come attrezzatura)
                            + ", _ar._id AS _articleId"
                            + ", _ar.ArticleCode AS _articleCode"
                            + ", _ad.Description AS _articleDescription"
                            + ", _lo.RegistrationTimestamp AS _maintenanceItemRegistrationTimestamp"
                            //Serial number denorm
                            + ", _de.Timestamp AS _maintenanceItemDenormTimestamp"
                            + ", _de.WorkedHours AS _maintenanceItemDenormWorkedHours"
                            + ", _de.WorkedQuantity AS _maintenanceItemDenormWorkedQuantity"
                            + ", _un._id AS _maintenanceItemUnitId"
                            + ", COALESCE(_unde.TranslatedCodeForCompany,_unde.TranslatedCode,_un.Code) AS _maintenanceItemUnitCode"
                            + ", _un.IsInteger AS _MaintenanceItemUnitIsInteger"
                            + " FROM "
                            + "tLots _lo "
                            + " JOIN tArticles _ar ON _lo.ArticleId = _ar._id"
                            + " LEFT JOIN tArticleDescriptions _ad ON _ar._id = _ad._id AND _ad.Locale = '" + locale + "'"
                            + " LEFT JOIN tUnits _un ON _lo.ProcessingUnitId = _un._id"
                            + " LEFT JOIN tMaintenanceSerialNumberDenorms _de ON _lo._id = _de.SerialNumberId"
                            + " LEFT JOIN tUnitDescriptions _unde ON _un._id = _unde._id AND _unde.Locale = '" + locale + "'"
                            + " WHERE _ar.IsEquipment = 1"
                            + " AND _ar.IsDisabled = 0"
                            + " AND _lo.IsObsolete = 0"
                            //Dobbiamo prendere solo quelli che hanno manutenzioni
                            + " AND _lo._id IN (SELECT DISTINCT SerialNumberId FROM tMaintenanceForSerialNumbers)"
                            + " ORDER BY _lo.Code";
                    // Serial numbers qualify when their article is enabled equipment, the lot is
                    // not obsolete and at least one maintenance exists for them; the
                    // expertise-area clause is not part of this query.
                    myCursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sqlSerialNumbers, null, null);
                    //Memorizzazione dei dati di Maintenance
                    tempItems = maintenanceItems;
                    // Same per-row population as the machine branch, here also filling article
                    // code and description, which later serve as extra search keywords.
                    if (myCursor != null)
                        if (myCursor.getCount() > 0)
                            while (myCursor.moveToNext()) {
                                mc = new MaintainedItem(maintenancesResult);
                                mc.maintenances = new ArrayList<>();
                                mc.itemType = headless.itemType;
                                machines.add(mc);
                                tempItems.put(mc.id = myCursor.getInt(myCursor.getColumnIndex("_maintenanceItemId")), mc);
                                mc.code = myCursor.getString(myCursor.getColumnIndex("_maintenanceItemCode"));
                                if (!myCursor.isNull(myCursor.getColumnIndex("_maintenanceItemRegistrationTimestamp")))
                                    mc.registrationTimestamp = myCursor.getLong(myCursor.getColumnIndex("_maintenanceItemRegistrationTimestamp"));

                                if (headless.itemType == ItemType.EQUIPMENT) {
                                    mc.article = new MaintainedItem.Article();
                                    myCursor.getInt(myCursor.getColumnIndex("_articleId"));
                                    mc.article.code = myCursor.getString(myCursor.getColumnIndex("_articleCode"));
                                    mc.article.description = myCursor.getString(myCursor.getColumnIndex("_articleDescription"));
                                }

                                if (!myCursor.isNull(myCursor.getColumnIndex("_maintenanceItemUnitId")))
                                    mc.unit = CursorRecord.fromCursor(myCursor, "_maintenanceItemUnitId", "_maintenanceItemUnitCode", "_MaintenanceItemUnitIsInteger");
                                if (!myCursor.isNull(myCursor.getColumnIndex("_maintenanceItemDenormTimestamp")))
                                    mc.denorm = WorkedSnapshot.fromCursor(myCursor, "_maintenanceItemDenormTimestamp", "_maintenanceItemDenormWorkedHours", "_maintenanceItemDenormWorkedQuantity");
                            }
                    break;
                // Unsupported types are reported through ErrorLogger and end the task before any
                // second query runs, so onPostExecute receives a null result.
                default:
                    ErrorLogger.reportUnsupported(maintenancesActivity.itemType, " non supportato", "MaintenanceItemType ");
                    return null;
            }
        } finally {
            // Closes the item cursor before the variable is reused for the maintenance query
            // below.
            if (myCursor != null) myCursor.close();
        }

        // Today is computed once so every period maintenance in this run is measured against the
        // same date, even if the task crosses midnight.
        LocalDate timeIfNeeded = LocalDate.now();
        String sqlItems = null;
        // Each query returns one row per maintenance with its type, thresholds, the denormalized
        // last report and the newest local report. The newest local report comes from a self
        // anti-join: a report is kept only if no other report for the same maintenance has a later
        // timestamp, or the same timestamp with a higher RowId. Example: reports at t=5 (RowId 1),
        // t=9 (RowId 2) and t=9 (RowId 3) leave only RowId 3, so the LEFT JOIN never duplicates a
        // maintenance.
        switch (headless.itemType) {
            case MACHINE:
                //Elenco di tutte le manutenzioni su tutte le macchine
                sqlItems = "SELECT "
                        //Tipo di manutenzione
                        + " _mt._id AS _maintenanceTypeId"
                        + ", _mt.Code AS _maintenanceTypeCode"
                        + ", _mtde.Description AS _maintenanceTypeDescription"
                        //Macchina
                        + ", _mn.MachineId AS _maintenanceItemId"
                        //Manutenzione
                        + ", _mn._id AS _maintenanceForItemId"
                        + ", _mn.ToTimeFinishLine AS _maintenanceToTimeFinishLine"
                        + ", _mn.AlertToTimeFinishLine AS _maintenanceAlertToTimeFinishLine"
                        + ", _mn.ToQtyFinishLine AS _maintenanceToQuantityFinishLine"
                        + ", _mn.AlertToQtyFinishLine AS _maintenanceAlertToQuantityFinishLine"
                        + ", _mn.Period AS _maintenancePeriod"
                        + ", _mn.PeriodId AS _maintenancePeriodId"
                        + ", _mn.AlertPeriod AS _maintenanceAlertPeriod"
                        + ", _mn.AlertPeriodId AS _maintenanceAlertPeriodId"
                        + ", _mn.JobId AS _maintenanceJobId"
                        //Manutenzione denorm
                        + ", _rd.LastReportTimestamp AS _maintenanceDenormLastReportTimestamp"
                        + ", _rd.LastReportTimeWorked AS _maintenanceDenormLastReportTimeWorked"
                        + ", _rd.LastReportProcessedQuantity AS _maintenanceDenormLastReportProcessedQuantity"
                        //Ultima nota di avanzamento
                        + ", _lm.Timestamp AS _maintenanceLocalLastTimestamp"
                        + ", _lm.TimeWorked AS _maintenanceLocalLastTimeWorked"
                        + ", _lm.ProcessedQuantity AS _maintenanceLocalLastProcessedQuantity"
                        + " FROM "
                        + "tMachines _ma " +
                        " JOIN tMaintenanceForMachines _mn ON _ma._id = _mn.MachineId" +
                        " JOIN tMaintenanceTypes _mt ON _mn.MaintenanceTypeId = _mt._id" +
                        " LEFT JOIN tMaintenanceTypeDescriptions _mtde ON _mt._id" +
                        " =  _mtde._id AND _mtde.Locale = '" + locale + "'" +
                        " LEFT JOIN tMaintenanceMachineLastReportDenorms _rd ON " +
                        "_mn._id = _rd.MaintenanceForMachineId" +
                        //Recupero del report con data più recente
                        " LEFT JOIN (" +
                        "  SELECT " +
                        "_re1.MaintenanceForMachineId" +
                        ", _re1.Timestamp" +
                        ", _re1.TimeWorked" +
                        ", _re1.ProcessedQuantity" +
                        " FROM vMaintenanceMachineReports _re1 " +
                        " LEFT JOIN vMaintenanceMachineReports _re2 " +
                        "ON _re1.MaintenanceForMachineId = _re2.MaintenanceForMachineId" +
                        " AND (_re1.Timestamp < _re2.Timestamp OR " +
                        //Quelli con stesso timestamp: si usa il rowid
                        "(_re1.Timestamp = _re2.Timestamp AND _re1.RowId < _re2.RowId)" +
                        ") " +
                        " WHERE _re2.MaintenanceForMachineId IS NULL " +
                        // se non ci sono report memorizzati, ritorna tutti null
                        ") _lm ON _mn._id = _lm.MaintenanceForMachineId"
                        //Condizioni macchine
                        + " WHERE _ma.IsDisabled = 0 "
                        //Sbarramento per le aree di competenza
                        + this.areaFilter
                        //Ordinamento
                        + " ORDER BY _ma.Code, _mt.Code";
                break;
            // Mirrors the machine query over serial numbers, with the same anti-join for the
            // newest report and the same equipment and obsolescence conditions as the item query.
            case EQUIPMENT:
                //Elenco di tutte le manutenzioni su tutti i numeri di serie
                sqlItems = "SELECT "
                        //Tipo di manutenzione
                        + " _mt._id AS _maintenanceTypeId"
                        + ", _mt.Code AS _maintenanceTypeCode"
                        + ", _mtde.Description AS _maintenanceTypeDescription"
                        //Numero di serie
                        + ", _mn.SerialNumberId AS _maintenanceItemId"
                        //Manutenzione
                        + ", _mn._id AS _maintenanceForItemId"
                        + ", _mn.ToTimeFinishLine AS _maintenanceToTimeFinishLine"
                        + ", _mn.AlertToTimeFinishLine AS _maintenanceAlertToTimeFinishLine"
                        + ", _mn.ToQtyFinishLine AS _maintenanceToQuantityFinishLine"
                        + ", _mn.AlertToQtyFinishLine AS _maintenanceAlertToQuantityFinishLine"
                        + ", _mn.Period AS _maintenancePeriod"
                        + ", _mn.PeriodId AS _maintenancePeriodId"
                        + ", _mn.AlertPeriod AS _maintenanceAlertPeriod"
                        + ", _mn.AlertPeriodId AS _maintenanceAlertPeriodId"
                        + ", _mn.JobId AS _maintenanceJobId"
                        //Manutenzione denorm
                        + ", _rd.LastReportTimestamp AS _maintenanceDenormLastReportTimestamp"
                        + ", _rd.LastReportTimeWorked AS _maintenanceDenormLastReportTimeWorked"
                        + ", _rd.LastReportProcessedQuantity AS _maintenanceDenormLastReportProcessedQuantity"
                        //Ultima nota di avanzamento
                        + ", _lm.Timestamp AS _maintenanceLocalLastTimestamp"
                        + ", _lm.TimeWorked AS _maintenanceLocalLastTimeWorked"
                        + ", _lm.ProcessedQuantity AS _maintenanceLocalLastProcessedQuantity"
                        + " FROM "
                        + "tLots _lo "
                        + " JOIN tArticles _ar ON _lo.ArticleId = _ar._id"
                        + " JOIN tMaintenanceForSerialNumbers _mn ON _lo._id = _mn.SerialNumberId"
                        + " JOIN tMaintenanceTypes _mt ON _mn.MaintenanceTypeId = _mt._id"
                        + " LEFT JOIN tMaintenanceTypeDescriptions _mtde ON _mt._id"
                        + " =  _mtde._id AND _mtde.Locale = '" + locale + "'"
                        + " LEFT JOIN tMaintenanceSerialNumberLastReportDenorms _rd ON "
                        + "_mn._id = _rd.MaintenanceForSerialNumberId"
                        //Recupero del report con data più recente
                        + " LEFT JOIN ("
                        + "  SELECT "
                        + "_re1.MaintenanceForSerialNumberId"
                        + ", _re1.Timestamp"
                        + ", _re1.TimeWorked"
                        + ", _re1.ProcessedQuantity"
                        + " FROM vMaintenanceSerialNumberReports _re1 "
                        + " LEFT JOIN vMaintenanceSerialNumberReports _re2 "
                        + "ON _re1.MaintenanceForSerialNumberId = _re2.MaintenanceForSerialNumberId"
                        + " AND (_re1.Timestamp < _re2.Timestamp OR "
                        //Quelli con stesso timestamp: si usa il rowid
                        + "(_re1.Timestamp = _re2.Timestamp AND _re1.RowId < _re2.RowId)"
                        + ") "
                        + " WHERE _re2.MaintenanceForSerialNumberId IS NULL "
                        + // se non ci sono report memorizzati, ritorna tutti null
                        ") _lm ON _mn._id = _lm.MaintenanceForSerialNumberId"
                        //Condizioni numeri di serie
                        + " WHERE _ar.IsEquipment = 1"
                        + " AND _ar.IsDisabled = 0"
                        + " AND _lo.IsObsolete = 0"
                        //Ordinamento
                        + " ORDER BY _lo.Code, _mt.Code";
                break;
            default:
                ErrorLogger.reportUnsupported(maintenancesActivity.itemType, " non supportato", "MaintenanceItemType ");
                return null;
        } //fine switch tipo manutenzioni
        //Memorizzazione dei dati delle manutenzioni
        try {
            // One pass over the maintenance rows builds each MaintenanceForItem, decides its
            // visibility, chooses its reference report, and derives its time, quantity and period
            // statuses.
            myCursor = contentResolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sqlItems, null, null);
            if (myCursor != null)
                if (myCursor.getCount() > 0)
                    while (myCursor.moveToNext()) {
                        //Recupero dell'elemento di riferimento
                        mc = maintenanceItems.get(myCursor.getInt(myCursor.getColumnIndex("_maintenanceItemId")));
                        // Rows whose item was not loaded by the first query are skipped; this
                        // keeps the two queries consistent when one of them excludes an item the
                        // other returns.
                        if (mc != null) {
                            //Creazione di un elemento tipo manutenzione
                            mm = new MaintenanceForItem(mc);
                            mm.maintenanceType = new MaintenanceType();
                            mm.detailRows = new ArrayList<>();
                            mc.maintenances.add(mm);

                            mm.id = myCursor.getInt(myCursor.getColumnIndex("_maintenanceForItemId"));
                            mm.item = mc;
                            // The composite key of item id and maintenance id lets callers find a
                            // maintenance directly without scanning the item's list.
                            maintenancesResult.maintenancesByKey.put(new IntPair(mc.id, mm.id), mm);

                            //Descrizione della manutenzione
                            myCursor.getInt(myCursor.getColumnIndex("_maintenanceTypeId"));
                            mm.maintenanceType.code = myCursor.getString(myCursor.getColumnIndex("_maintenanceTypeCode"));
                            mm.maintenanceType.description = myCursor.getString(myCursor.getColumnIndex("_maintenanceTypeDescription"));

                            //Figura responsabile dell'operazione
                            if (!myCursor.isNull(myCursor.getColumnIndex("_maintenanceJobId"))) {
                                mm.jobId = myCursor.getInt(myCursor.getColumnIndex("_maintenanceJobId"));
                            }
                            //Condizione di sbarramento per il ruolo
                            if (filter.filterByRole && mm.jobId != null && !profileRoleIds.contains(mm.jobId)) {
                                // A maintenance is hidden only when role filtering is on, it has a
                                // job id, and that job is not among the user's roles; a
                                // maintenance with no job id is visible to every role.
                                mm.visible = false;
                            } else {
                                // An item becomes visible as soon as one of its maintenances is
                                // visible; items whose maintenances are all hidden keep the
                                // visibility they had when created.
                                mm.visible = true;
                                //Se c'è almeno una manutenzione visibile per il ruolo, l'elemento diventa a sua volta visibile
                                if (!mc.visible) mc.visible = true;
                            }

                            // Both snapshots come from the same row; the denormalized one comes
                            // from the last-report denorm table and the local one from the
                            // anti-join, and either may be null when its columns are empty.
                            WorkedSnapshot lastKnown = WorkedSnapshot.fromCursor(myCursor,
                                    "_maintenanceDenormLastReportTimestamp",
                                    "_maintenanceDenormLastReportTimeWorked",
                                    "_maintenanceDenormLastReportProcessedQuantity");
                            WorkedSnapshot localLastKnown = WorkedSnapshot.fromCursor(myCursor,
                                    "_maintenanceLocalLastTimestamp",
                                    "_maintenanceLocalLastTimeWorked",
                                    "_maintenanceLocalLastProcessedQuantity");
                            //Si usa il report più recente tra quello denormalizzato e quello locale
                            if (lastKnown == null || (localLastKnown != null && localLastKnown.timestamp > lastKnown.timestamp))
                                mm.lastReport = lastKnown = localLastKnown;
                            else
                                mm.lastReport = lastKnown;
                            // Example: with a denorm snapshot at t=1000, a last report at t=1200
                            // makes the maintenance partial because the denormalized totals are
                            // older than that report. A report at t=1000 or earlier, with equal
                            // timestamps included, keeps it non-partial. An item with no denorm
                            // snapshot is always partial.
                            if (mc.denorm == null || (lastKnown != null && lastKnown.timestamp > mc.denorm.timestamp))
                                mm.partial = true;
                            // The measuring start is the chosen report's timestamp, or the item's
                            // registration time when no report exists; it may still be null, which
                            // the period logic treats as an unknown start.
                            Long measureStartTime = mm.measureStartTime = (lastKnown != null) ? Long.valueOf(lastKnown.timestamp) : mc.registrationTimestamp;
                            // These stay at zero when the maintenance is partial; the time and
                            // quantity branches then set UNDEFINED and never read them.
                            double denormTimeWorkedLastReport = 0;
                            BigDecimal denormQuantityWorkedLastReport = BigDecimal.ZERO;
                            //L'ultimo report è già contato nel valore denormalizzato
                            if (mc.denorm != null && !mm.partial) {
                                // Example: denorm workedHours 120 with a last report of 20 hours
                                // gives 100 hours worked since that report; the same subtraction
                                // applies to the quantity. Null components count as zero.
                                denormTimeWorkedLastReport = (mc.denorm.workedHours != null) ? (Double) mc.denorm.workedHours : 0;
                                denormQuantityWorkedLastReport = (mc.denorm.workedQuantity != null) ? (BigDecimal) mc.denorm.workedQuantity : BigDecimal.ZERO;
                                WorkedSnapshot recentExtraSnapshot = mm.lastReport;
                                if (recentExtraSnapshot != null) {
                                    //Bisogna sottrarre il report recente, perchè è precedente al denormalizzato, quindi incluso in esso
                                    if (recentExtraSnapshot.workedHours != null)
                                        denormTimeWorkedLastReport = denormTimeWorkedLastReport - (Double) recentExtraSnapshot.workedHours;
                                    if (recentExtraSnapshot.workedQuantity != null)
                                        denormQuantityWorkedLastReport = denormQuantityWorkedLastReport.subtract((BigDecimal) recentExtraSnapshot.workedQuantity);
                                }
                                // Clamps both values at zero, so a report larger than the
                                // denormalized total cannot produce negative work. It also keeps
                                // the quantity divisor below strictly positive.
                                if (denormTimeWorkedLastReport < 0) denormTimeWorkedLastReport = 0;
                                if (BigDecimal.ZERO.compareTo(denormQuantityWorkedLastReport) > 0)
                                    denormQuantityWorkedLastReport = BigDecimal.ZERO;
                            }

                            //Calcolo dello stato della manutenzione by ora
                            if (!myCursor.isNull(myCursor.getColumnIndex("_maintenanceToTimeFinishLine"))) {
                                // The time finish line exists only when the maintenance has a time
                                // threshold; without one, workedTime stays null and no worked-time
                                // row is built for it.
                                mm.workedTime = new TimeFinishLine(mm);
                                mm.workedTime.finishLine = myCursor.getInt(myCursor.getColumnIndex("_maintenanceToTimeFinishLine"));
                                // A partial maintenance gets UNDEFINED without recording worked
                                // hours, since the denormalized total does not yet include the
                                // latest report.
                                if (mm.partial)
                                    //Dati denormalizzati non allineati all'ultimo report
                                    mm.workedTime.setStatus(MaintenanceStatus.UNDEFINED);
                                else {
                                    mm.workedTime.worked = denormTimeWorkedLastReport;
                                    // Because worked is never negative, a finish line of 0 always
                                    // lands in EXPIRED, so the division below never divides by
                                    // zero.
                                    if (denormTimeWorkedLastReport >= mm.workedTime.finishLine)
                                        //Oltre la fine
                                        mm.workedTime.setStatus(MaintenanceStatus.EXPIRED);
                                    else {
                                        //Anti-floating point errors: percentuale troncata al primo decimale
                                        double previousTime = denormTimeWorkedLastReport / (double) mm.workedTime.finishLine * 100;
                                        // Going through Double.toString and scale 1 with
                                        // RoundingMode.DOWN truncates instead of rounding.
                                        // Example: 2 hours of a 3-hour line gives 66.666…, stored
                                        // as 66.6, never 66.7.
                                        BigDecimal f5 = new BigDecimal(Double.toString(previousTime));
                                        mm.workedTime.percentage = f5.setScale(1, RoundingMode.DOWN).doubleValue();
                                        // The alert threshold is compared against the percentage.
                                        // Example: an alert of 60 with 66.6% sets ALERT. When no
                                        // alert threshold exists, the status set by the
                                        // constructor stays.
                                        if (!myCursor.isNull(myCursor.getColumnIndex("_maintenanceAlertToTimeFinishLine"))) {
                                            int alertToTimeFinishLine = myCursor.getInt(myCursor.getColumnIndex("_maintenanceAlertToTimeFinishLine"));
                                            if (mm.workedTime.percentage >= alertToTimeFinishLine)
                                                mm.workedTime.setStatus(MaintenanceStatus.ALERT);
                                        }
                                    }
                                }
                            }

                            //Calcolo dello stato della manutenzione by quantità
                            if (!myCursor.isNull(myCursor.getColumnIndex("_maintenanceToQuantityFinishLine"))) {
                                // With no unit on the item the quantity cannot be measured, so the
                                // maintenance is marked EXPIRED without reading the finish line.
                                mm.workedQuantity = new QuantityFinishLine(mm);
                                if (mm.item.unit == null)
                                    //Elemento senza unità di misura
                                    mm.workedQuantity.setStatus(MaintenanceStatus.EXPIRED);
                                else {
                                    // The finish line is stored as an integer column and converted
                                    // by DbUtils.toDecimal before any comparison with the
                                    // BigDecimal worked quantity.
                                    mm.workedQuantity.finishLine = DbUtils.toDecimal(myCursor.getLong(myCursor.getColumnIndex("_maintenanceToQuantityFinishLine")));
                                    if (mm.partial)
                                        //Dati denormalizzati non allineati all'ultimo report
                                        mm.workedQuantity.setStatus(MaintenanceStatus.UNDEFINED);
                                    else {
                                        BigDecimal previousQuantity = denormQuantityWorkedLastReport;
                                        mm.workedQuantity.worked = previousQuantity;
                                        // compareTo is used instead of equals so that values with
                                        // different BigDecimal scales still compare by numeric
                                        // value.
                                        if (denormQuantityWorkedLastReport.compareTo(mm.workedQuantity.finishLine) >= 0)
                                            //Oltre la fine
                                            mm.workedQuantity.setStatus(MaintenanceStatus.EXPIRED);
                                        else {
                                            // The quantity ratio is truncated to three decimals
                                            // and then scaled by 100. Example: 2 of 3 gives 0.666,
                                            // then about 66.6%. This branch runs only while worked
                                            // is below finishLine, and worked is never negative,
                                            // so finishLine is positive here.
                                            BigDecimal previousPercentage = mm.workedQuantity.worked.divide(mm.workedQuantity.finishLine, 3, RoundingMode.DOWN);
                                            Double previousPercentageDouble = previousPercentage.doubleValue();
                                            mm.workedQuantity.percentage = previousPercentageDouble * 100;
                                            if (!myCursor.isNull(myCursor.getColumnIndex("_maintenanceAlertToQuantityFinishLine"))) {
                                                int alertToQuantityFinishLine = myCursor.getInt(myCursor.getColumnIndex("_maintenanceAlertToQuantityFinishLine"));
                                                if (mm.workedQuantity.percentage >= alertToQuantityFinishLine)
                                                    mm.workedQuantity.setStatus(MaintenanceStatus.ALERT);
                                            }
                                        }
                                    }
                                }
                            }
                            //Calcolo dello stato della manutenzione per periodo
                            if (!myCursor.isNull(myCursor.getColumnIndex("_maintenancePeriod")) && !myCursor.isNull(myCursor.getColumnIndex("_maintenancePeriodId"))) {
                                // A period is evaluated only when both its length and its period
                                // type id are present; an alert period alone creates no period
                                // finish line.
                                mm.period = new PeriodFinishLine(mm);
                                mm.period.period = myCursor.getInt(myCursor.getColumnIndex("_maintenancePeriod"));
                                int periodId = myCursor.getInt(myCursor.getColumnIndex("_maintenancePeriodId"));
                                // Unknown period type ids map to null, which gives UNDEFINED and
                                // an error log entry; no due date is computed in that case.
                                mm.period.periodType = PeriodType.getEnum(periodId);
                                if (mm.period.periodType == null) {
                                    mm.period.setStatus(MaintenanceStatus.UNDEFINED);
                                    ErrorLogger.logError("Dati incoerenti", "MaintenanceItemType " + maintenancesActivity.itemType + " - MaintenanceForItemId " + mm.id
                                                    + " - PeriodId " + periodId + " non gestito", "MaintenancesActivity.MaintenancesHeadless.PopolaMaintenancesListTask", "popolaMaintenances");

                                } else
                                    if (measureStartTime == null) {
                                        // With no report and no registration time, there is no
                                        // date to count from, so the maintenance is treated as
                                        // due.
                                        mm.period.hasStartDate = false;
                                        //Non sappiamo la data di inizio, quindi la manutenzione è sicuramente da fare
                                        mm.period.setStatus(MaintenanceStatus.EXPIRED);
                                    } else {
                                        mm.period.hasStartDate = true;
                                        // The epoch-millisecond start is converted to a date in
                                        // the device's time zone, so due dates follow local
                                        // calendar days and not UTC.
                                        LocalDate measureEndTime = Instant.ofEpochMilli(measureStartTime).atZone(ZoneId.systemDefault()).toLocalDate();
                                        //Prossima scadenza: data dell'ultimo report più il periodo
                                        mm.period.nextDate = measureEndTime.plus(mm.period.period, mm.period.periodType.chronoUnit);
                                        //Giorni tra oggi e la prossima scadenza
                                        mm.period.daysLeft = ChronoUnit.DAYS.between(timeIfNeeded, mm.period.nextDate);
                                        // Example with a day-based period: a last report 10 days
                                        // ago and a 30-day period give a nextDate 20 days ahead
                                        // and a daysLeft of 20. A nextDate equal to today gives 0,
                                        // which is already EXPIRED.
                                        if (mm.period.daysLeft <= 0)
                                            mm.period.setStatus(MaintenanceStatus.EXPIRED);
                                        else if (!myCursor.isNull(myCursor.getColumnIndex("_maintenanceAlertPeriod")) &&
                                                !myCursor.isNull(myCursor.getColumnIndex("_maintenanceAlertPeriodId"))) {
                                            // The alert band is read only when the maintenance is
                                            // not yet expired and both the alert length and its
                                            // type are present.
                                            mm.period.alertPeriod = myCursor.getInt(myCursor.getColumnIndex("_maintenanceAlertPeriod"));
                                            int alertPeriodId = myCursor.getInt(myCursor.getColumnIndex("_maintenanceAlertPeriodId"));
                                            PeriodType alertPeriodType = PeriodType.getEnum(alertPeriodId);
                                            // An unknown alert type is only logged; the period
                                            // keeps its status and still shows its next date and
                                            // days left.
                                            if (alertPeriodType == null)
                                                ErrorLogger.logError("Dati incoerenti", "MaintenanceItemType " + maintenancesActivity.itemType + " - MaintenanceForItemId "
                                                                + mm.id + " - AlertPeriodId " + alertPeriodId + " non gestito", "MaintenancesActivity.MaintenancesHeadless.PopolaMaintenancesListTask", "popolaMaintenances");
                                            else {
                                                //Inizio della banda di allarme prima della scadenza
                                                LocalDate alertLimit = mm.period.nextDate.minus(mm.period.alertPeriod, alertPeriodType.chronoUnit);
                                                // Continuing the example, a 1-week alert band moves
                                                // alertLimit to 13 days ahead, so today stays before
                                                // it and no ALERT is set until that date arrives.
                                                if (timeIfNeeded.compareTo(alertLimit) >= 0)
                                                    mm.period.setStatus(MaintenanceStatus.ALERT);
                                            }
                                        }
                                    }//Gestione periodo di manutenzione
                            }
                        }
                    }
        } finally {
            // Closes the maintenance cursor whether the loop finished or threw, leaving the
            // variable free.
            if (myCursor != null)
                myCursor.close();
        }

        //Trasferimento dei dati nelle strutture grafiche
        String denominationFilter = filter.text;
        MaintenanceRow r;
        //Titolo
        maintenancesResult.rows.add(new MaintenanceRow(MaintenanceRowType.TITLE));
        //Caso di zero dati
        if (machines.size() == 0) {
            // The TITLE row is always first; with no items at all the list gets this single
            // placeholder instead of item rows and skips filtering entirely.
            r = new MaintenanceRow(MaintenanceRowType.NO_MAINTENANCES);
            maintenancesResult.rows.add(r);
        } else {
            // Tracks whether any item passed the filters, so an empty filtered list can show its
            // own placeholder row.
            boolean anyShown = false;
            for (MaintainedItem machine : machines) {
                //Controllo se tutti gli elementi hanno la stessa area di competenza
                Boolean sameExpertiseArea = maintenancesResult.sameExpertiseArea;
                // The first item seeds the area, even a null one. Later items fill a still-null
                // area, and a differing non-null area turns sameExpertiseArea FALSE, which then
                // stays FALSE. Example: areas null, 4, 4 keep TRUE with area 4, while 4, 5 give
                // FALSE. Every item is counted here, including hidden ones.
                if (sameExpertiseArea == null) {
                    //Primissima area di competenza
                    maintenancesResult.expertiseArea = machine.getExpertiseArea();
                    maintenancesResult.sameExpertiseArea = Boolean.TRUE;
                } else if (sameExpertiseArea) {
                    //Area di competenza non ancora specificata => assegnazione
                    if (maintenancesResult.expertiseArea == null && machine.getExpertiseArea() != null)
                        maintenancesResult.expertiseArea = machine.getExpertiseArea();
                        //Area di competenza già assegnata ma diversa => aree non coerenti
                    else if (maintenancesResult.expertiseArea != null && machine.getExpertiseArea() != null && !maintenancesResult.expertiseArea.equals(machine.getExpertiseArea()))
                        maintenancesResult.sameExpertiseArea = Boolean.FALSE;
                }

                // Keywords are the item code plus, for equipment with an article, the article code
                // and description; an entry may be null and is then skipped during matching.
                ArrayList<String> searchKeywords = new ArrayList<>();
                searchKeywords.add(machine.code);
                if (machine.itemType == ItemType.EQUIPMENT) {
                    if (machine.article != null) {
                        searchKeywords.add((String) machine.article.code);
                        searchKeywords.add((String) machine.article.description);
                    }
                }

                //Condizioni di visibilità: filtro sui testi e stato
                if (machine.visible) {
                    // Only items that have at least one visible maintenance are filtered and
                    // shown; the others produce no rows at all.
                    MaintenanceStatus searchStatus = (MaintenanceStatus) machine.status;
                    //Ricerca case insensitive con contains
                    boolean selected = false;
                    //Controllo sulla selezione testuale
                    if (TextUtils.isEmpty(denominationFilter)) selected = true;
                    else if (searchKeywords.size() == 0) selected = false;
                    else {
                        // Matching is a case-insensitive substring test under the default locale.
                        // Example: the filter "ab12" matches code "XAB123" or a description
                        // containing "Ab12".
                        String lowerCaseFilter = denominationFilter.toLowerCase(Locale.getDefault());
                        for (String searchKeyword : searchKeywords) {
                            if (searchKeyword != null && searchKeyword.toLowerCase(Locale.getDefault()).contains(lowerCaseFilter)) {
                                selected = true;
                                break;
                            }
                        }
                    }
                    //Controllo sullo stato della manutenzione (per posizione nell'enum)
                    if (selected)
                        switch (searchStatus.ordinal()) {
                            // Ordinals 0 and 1 both follow showExpired, ordinal 2 follows
                            // showAlert and ordinal 3 follows showOk; any other ordinal leaves a
                            // text-matched item selected.
                            case 0:
                            case 1:
                                selected = filter.showExpired;
                                break;
                            case 2:
                                selected = filter.showAlert;
                                break;
                            case 3:
                                selected = filter.showOk;
                                break;
                        }

                    // Each selected item adds an ITEM row followed by its maintenance rows. Only
                    // visible maintenances get rows; role-hidden ones are left out even under a
                    // shown item.
                    if (selected) {
                        anyShown = true;
                        //Riga con il nome dell'elemento
                        r = new MaintenanceRow(MaintenanceRowType.ITEM);
                        maintenancesResult.rows.add(r);
                        r.item = machine;

                        // The expansion state is read by item id, so it persists across reloads as
                        // long as the fragment keeps its expansion state.
                        final boolean expanded = headless.expansionState.expandedItems.get(machine.id);
                        boolean filteredExpansion;
                        //Maintenances
                        for (MaintenanceForItem itemMaintenanceItem : machine.maintenances) {
                            // For a collapsed item, neither the maintenance row nor its detail
                            // rows are added; for an expanded item, the maintenance row is added
                            // and the details follow the maintenance's own expansion state.
                            filteredExpansion = expanded;
                            if (itemMaintenanceItem.visible) {
                                //Riga e dati della manutenzione
                                r = new MaintenanceRow(MaintenanceRowType.MAINTENANCE_TYPE);
                                r.maintenance = itemMaintenanceItem;
                                itemMaintenanceItem.row = r;
                                // Example: item expanded and maintenance collapsed shows only the
                                // MAINTENANCE_TYPE row; both expanded shows it plus last execution
                                // and whichever period, time and quantity rows exist.
                                if (expanded) {
                                    maintenancesResult.rows.add(r);
                                    filteredExpansion = headless.expansionState.isMaintenanceExpanded(machine.id, itemMaintenanceItem.id);
                                }
                                //Riga e dati della Last Execution
                                r = new MaintenanceRow(MaintenanceRowType.MAINTENANCE_LAST_EXECUTION);
                                r.maintenance = itemMaintenanceItem;
                                // Detail rows are always recorded on the maintenance, even when
                                // not added to the list, so expanding it later can insert them
                                // without rebuilding.
                                itemMaintenanceItem.detailRows.add(r);
                                if (filteredExpansion)
                                    maintenancesResult.rows.add(r);
                                //Riga e dati del Period
                                if (itemMaintenanceItem.period != null) {
                                    r = new MaintenanceRow(MaintenanceRowType.MAINTENANCE_PERIOD);
                                    r.maintenance = itemMaintenanceItem;
                                    itemMaintenanceItem.detailRows.add(r);
                                    if (filteredExpansion)
                                        maintenancesResult.rows.add(r);
                                }
                                //Riga e dati della Worked Time
                                if (itemMaintenanceItem.workedTime != null) {
                                    r = new MaintenanceRow(MaintenanceRowType.MAINTENANCE_WORKED_TIME);
                                    r.maintenance = itemMaintenanceItem;
                                    itemMaintenanceItem.detailRows.add(r);
                                    if (filteredExpansion)
                                        maintenancesResult.rows.add(r);
                                }
                                //Riga e dati della Worked Quantity
                                if (itemMaintenanceItem.workedQuantity != null) {
                                    r = new MaintenanceRow(MaintenanceRowType.MAINTENANCE_WORKED_QUANTITY);
                                    r.maintenance = itemMaintenanceItem;
                                    itemMaintenanceItem.detailRows.add(r);
                                    if (filteredExpansion)
                                        maintenancesResult.rows.add(r);
                                }

                            }//Filtro sul ruolo
                        }
                    }
                }
            }
            // Items exist but none passed the text, status or role filters, so a distinct
            // placeholder tells this case apart from having no maintenances at all.
            if (!anyShown) {
                r = new MaintenanceRow(MaintenanceRowType.NO_FILTERED_MAINTENANCES);
                maintenancesResult.rows.add(r);
            }
        }

        // summarize receives every loaded item, including hidden and filtered ones, so its totals
        // do not depend on the current filter.
        maintenancesResult.summarize(machines);
        // Result is published only after it is fully built, as the last step before returning.
        result = maintenancesResult;
        return null;
    } //doInBackground

    /**
     * Runs on the UI thread after doInBackground. It must not assume a non-null result, since an
     * unsupported item type leaves result null.
     */
    @Override
    public final void onPostExecute(Void unused) {
        final MaintenancesListFragment maintenancesActivity = headless;
        // Installs the session built in the background, so the holder reflects the expertise areas
        // and settings used for this load.
        maintenancesActivity.sessionHolder.userSession = profile;
        // Marks the data as ready and schedules session expiry only on the first completed load;
        // later reloads skip both.
        if (!maintenancesActivity.sessionHolder.dataReady) {
            maintenancesActivity.sessionHolder.dataReady = true;
            maintenancesActivity.sessionHolder.scheduleExpiry();
        }
        // The result is stored before the load state changes, so updateView sees the new rows
        // together with FINALIZED.
        maintenancesActivity.expansionState.result = result;
        maintenancesActivity.loadState = LoadState.FINALIZED;
        // Refreshes the fragment after the new result and load state are both set.
        maintenancesActivity.updateView();
    }
}
