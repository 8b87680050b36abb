/*
 * Collects what a check screen needs for one article, shown in one display unit, on one accounting
 * document. It runs a series of raw SQL queries through the app's content provider and writes each
 * result into a single DocumentState. load() first checks whether the document exists, and if it
 * does not, it returns the state with only isNew set. Otherwise it reads, in order: the article
 * and unit labels, whether the check is completed, the check record for the sync key, the
 * conversion factor to the display unit, the declared and rejected totals, and the selectable
 * rejection causals. It then builds the ordered screen rows and, for expected articles, the
 * document rows that carry it.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.CheckRecordData;
import unnamed.CheckRow;
import unnamed.RecordRowType;
import unnamed.DocumentState;
import unnamed.GroupControlSummary;
import unnamed.PriceEntry;
import unnamed.RejectedCausalEntry;
import unnamed.StringUtils;
import unnamed.ViewInflater;

public final class ArticleCheckLoader {

    /**
     * These ids are concatenated straight into the SQL text of the queries, so every query is
     * restricted to this one document, article and display unit.
     */
    public final int accountingDocumentId;
    public final int articleId;
    public final int unitId;
    /**
     * When true, the screen starts with an UNEXPECTED_ARTICLE row and the document-row
     * distribution query is skipped entirely.
     */
    public final boolean unexpectedArticle;
    /**
     * Picks the single check record to edit; when null that lookup is skipped and state.check is
     * never assigned by load().
     */
    public final String syncKey;

    /**
     * The one result object: load() assigns its fields, appends to its rows, rejectedCausals and
     * articleIds lists without clearing them first, and returns this same instance.
     */
    public final DocumentState state = new DocumentState();
    public final ContentResolver resolver = MyApplication.appContext.getContentResolver();
    /**
     * Locale.toString() form such as it_IT, compared with the Locale column of the description
     * tables; since those are LEFT JOINs, a missing translation yields a null description instead
     * of dropping the row.
     */
    public final String locale = Locale.getDefault().toString();

    public ArticleCheckLoader(int accountingDocumentId, int articleId, int unitId,
                       boolean unexpectedArticle, String syncKey) {
        this.accountingDocumentId = accountingDocumentId;
        this.articleId = articleId;
        this.unitId = unitId;
        this.unexpectedArticle = unexpectedArticle;
        this.syncKey = syncKey;
    }

    /**
     * Runs every query synchronously on the caller's thread through the resolver, and closes each
     * cursor in its own finally block before the next query starts, so at most one cursor is open
     * at a time.
     */
    public final DocumentState load() {
        ArrayList<RejectedCausalEntry> rejectedCausals = state.rejectedCausals;

        // A document that does not exist skips every query below and falls through to the final
        // return.
        state.isNew = !AccountingDocumentSync.documentExists(resolver, accountingDocumentId);

        if (!state.isNew) {

            String sql;
            Cursor cursor = null;
            try {
                sql = " SELECT  _ar.ArticleCode AS _articleCode, _ard.Description AS _articleDescription"
                    + " FROM tArticles _ar  LEFT JOIN tArticleDescriptions _ard ON _ar._id = _ard._id AND _ard.Locale = '"
                    + locale + "' WHERE _ar._id = " + articleId;

                cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
                // Only the first row is read; when the article is not found, articleCode and
                // articleDescription are left unassigned.
                if (null != cursor && cursor.moveToNext()) {
                    state.articleCode = cursor.getString(cursor.getColumnIndex("_articleCode"));
                    state.articleDescription = cursor.getString(cursor.getColumnIndex("_articleDescription"));
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }

            cursor = null;
            try {
                sql = " SELECT  _un._id AS _unitId" +
                    ", COALESCE(_ud.TranslatedCodeForCompany, _ud.TranslatedCode, _un.Code) AS _unitCode" +
                    ", _un.IsInteger AS _unitIsInteger" +
                    " FROM tUnits _un " +
                    " LEFT JOIN tUnitDescriptions _ud ON _un._id = _ud._id AND _ud.Locale = '" + locale + "'" +
                    " WHERE _un._id = " + unitId;

                cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
                if (null != cursor && cursor.moveToNext()) {
                    // state.unit is set only when the unit row exists; its code falls back from
                    // the company translation to the plain translation to the unit's own code.
                    state.unit = CursorRecord.fromCursor(cursor, "_unitId", "_unitCode", "_unitIsInteger");
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }

            GroupControlSummary groupControlSummary = AccountingDocumentSync.findCheck(resolver, accountingDocumentId);
            // valid is true only when a check summary exists and is completed. A check still open
            // gets the INPUT and NOTE rows below.
            state.valid = null != groupControlSummary && groupControlSummary.completed;

            // Records whose SyncState is 3 are excluded both here and in the totals query further
            // down.
            if (null != syncKey) {
                cursor = null;
                try {
                    //@formatter:off
                    sql = " SELECT  _adcr.DisplayQuantity, _adcr.RejectedCausalId, _adcr.Notes"
                        + " FROM tAccountingDocumentCheckRecords _adcr "
                        + " WHERE _adcr.SyncKey = " + DbUtils.quoteSql(syncKey)
                        + " AND _adcr.AccountingDocumentId = " + accountingDocumentId
                        + " AND _adcr.ArticleId = " + articleId
                        + " AND _adcr.DisplayUnitId = " + unitId
                        + " AND _adcr.SyncState <> 3";
                    //@formatter:on

                    cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
                    // Only the first matching record is used even if several share the sync key.
                    if (null != cursor && cursor.moveToNext()) {
                        CheckRecordData checkRecord = new CheckRecordData();
                        checkRecord.quantity = BigDecimal.ZERO;
                        checkRecord.quantity = DbUtils.toDecimal(cursor
                            .getLong(cursor.getColumnIndex("DisplayQuantity")));
                        int rejectedCausalIdIndex = cursor.getColumnIndex("RejectedCausalId");
                        // A NULL causal is kept as null rather than letting getInt turn it into 0,
                        // which keeps a record with no rejection distinct from causal id 0.
                        checkRecord.rejectedCausalId = cursor.isNull(rejectedCausalIdIndex) ? null :
                                cursor.getInt(rejectedCausalIdIndex);
                        checkRecord.notes = cursor
                            .getString(cursor.getColumnIndex("Notes"));

                        state.check = checkRecord;
                    }
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            }

            // Stays null when the article or either unit row is missing, when any required factor
            // is flagged invalid, or when a factor string fails to parse.
            BigDecimal factor = null;

            cursor = null;
            // One row joins the article, its own unit (_aru), the display unit (_un) and, through
            // a LEFT JOIN, the article's conversion between the two unit types, so Numerator and
            // Denominator are NULL when no such conversion is defined.
            try {
                //@formatter:off
                sql = ViewInflater.concatWithTwoInts(" SELECT  _ar.UnitId AS _articleUnitId"
                        + ", _aru.UnitTypeId AS _articleUnitTypeId"
                        + ", _aru.Factor AS _articleUnitFactor"
                        + ", _aru.IsFactorValid AS _articleUnitIsFactorValid"
                        + ", _un.UnitTypeId AS _unitTypeId"
                        + ", _un.Factor AS _unitFactor"
                        + ", _un.IsFactorValid AS _unitIsFactorValid"
                        + ", _aut.Numerator"
                        + ", _aut.Denominator"
                        + ", _aut.IsNumeratorValid"
                        + ", _aut.IsDenominatorValid"
                        + " FROM tArticles _ar "
                        + " JOIN tUnits _aru ON _ar.UnitId = _aru._id"
                        + " JOIN tUnits _un ON _un._id = ",
                        unitId, articleId,
                        " LEFT JOIN tArticleUnitTypes _aut"
                        + " ON _ar._id = _aut.ArticleId"
                        + " AND _un.UnitTypeId = _aut.UnitTypeId"
                        + " WHERE _ar._id = ");
                //@formatter:on

                cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
                if (null != cursor && cursor.moveToNext()) {
                    // Se l'unita' di misura dell'articolo coincide con quella prescelta per la visualizzazione
                    // allora il suo fattore di moltiplicazione e' 1, altrimenti bisogna verificare che i dati
                    // siano validi e nel caso fare il calcolo del fattore
                    if (cursor.getInt(cursor.getColumnIndex("_articleUnitId")) == unitId) {
                        factor = BigDecimal.ONE;
                    } else {
                        // Deve essere settato il fattore dell'unita' di misura
                        if (1 == cursor.getInt(cursor
                            .getColumnIndex("_unitIsFactorValid"))) {
                            String strFactor = cursor.getString(cursor
                                .getColumnIndex("_unitFactor"));
                            // The display unit's factor is read as text and parsed exactly by
                            // BigDecimal, so a non-numeric value raises NumberFormatException and
                            // reaches the catch below.
                            BigDecimal displayFactor = new BigDecimal(strFactor);
                            // Se le due unita di misura appartengono allo stesso tipo di unita di misura
                            if (cursor.getInt(cursor.getColumnIndex("_unitTypeId")) == cursor
                                .getInt(cursor.getColumnIndex("_articleUnitTypeId"))) {
                                // Deve essere settato il fattore dell'unita di misura principale dell'articolo
                                if (1 == cursor.getInt(cursor
                                    .getColumnIndex("_articleUnitIsFactorValid"))) {
                                    strFactor = cursor
                                        .getString(cursor
                                            .getColumnIndex("_articleUnitFactor"));
                                    BigDecimal emissionFactor = new BigDecimal(strFactor);
                                    // Same unit type: factor is display factor divided by the
                                    // article unit's factor, e.g. 1000 and 1 give 1000; DECIMAL128
                                    // caps the result at 34 digits so a non-terminating quotient
                                    // such as 1 divided by 3 is rounded instead of throwing
                                    // ArithmeticException.
                                    factor = displayFactor.divide(emissionFactor,
                                        MathContext.DECIMAL128);
                                }
                            } else {
                                // Devono essere settati numeratore denominatore
                                if (1 == cursor.getInt(cursor
                                    .getColumnIndex("IsNumeratorValid"))
                                    && 1 == cursor.getInt(cursor
                                    .getColumnIndex("IsDenominatorValid"))) {
                                    strFactor = cursor
                                        .getString(cursor
                                            .getColumnIndex("Numerator"));
                                    BigDecimal emissionFactor = new BigDecimal(strFactor);

                                    strFactor = cursor
                                        .getString(cursor
                                            .getColumnIndex("Denominator"));
                                    BigDecimal emissionFactorDen = new BigDecimal(
                                        strFactor);

                                    // Different unit types: factor is display factor times
                                    // Numerator divided by Denominator, e.g. 2, 3 and 4 give 6
                                    // divided by 4, which is 1.5.
                                    factor = displayFactor.multiply(emissionFactor).divide(
                                        emissionFactorDen, MathContext.DECIMAL128);
                                }
                            }
                        }
                    }
                }
            } catch (NumberFormatException ignore) {
                // An unparsable factor leaves the factor unknown (null)
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            // Assigned after the cursor is closed, so a parse failure mid-way still stores the
            // value reached before it, which is null in every branch since factor is only assigned
            // at the end of each.
            state.factor = factor;

            cursor = null;
            // SUM returns NULL when no record matches, which the isNull checks below leave
            // untouched; the rejected sum counts only records with a causal, e.g. records of 5
            // without a causal and 2 with one give declared 7 and rejected 2.
            try {
                //@formatter:off
                StringBuilder builder = new StringBuilder(" SELECT ").append(
                    " SUM(_adcr.DisplayQuantity)" +
                    " AS _accountingDocumentCheckDeclaredQuantity" +
                    ", SUM(CASE WHEN _adcr.RejectedCausalId" +
                    " IS NOT NULL THEN _adcr.DisplayQuantity ELSE 0 END)" +
                    " AS _accountingDocumentCheckRejectedQuantity").
                    append(" FROM tAccountingDocumentCheckRecords _adcr ").
                    append(" WHERE _adcr.AccountingDocumentId = ").append(accountingDocumentId).
                    append(" AND _adcr.ArticleId = ").append(articleId).
                    append(" AND _adcr.DisplayUnitId = ");
                sql = ViewInflater.concat(builder, unitId, " AND _adcr.SyncState <> 3");
                //@formatter:on

                cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
                if (null != cursor && cursor.moveToNext()) {
                    int index;

                    index = cursor.getColumnIndex("_accountingDocumentCheckDeclaredQuantity");
                    if (!cursor.isNull(index)) {
                        state.declaredQuantity = DbUtils.toDecimal(cursor.getLong(index));
                    }

                    index = cursor.getColumnIndex("_accountingDocumentCheckRejectedQuantity");
                    if (!cursor.isNull(index)) {
                        state.rejectedQuantity = DbUtils.toDecimal(cursor.getLong(index));
                    }
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }

            // Lists causals meant for articles, not hidden, and either unrestricted by article
            // type or allowed for this article's type; the OR appended after that group also
            // admits the causal already saved on the check record, so it stays selectable even if
            // it no longer passes those filters.
            String extraPredicate = state.check != null && state.check.rejectedCausalId != null ?
                    " OR _rc._id = " + state.check.rejectedCausalId : "";

            //@formatter:off
            StringBuilder sqlBuilder = new StringBuilder(" SELECT ").append(
                " _rc._id AS _rejectedCausalId").
                append(", _rcd.Description AS _rejectedCausalDescription").
                append(" FROM tRejectedCausals _rc ").
                append(" LEFT JOIN tRejectedCausalDescriptions _rcd").
                append(" ON _rc._id = _rcd._id AND _rcd.Locale = '").append(locale).append("'").
                append(" WHERE ((_rc.IsForArticle = 1").
                append(" AND _rc.IsHidden = 0").
                append(" AND (NOT EXISTS (SELECT 1 FROM tRejectedCausalsForArticleTypes").
                append(" _rcat WHERE _rcat.RejectedCausalId = _rc._id)").
                append(" OR EXISTS (SELECT 1 FROM tRejectedCausalsForArticleTypes").
                append(" _rcat JOIN tArticles _ar ON _rcat.ArticleTypeId = _ar.ArticleTypeId").
                append(" WHERE _rcat.RejectedCausalId = _rc._id").
                append(" AND _ar._id = ").append(articleId).
                append(")))");
            //@formatter:on

            cursor = null;
            // In modo da avere sempre un ordine univoco anche se due hanno la stessa descrizione
            sql = ViewInflater.concat(sqlBuilder, extraPredicate, ") ORDER BY _rcd.Description, _rc._id");
            // The builder leaves the outer WHERE parenthesis open; the concat above appends the
            // optional OR clause and only then closes it, so the extra causal is ORed with the
            // whole filter group.
            try {
                cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex("_rejectedCausalId"));
                        String description = cursor.getString(cursor.getColumnIndex("_rejectedCausalDescription"));

                        RejectedCausalEntry entry = new RejectedCausalEntry();
                        entry.id = id;
                        // A causal with no description in this locale is shown by its numeric id
                        // as text.
                        entry.description = TextUtils.isEmpty(description) ? Integer.toString(id) : description;

                        rejectedCausals.add(entry);
                    }
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }

            // The order of adds fixes the screen order: optional UNEXPECTED_ARTICLE, INPUT,
            // PROGRESS, the valid and rejected progress pair, NOTE, and finally the distribution
            // title and document rows.
            if (unexpectedArticle) {
                state.rows.add(new CheckRow(RecordRowType.UNEXPECTED_ARTICLE));
            }

            if (!state.valid) {
                state.rows.add(new CheckRow(RecordRowType.INPUT));
            }
            state.rows.add(new CheckRow(RecordRowType.PROGRESS));

            // Aggiungo la sezione progressi validi nel caso ci sia del contenuto
            if (!rejectedCausals.isEmpty()
                    || state.rejectedQuantity.compareTo(BigDecimal.ZERO) != 0) {
                // Either condition is enough: with an empty causal list but a rejected total of 2,
                // both progress rows are still added.
                state.rows.add(new CheckRow(RecordRowType.VALID_PROGRESS));
                state.rows.add(new CheckRow(RecordRowType.REJECTED_PROGRESS));
            }

            if (!state.valid) {
                state.rows.add(new CheckRow(RecordRowType.NOTE));
            }

            // Lists the document's rows for this article and display unit whose unit is the
            // article's own unit and whose article is not a production article.
            if (!unexpectedArticle) {
                //@formatter:off
                StringBuilder rowBuilder = new StringBuilder(" SELECT ").append(
                     " _adr._id")
                    .append(", _adr.DisplayQuantity")
                    .append(", _adr.Note")
                    .append(", _adr.SupplierOrderCustomerReferenceCode")
                    .append(", _adr.CustomerOrderEmissionNumber")
                    .append(", _adr.CustomerOrderEmissionDateString")
                    .append(", _co.Name AS _contactName").
                    append(" FROM tAccountingDocumentRows _adr ").
                    append(" JOIN tArticles _ar ON _adr.ArticleId = _ar._id").
                    append(" LEFT JOIN tAccountingDocumentCheckAllocations _ada ON _adr._id = _ada.AccountingDocumentRowId").
                    append(" LEFT JOIN tContacts _co ON _adr.CustomerOrderContactId = _co._id").
                    append(" WHERE _adr.AccountingDocumentId = ").append(accountingDocumentId).
                    append(" AND _adr.ArticleId = ").append(articleId).
                    append(" AND _adr.DisplayUnitId = ");
                //@formatter:on

                cursor = null;
                // Rows with an allocation for the same article and display unit sort first, by the
                // allocation's relative order; rows without one follow, and VisualOrder orders
                // rows within each group.
                sql = ViewInflater.concat(rowBuilder, unitId,
                        " AND _ar.IsProduction = 0"
                        + " AND _adr.UnitId = _ar.UnitId"
                        + " ORDER BY CASE WHEN (_ada.AccountingDocumentRowId IS NOT NULL AND _ada.ArticleId = _adr.ArticleId"
                        + " AND _ada.DisplayUnitId = _adr.DisplayUnitId) THEN 0 ELSE 1 END ASC"
                        + ", CASE WHEN (_ada.AccountingDocumentRowId IS NOT NULL AND _ada.ArticleId = _adr.ArticleId"
                        + " AND _ada.DisplayUnitId = _adr.DisplayUnitId) THEN _ada.ArticleDisplayUnitRelativeOrder"
                        + " ELSE NULL END ASC"
                        + ", _adr.VisualOrder ASC");
                try {
                    cursor = resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null);
                    if (null != cursor) {
                        while (cursor.moveToNext()) {
                            // isFirst puts exactly one DISTRIBUTION_TITLE before the first row,
                            // and none when the query returns no rows.
                            boolean first = cursor.isFirst();
                            if (first) {
                                state.rows.add(new CheckRow(RecordRowType.DISTRIBUTION_TITLE));
                            }

                            PriceEntry document = new PriceEntry();
                            document.quantity = document.total = BigDecimal.ZERO;

                            // The entry is appended to rows before its fields are filled in; they
                            // are set on the same object, so the appended row sees them.
                            CheckRow entry = new CheckRow(RecordRowType.DOCUMENT_ROW);

                            entry.entry = document;
                            state.rows.add(entry);

                            document.id = cursor.getInt(cursor.getColumnIndex("_id"));
                            document.quantity = DbUtils.toDecimal(cursor
                                .getLong(cursor.getColumnIndex("DisplayQuantity")));
                            // PriceEntry fields are reused here: code holds the customer reference
                            // code, description the emission number, unit the contact name and
                            // reference the trimmed note.
                            document.code = cursor
                                .getString(cursor.getColumnIndex("SupplierOrderCustomerReferenceCode"));
                            document.description = cursor
                                .getString(cursor.getColumnIndex("CustomerOrderEmissionNumber"));

                            String emissionDate = cursor.getString(cursor.getColumnIndex(
                                "CustomerOrderEmissionDateString"));
                            // LocalDate.parse expects ISO-8601 year-month-day text; a NULL column
                            // leaves the date null.
                            document.date = null != emissionDate ? LocalDate.parse(emissionDate) : null;
                            document.unit = cursor
                                .getString(cursor.getColumnIndex("_contactName"));
                            document.reference = StringUtils
                                .trimOrNull(cursor.getString(cursor.getColumnIndex("Note")));

                            // totalQuantity sums the display quantities of every listed row, and
                            // articleIds gets each row's own _id.
                            state.totalQuantity = state.totalQuantity.add(document.quantity);
                            state.articleIds.add(document.id);
                        }
                    }
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }

            }

            return state;
        }

        // Se non esiste alcun documento (salvato) con il codice richiesto
        return state;
    }
}
