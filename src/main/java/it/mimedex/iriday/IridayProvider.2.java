package it.mimedex.iriday;

import android.content.ContentProvider;
import android.content.UriMatcher;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.SparseArray;

import java.time.LocalDate;

import unnamed.Clock;
import unnamed.IridayDatabaseHelper;
import unnamed.Logger;
import unnamed.NodeUtils;

public class IridayProvider extends ContentProvider {
    public static final UriMatcher uriMatcher;
    public static final SparseArray<UriTarget> targetsByCode;
    public IridayDatabaseHelper dbHelper;

    public enum DbCommand {
        FLUSH_DB,
        CLOSE_DB,
        RESET_DB,
        CLEAN_DB_EXCEPT_ERRORS,
        PING,
        ANALYZE_DB,
        OPTIMIZE_DB,
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            Logger.i(uri, "Uri sconosciuto: ");
            return 0;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The target's ordinal selects a cleanup query; any other target is a plain table delete
        switch (targetsByCode.get(uriMatcher.match(uri)).ordinal()) {
            case 0, 1 -> {
                db.execSQL(selection);

                return -1;
            }
            case 168 -> {
                try {
                    db.execSQL(
                            "DELETE FROM tErrors WHERE _id NOT IN (SELECT _id FROM tErrors ORDER BY _id DESC LIMIT 30)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tErrors WHERE _id NOT IN (SELECT _id FROM tErrors ORDER BY _id DESC LIMIT 30)");
                }

                return -1;
            }
            case 233 -> {
                try {
                    db.execSQL(
                            "DELETE FROM tImages WHERE TypeId = 0 AND _id NOT IN ( SELECT PhotoId FROM tUsers WHERE PhotoId IS NOT NULL)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tImages WHERE TypeId = 0 AND _id NOT IN ( SELECT PhotoId FROM tUsers WHERE PhotoId IS NOT NULL)");
                }
                try {
                    db.execSQL(
                            "DELETE FROM tImages WHERE TypeId = 1 AND _id NOT IN ( SELECT ImageId FROM tArticles WHERE ImageId IS NOT NULL)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tImages WHERE TypeId = 1 AND _id NOT IN ( SELECT ImageId FROM tArticles WHERE ImageId IS NOT NULL)");
                }

                return -1;
            }
            case 211 -> {
                try {
                    db.execSQL(
                            "DELETE FROM tArticles WHERE _id = RootArticleId AND NOT EXISTS (SELECT * FROM tOrderArticles WHERE tOrderArticles.ArticleId = tArticles._id)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tArticles WHERE _id = RootArticleId AND NOT EXISTS (SELECT * FROM tOrderArticles WHERE tOrderArticles.ArticleId = tArticles._id)");
                }

                return -1;
            }
            case 212 -> {
                try {
                    db.execSQL(
                            "DELETE FROM tOrders WHERE NOT EXISTS (SELECT * FROM tOrderArticles WHERE tOrderArticles.OrderId = tOrders._id)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tOrders WHERE NOT EXISTS (SELECT * FROM tOrderArticles WHERE tOrderArticles.OrderId = tOrders._id)");
                }

                return -1;
            }
            case 213 -> {
                try {
                    db.execSQL(
                            "DELETE FROM tOrderGroups WHERE NOT EXISTS (SELECT * FROM tOrders WHERE tOrders.OrderGroupId = tOrderGroups._id)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tOrderGroups WHERE NOT EXISTS (SELECT * FROM tOrders WHERE tOrders.OrderGroupId = tOrderGroups._id)");
                }

                return -1;
            }
            case 207 -> {
                try {
                    db.execSQL(
                            "DELETE FROM tDocuments WHERE tDocuments.TableName = 'tOrders' AND NOT EXISTS ( SELECT * FROM tOrders _or  WHERE _or._id = tDocuments.ReferenceTableRowId)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tDocuments WHERE tDocuments.TableName = 'tOrders' AND NOT EXISTS ( SELECT * FROM tOrders _or  WHERE _or._id = tDocuments.ReferenceTableRowId)");
                }
                try {
                    db.execSQL(
                            "DELETE FROM tDocuments WHERE tDocuments.TableName = 'tArticles' AND NOT EXISTS ( SELECT * FROM tArticles _ar  WHERE _ar._id = tDocuments.ReferenceTableRowId)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tDocuments WHERE tDocuments.TableName = 'tArticles' AND NOT EXISTS ( SELECT * FROM tArticles _ar  WHERE _ar._id = tDocuments.ReferenceTableRowId)");
                }
                try {
                    db.execSQL(
                            "DELETE FROM tDocuments WHERE tDocuments.TableName = 'tArticleStages' AND NOT EXISTS ( SELECT * FROM tArticleStages _as  WHERE _as._id = tDocuments.ReferenceTableRowId)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tDocuments WHERE tDocuments.TableName = 'tArticleStages' AND NOT EXISTS ( SELECT * FROM tArticleStages _as  WHERE _as._id = tDocuments.ReferenceTableRowId)");
                }
                try {
                    db.execSQL(
                            "DELETE FROM tDocuments WHERE tDocuments.TableName = 'tQuizQuestions' AND NOT EXISTS ( SELECT * FROM tQuizQuestions _qq  WHERE _qq._id = tDocuments.ReferenceTableRowId)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tDocuments WHERE tDocuments.TableName = 'tQuizQuestions' AND NOT EXISTS ( SELECT * FROM tQuizQuestions _qq  WHERE _qq._id = tDocuments.ReferenceTableRowId)");
                }
                try {
                    db.execSQL(
                            "DELETE FROM tDocuments WHERE tDocuments.TableName = 'tQuizTopics' AND NOT EXISTS ( SELECT * FROM tQuizTopics _qt  WHERE _qt._id = tDocuments.ReferenceTableRowId)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tDocuments WHERE tDocuments.TableName = 'tQuizTopics' AND NOT EXISTS ( SELECT * FROM tQuizTopics _qt  WHERE _qt._id = tDocuments.ReferenceTableRowId)");
                }
                String query =
                        "DELETE FROM tDocuments WHERE tDocuments.TableName = 'tTickets' AND DocumentTimestamp < " +
                                (Clock.now() - 1000L * 60 * 60 * 24) +
                                " AND NOT EXISTS ( SELECT * FROM tTickets _ti  WHERE _ti.SyncKey = tDocuments.ReferenceTableRowSyncKey)";
                try {
                    db.execSQL(query);
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " + query);
                }

                return -1;
            }
            case 206 -> {
                try {
                    db.execSQL(
                            "DELETE FROM tAttributeValues WHERE NOT EXISTS " +
                                    "( SELECT * FROM tAttributes _at  JOIN tArticles _ar WHERE _at.TableName = 'tArticles' AND " +
                                    "tAttributeValues.AttributeId = _at._id AND " +
                                    "tAttributeValues.ReferenceTableRowId = _ar._id)" +
                                    " AND NOT EXISTS" +
                                    "( SELECT * FROM tAttributes _at  JOIN tOrders _or  WHERE _at.TableName = 'tOrders' AND " +
                                    "tAttributeValues.AttributeId = _at._id AND " +
                                    "tAttributeValues.ReferenceTableRowId = _or._id)" +
                                    " AND NOT EXISTS" +
                                    "( SELECT * FROM tAttributes _at  JOIN tArticleStages _as  WHERE _at.TableName = 'tArticleStages' AND " +
                                    "tAttributeValues.AttributeId = _at._id AND " +
                                    "tAttributeValues.ReferenceTableRowId = _as._id)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tAttributeValues WHERE NOT EXISTS " +
                            "( SELECT * FROM tAttributes _at  JOIN tArticles _ar WHERE _at.TableName = 'tArticles' AND " +
                            "tAttributeValues.AttributeId = _at._id AND " +
                            "tAttributeValues.ReferenceTableRowId = _ar._id)" +
                            " AND NOT EXISTS" +
                            "( SELECT * FROM tAttributes _at  JOIN tOrders _or  WHERE _at.TableName = 'tOrders' AND " +
                            "tAttributeValues.AttributeId = _at._id AND " +
                            "tAttributeValues.ReferenceTableRowId = _or._id)" +
                            " AND NOT EXISTS" +
                            "( SELECT * FROM tAttributes _at  JOIN tArticleStages _as  WHERE _at.TableName = 'tArticleStages' AND " +
                            "tAttributeValues.AttributeId = _at._id AND " +
                            "tAttributeValues.ReferenceTableRowId = _as._id)");
                }
                try {
                    db.execSQL(
                            "DELETE FROM tAttributeValuesSk WHERE NOT EXISTS " +
                                    "( SELECT * FROM tAttributes _at  JOIN tTickets _ti WHERE _at.TableName = 'tTickets' AND " +
                                    "tAttributeValuesSk.AttributeId = _at._id AND " +
                                    "tAttributeValuesSk.ReferenceTableRowSyncKey = _ti.SyncKey)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tAttributeValuesSk WHERE NOT EXISTS " +
                            "( SELECT * FROM tAttributes _at  JOIN tTickets _ti WHERE _at.TableName = 'tTickets' AND " +
                            "tAttributeValuesSk.AttributeId = _at._id AND " +
                            "tAttributeValuesSk.ReferenceTableRowSyncKey = _ti.SyncKey)");
                }
                try {
                    db.execSQL(
                            "DELETE FROM tAttributeSelectedChoices WHERE NOT EXISTS " +
                                    "( SELECT * FROM tAttributes _at  JOIN tArticles _ar ON _at.TableName = 'tArticles' " +
                                    "JOIN tAttributeChoices _ac ON _at._id = _ac.AttributeId " +
                                    "WHERE tAttributeSelectedChoices.ChoiceId = _ac._id AND " +
                                    "tAttributeSelectedChoices.ReferenceTableRowId = _ar._id)" +
                                    " AND NOT EXISTS" +
                                    "( SELECT * FROM tAttributes _at  JOIN tOrders _or ON _at.TableName = 'tOrders' " +
                                    "JOIN tAttributeChoices _ac ON _at._id = _ac.AttributeId " +
                                    "WHERE tAttributeSelectedChoices.ChoiceId = _ac._id AND " +
                                    "tAttributeSelectedChoices.ReferenceTableRowId = _or._id)" +
                                    " AND NOT EXISTS" +
                                    "( SELECT * FROM tAttributes _at  JOIN tArticleStages _as ON _at.TableName = 'tArticleStages' " +
                                    "JOIN tAttributeChoices _ac ON _at._id = _ac.AttributeId " +
                                    "WHERE tAttributeSelectedChoices.ChoiceId = _ac._id AND " +
                                    "tAttributeSelectedChoices.ReferenceTableRowId = _as._id)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tAttributeSelectedChoices WHERE NOT EXISTS " +
                            "( SELECT * FROM tAttributes _at  JOIN tArticles _ar ON _at.TableName = 'tArticles' " +
                            "JOIN tAttributeChoices _ac ON _at._id = _ac.AttributeId " +
                            "WHERE tAttributeSelectedChoices.ChoiceId = _ac._id AND " +
                            "tAttributeSelectedChoices.ReferenceTableRowId = _ar._id)" +
                            " AND NOT EXISTS" +
                            "( SELECT * FROM tAttributes _at  JOIN tOrders _or ON _at.TableName = 'tOrders' " +
                            "JOIN tAttributeChoices _ac ON _at._id = _ac.AttributeId " +
                            "WHERE tAttributeSelectedChoices.ChoiceId = _ac._id AND " +
                            "tAttributeSelectedChoices.ReferenceTableRowId = _or._id)" +
                            " AND NOT EXISTS" +
                            "( SELECT * FROM tAttributes _at  JOIN tArticleStages _as ON _at.TableName = 'tArticleStages' " +
                            "JOIN tAttributeChoices _ac ON _at._id = _ac.AttributeId " +
                            "WHERE tAttributeSelectedChoices.ChoiceId = _ac._id AND " +
                            "tAttributeSelectedChoices.ReferenceTableRowId = _as._id)");
                }
                try {
                    db.execSQL(
                            "DELETE FROM tAttributeSelectedChoicesSk WHERE NOT EXISTS " +
                                    "( SELECT * FROM tAttributes _at  JOIN tTickets _ar ON _at.TableName = 'tTickets' " +
                                    "JOIN tAttributeChoices _ac ON _at._id = _ac.AttributeId " +
                                    "WHERE tAttributeSelectedChoicesSk.ChoiceId = _ac._id AND " +
                                    "tAttributeSelectedChoicesSk.ReferenceTableRowSyncKey = _ar.SyncKey)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tAttributeSelectedChoicesSk WHERE NOT EXISTS " +
                            "( SELECT * FROM tAttributes _at  JOIN tTickets _ar ON _at.TableName = 'tTickets' " +
                            "JOIN tAttributeChoices _ac ON _at._id = _ac.AttributeId " +
                            "WHERE tAttributeSelectedChoicesSk.ChoiceId = _ac._id AND " +
                            "tAttributeSelectedChoicesSk.ReferenceTableRowSyncKey = _ar.SyncKey)");
                }

                return -1;
            }
            case 253 -> {
                String query =
                        "DELETE FROM tLots WHERE UpdateTimestamp < " + (Clock.now() - 1000L * 60 * 60 * 24 * 14) +
                                " AND NOT EXISTS (SELECT * FROM tStoreStocks _st WHERE _st.LotId = tLots._id) " +
                                "AND NOT EXISTS (SELECT * FROM tArticles _ar WHERE _ar.ProductionLotId = tLots._id OR (_ar._id = tLots.ArticleId AND _ar.IsEquipment = 1)) " +
                                "AND NOT EXISTS (SELECT * FROM tStoreMovements _sm WHERE _sm.LotId = tLots._id) " +
                                "AND NOT EXISTS (SELECT * FROM tActualActivitiesForEquipmentSerialNumbers _sn WHERE _sn.LotId = tLots._id)";
                try {
                    db.execSQL(query);
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " + query);
                }

                return -1;
            }
            case 275 -> {
                try {
                    db.execSQL(
                            "DELETE FROM tActualActivityTeams WHERE NOT EXISTS " +
                            "(SELECT * FROM tActualActivities _aa WHERE _aa.ActualActivityTeamSyncKey = tActualActivityTeams.SyncKey)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tActualActivityTeams WHERE NOT EXISTS " +
                            "(SELECT * FROM tActualActivities _aa WHERE _aa.ActualActivityTeamSyncKey = tActualActivityTeams.SyncKey)");
                }

                return -1;
            }
            case 198 -> {
                try {
                    db.execSQL(
                            "DELETE FROM tQualityControlRecords WHERE NOT EXISTS " +
                                    "(SELECT * FROM tQualityControlValues WHERE tQualityControlValues.QualityControlRecordSyncKey = tQualityControlRecords.SyncKey)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tQualityControlRecords WHERE NOT EXISTS " +
                            "(SELECT * FROM tQualityControlValues WHERE tQualityControlValues.QualityControlRecordSyncKey = tQualityControlRecords.SyncKey)");
                }

                return -1;
            }
            case 273 -> {
                synchronized (DbLocks.lock) {
                    try {
                        db.execSQL(
                                "DELETE FROM tQuizQuestions WHERE IsDisabled = 1 " +
                                        " AND NOT EXISTS (SELECT * FROM tUserQuizQuestions _uqq WHERE _uqq.QuizQuestionId = tQuizQuestions._id)");
                    } catch (SQLException e) {
                        throw new SQLException(e.getMessage() + " - " +
                                "DELETE FROM tQuizQuestions WHERE IsDisabled = 1 " +
                                " AND NOT EXISTS (SELECT * FROM tUserQuizQuestions _uqq WHERE _uqq.QuizQuestionId = tQuizQuestions._id)");
                    }

                    return -1;
                }
            }
            case 272 -> {
                String query =
                        "DELETE FROM tUserQuizzes WHERE CompletedTimestamp < " + (Clock.now() - 1000L * 60 * 60 * 24 * 7) + " AND SyncState = 2";
                try {
                    db.execSQL(query);
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " + query);
                }

                return -1;
            }
            case 274 -> {
                String query =
                        "DELETE FROM tTickets WHERE CloseDateString <= '" + LocalDate.now().minusMonths(3).toString() + "'";
                try {
                    db.execSQL(query);
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " + query);
                }

                return -1;
            }
            case 271 -> {
                long threshold = NodeUtils.sessionExpiryTimestamp();
                try {
                    db.execSQL(
                            "DELETE FROM tMaintenanceMachineSessions WHERE Timestamp < " + threshold);
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tMaintenanceMachineSessions WHERE Timestamp < " + threshold);
                }
                try {
                    db.execSQL(
                            "DELETE FROM tMaintenanceSerialNumberSessions WHERE Timestamp < " + threshold);
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tMaintenanceSerialNumberSessions WHERE Timestamp < " + threshold);
                }

                return -1;
            }
            case 259 -> {
                String query =
                        "DELETE FROM tStoreMovements WHERE PickingListSyncKey IS NULL " +
                                " AND Timestamp < " + (Clock.now() - 1000L * 60 * 60 * 24 * 14) +
                                " AND SyncState = 2";
                try {
                    db.execSQL(query);
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " + query);
                }

                return -1;
            }
            default -> {
                String tableName = targetsByCode.get(uriMatcher.match(uri)).target;

                try {
                    return db.delete(tableName, selection, selectionArgs);
                } catch (SQLException e) {
                    int flags = ErrorInfo.flags;
                    StringBuilder selectionArgsStringBuilder = new StringBuilder();
                    if (selectionArgs != null && selectionArgs.length > 0) {
                        selectionArgsStringBuilder.append(" (");
                        String separatorTemp = "";
                        for (String selectionArg : selectionArgs) {
                            selectionArgsStringBuilder.append(separatorTemp);
                            selectionArgsStringBuilder.append(selectionArg);
                            separatorTemp = ", ";
                        }
                        selectionArgsStringBuilder.append(")");
                    }
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE " + tableName + " WHERE " + selection + selectionArgsStringBuilder);
                }
            }
        }
    }

}
