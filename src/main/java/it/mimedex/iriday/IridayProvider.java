/*
 * Serves one SQLite database through an Android ContentProvider. Each content URI is matched
 * against the paths of the UriTarget constants, and the resulting code is mapped back to its
 * constant through targetsByCode. query, insert, update, delete and bulkInsert then branch on that
 * constant's ordinal. Most targets get a plain table operation; a few get a guarded upsert, an
 * orphan or age purge, or a store path rebuild. The static write helpers rethrow SQLException with
 * the failing SQL appended. call runs DbCommand maintenance actions, applyBatch runs an operation
 * list in one transaction, and all database access starts from dbHelper, which onCreate sets and
 * which must exist first.
 */
package it.mimedex.iriday;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.content.ContentUris;
import android.text.TextUtils;
import java.time.LocalDate;

import unnamed.DbOpenHelper;
import unnamed.DebugLog;
import unnamed.KeyDispatcher;
import unnamed.NodeUtils;
import unnamed.TimeSync;

/**
 * Instances share the static matcher and code table built at class load. The only per-instance
 * state is dbHelper, so every override that touches data depends on onCreate having run first.
 */
public class IridayProvider extends ContentProvider {
	static {
		DebugLog.makeLogTag("IridayProvider");
	}

	/**
	 * Lookup from a matcher code to its UriTarget. It is filled once in the static block below and
	 * only read afterwards. If two constants shared a code, the later put would replace the
	 * earlier one.
	 */
	public static final SparseArray<UriTarget> targetsByCode;
	/**
	 * Built with NO_MATCH as the root code, so match returns -1 for a URI whose authority or path
	 * was never registered. insert, query and update compare the result against the literal -1,
	 * while delete and bulkInsert compare it against the constant. Matching looks only at
	 * authority and path segments, so query parameters such as replace, limit or locale do not
	 * change which target is chosen.
	 */
	public static final UriMatcher uriMatcher;
	/**
	 * Set in onCreate and shared by every provider method. The static helpers instead receive the
	 * SQLiteDatabase from their caller, which lets them join a transaction that caller has already
	 * begun.
	 */
	public DbOpenHelper dbHelper;

	static {
		targetsByCode = new SparseArray<>();
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		// Registers every constant's path as one exact path under the provider's authority, with
		// the constant's code as the match result. The paths hold no # or * wildcards, so a URI
		// with extra path segments, such as an appended row id, matches no target.
		for (UriTarget target : UriTarget.values()) {
			uriMatcher.addURI("it.mimedex.iriday.mes.contentprovider", target.path, target.code);
		}

		// This second pass over the same constants fills the reverse lookup, so any code returned
		// by uriMatcher.match has an entry here.
		for (UriTarget target : UriTarget.values()) {
			targetsByCode.put(target.code, target);
		}
	}

	/**
	 * Decision taken after reading the stored row in the guarded branches of insert
	 * (ATTENDANCES_MERGE, ACTUAL_ACTIVITY_UPSERT_WITH_CHECK) and update (the two image upserts).
	 * NONE writes nothing, UPDATE rewrites the found row and INSERT adds one. The switches over it
	 * list only INSERT and UPDATE, so NONE falls through with no write.
	 */
	public enum WriteMode {
		NONE,
		UPDATE,
		INSERT,
	}

	/**
	 * Actions that call performs. The method string must spell a constant name exactly, in upper
	 * case, because call converts it with valueOf.
	 */
	public enum DbCommand {
		FLUSH_DB,
		CLOSE_DB,
		RESET_DB,
		CLEAN_DB_EXCEPT_ERRORS,
		PING,
		ANALYZE_DB,
		OPTIMIZE_DB,
	}

	/**
	 * Inserts an image row into tImages and points the article named by the _articleId entry at it
	 * through tArticles.ImageId, returning the new image row id. _articleId is removed from values
	 * first so it is not written as an image column; this also changes the caller's ContentValues.
	 * The two writes are not wrapped here; bulkInsert and update call this inside a transaction,
	 * so a failed link rolls the image back too. A missing _articleId makes getAsLong return null,
	 * and unboxing it throws NullPointerException.
	 */
	public static long insertArticleImage(SQLiteDatabase db, ContentValues values) {
		long articleId = values.getAsLong("_articleId");
		values.remove("_articleId");

		long imageId;
		try {
			// insertOrThrow raises instead of returning -1, so a failed image insert never reaches
			// the link step with an invalid id.
			imageId = db.insertOrThrow("tImages", null, values);
		} catch (SQLException exception) {
			// The new exception keeps the driver message and appends the INSERT text that
			// DbUtils.buildInsertSql builds from the table and the remaining values, so a log
			// shows which statement failed. The original exception is not attached as a cause.
			throw new SQLException(exception.getMessage() + " - article image insert - insertOrThrow - " + DbUtils.buildInsertSql("tImages", values));
		}

		ContentValues articleValues = new ContentValues();
		articleValues.put("ImageId", imageId);
		String where = "_id = " + articleId;
		try {
			// An article id with no row updates zero rows without raising, which leaves the new
			// image unreferenced. The update count is not checked here.
			db.update("tArticles", articleValues, where, null);
		} catch (SQLException exception) {
			throw new SQLException(exception.getMessage() + " - article image insert - " + DbUtils.buildUpdateSql("tArticles", articleValues, where, null));
		}

		// Returns the tImages row id, not the count of article rows changed.
		return imageId;
	}

	/**
	 * Same two-step write as insertArticleImage, for users. The image goes into tImages, and the
	 * tUsers row named by _userId gets its PhotoId set to the new image id. _userId is removed
	 * from the caller's values before the insert. The callers in this class wrap the call in a
	 * transaction, so the image and the link commit or roll back together.
	 */
	public static long insertUserImage(SQLiteDatabase db, ContentValues values) {
		long userId = values.getAsLong("_userId");
		values.remove("_userId");

		long imageId;
		try {
			imageId = db.insertOrThrow("tImages", null, values);
		} catch (SQLException exception) {
			throw new SQLException(exception.getMessage() + " - user image insert - insertOrThrow - " + DbUtils.buildInsertSql("tImages", values));
		}

		ContentValues userValues = new ContentValues();
		userValues.put("PhotoId", imageId);
		String where = "_id = " + userId;
		try {
			// A missing user updates zero rows and raises nothing, so the image row stays without
			// a referencing user.
			db.update("tUsers", userValues, where, null);
		} catch (SQLException exception) {
			throw new SQLException(exception.getMessage() + " - user image insert - " + DbUtils.buildUpdateSql("tUsers", userValues, where, null));
		}

		return imageId;
	}

	/**
	 * Runs UPDATE with the given clause. When insertIfNotUpdated is set and no row changed, it
	 * INSERTs the same values. The result is the number of updated rows, or 1 after an insert.
	 * Example: a clause matching no row gives 0 with insertIfNotUpdated false, and gives 1 plus a
	 * new row with it true. Any SQLException is rethrown with the SQL of the step that failed.
	 */
	public static int upsertRows(SQLiteDatabase db, String table, ContentValues values, String whereClause, String[] whereArgs, boolean insertIfNotUpdated) {
		int rowCount = 0;
		boolean insertionAttempted = false;

		try {
			// A null whereClause makes update touch every row of the table.
			rowCount = db.update(table, values, whereClause, whereArgs);
			if (insertIfNotUpdated && (rowCount == 0)) {
				insertionAttempted = true;
				// The insert reuses the values meant for the update. The key columns named in
				// whereClause must therefore be inside values for the new row to match that clause
				// the next time this runs.
				db.insertOrThrow(table, null, values);
				// The count is set to 1 because insertOrThrow returns a row id, not a count.
				rowCount = 1;
			}

			return rowCount;
		} catch (SQLException exception) {
			// insertionAttempted becomes true only just before the insert, so a failure in update
			// is reported with the UPDATE text and a failure in the insert with the INSERT text.
			if (insertionAttempted) {
				throw new SQLException(exception.getMessage() + " - upsert - " + DbUtils.buildInsertSql(table, values));
			} else {
				// Example: a failing update with insertIfNotUpdated true produces a message ending
				// in " - upsert - " followed by the UPDATE text; with it false the marker is left
				// out.
				throw new SQLException(exception.getMessage() + (insertIfNotUpdated ? " - upsert" : "") + " - " + DbUtils.buildUpdateSql(table, values, whereClause, whereArgs));
			}
		}
	}

	/**
	 * Inserts values into table and returns the new row id. With replace set, the insert replaces
	 * a row that clashes on a key. Either way a failure is rethrown with the INSERT text appended,
	 * so a -1 row id is never returned from here.
	 */
	public static long insertOrReplace(SQLiteDatabase db, String table, ContentValues values, boolean replace) {
		if (replace) {
			try {
				// replaceOrThrow runs INSERT OR REPLACE: a row clashing on a primary key or unique
				// constraint is deleted, the new one is inserted, and the new row id is returned.
				return db.replaceOrThrow(table, null, values);
			} catch (SQLException exception) {
				throw new SQLException(exception.getMessage() + " - replaceOrThrow - " + DbUtils.buildInsertSql(table, values));
			}
		} else {
			try {
				// Without replace, a clash on a unique constraint raises SQLException, which is
				// rethrown with the INSERT text appended.
				return db.insertOrThrow(table, null, values);
			} catch (SQLException exception) {
				throw new SQLException(exception.getMessage() + " - insertOrThrow - " + DbUtils.buildInsertSql(table, values));
			}
		}
	}

	/**
	 * Writes one attribute value unless a stored row for the same attribute and referenced row is
	 * at least as new, comparing the Timestamp entries. Returns the new row id after an insert,
	 * the updated count after an update, or -1 when the stored value was kept.
	 * synchronizedInsertion selects the sync-key table and key column instead of the id-based
	 * ones.
	 */
	public static long upsertAttributeValue(SQLiteDatabase db, ContentValues values, boolean synchronizedInsertion) {
		String table;
		String where;
		// AttributeId and Timestamp are required. getAsLong returns null for a missing key, and
		// unboxing that into long throws NullPointerException.
		long attributeId = values.getAsLong("AttributeId");
		long timestamp = values.getAsLong("Timestamp");

		if (synchronizedInsertion) {
			// Values tied to a row by sync key live in tAttributeValuesSk and are matched on
			// AttributeId plus ReferenceTableRowSyncKey. A missing key becomes the text null
			// through String.valueOf. A key such as ab'c is written as 'ab''c' in the where
			// clause.
			table = "tAttributeValuesSk";
			// Quotes are doubled so the key always stays a single SQL literal.
			String syncKey = String.valueOf(values.getAsString("ReferenceTableRowSyncKey")).replace("'", "''");
			where = new StringBuilder()
					.append("AttributeId = ")
					.append(attributeId)
					.append(" AND ReferenceTableRowSyncKey = '")
					.append(syncKey)
					.append("'")
					.toString();
		} else {
			// Values tied to a row by numeric id live in tAttributeValues and are matched on
			// AttributeId plus ReferenceTableRowId. Both are written into the clause as numbers,
			// and a missing ReferenceTableRowId throws NullPointerException on unboxing.
			table = "tAttributeValues";
			long referenceRowId = values.getAsLong("ReferenceTableRowId");
			where = new StringBuilder("AttributeId = ").append(attributeId).append(" AND ReferenceTableRowId = ")
					.append(referenceRowId)
					.toString();
		}

		Cursor cursor = null;
		Long cursorTimestamp = null;
		try {
			// Reads only the stored Timestamp of at most one matching row. Because of the limit of
			// 1, only the first returned row is compared if several rows match.
			cursor = db.query(table, new String[] { "Timestamp" }, where, null, null, null, null, "1");
			if ((cursor != null) && cursor.moveToNext()) {
				cursorTimestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// An existing row is only overwritten by a newer value.
		if (cursorTimestamp != null) {
			// Example: a stored Timestamp of 1000 with an incoming 1500 updates the row. An
			// incoming 1000 or 900 falls through to return -1, so equal timestamps are not
			// rewritten.
			if (timestamp > cursorTimestamp) {
				// Updates with the same where clause and no insertion fallback. The int count of
				// changed rows is widened to the long return value.
				return upsertRows(db, table, values, where, null, false);
			}
		} else {
			// With no stored row, inserts without replace and returns the new row id, or raises
			// SQLException if a constraint blocks the insert.
			return insertOrReplace(db, table, values, false);
		}

		// -1 means the stored value was kept because it was at least as new as the incoming one.
		return -1;
	}

	/**
	 * Applies the operations in order inside one transaction on dbHelper's database, so the batch
	 * commits together or not at all. It returns one result per operation, at the same index as
	 * that operation.
	 */
	@Override
	public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		// The transaction is opened on the same database that insert, update and delete obtain
		// from dbHelper, so the operations applied below join it. Their own beginTransaction calls
		// nest inside this one.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentProviderResult[] results;

		db.beginTransaction();
		try {
			int count = operations.size();
			results = new ContentProviderResult[count];
			for (int i = 0; i < count; ++i) {
				try {
					// apply receives this provider and the results filled so far. This lets an
					// operation read back references, such as a row id produced by an earlier
					// operation at a lower index.
					results[i] = operations.get(i).apply(this, results, i);
				} catch (Exception exception) {
					// Any exception, including SQLException and RuntimeException, stops the loop
					// and is wrapped. The finally block then ends the transaction without success,
					// which undoes every earlier operation of the batch.
					throw new OperationApplicationException(exception.getMessage(), exception);
				}
			}

			// Reached only when every operation succeeded. Without this call, endTransaction rolls
			// back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return results;
	}

	/**
	 * Inserts each element for the matched target inside one transaction and returns the element
	 * count. The replace query parameter selects INSERT OR REPLACE for plain targets. The two
	 * image targets go through their linking inserts instead.
	 */
	@Override
	public final int bulkInsert(Uri uri, ContentValues[] valuesArray) {
		boolean replace;
		String replaceParam;
		SQLiteDatabase db;
		UriTarget uriTarget;

		if (uriMatcher.match(uri) != UriMatcher.NO_MATCH) {
			replaceParam = uri.getQueryParameter("replace");
			// Only the text true in any letter case enables replace: replace=TRUE does, while
			// replace=1 or a missing parameter does not.
			replace = (replaceParam != null) && (replaceParam.toLowerCase().equals("true"));

			db = dbHelper.getWritableDatabase();

			// match is evaluated a second time to get the code. Both calls see the same URI, so
			// they agree.
			uriTarget = targetsByCode.get(uriMatcher.match(uri));

			db.beginTransaction();
			try {
				// The targets at these positions take images linked to a user or to an article.
				switch (uriTarget.ordinal()) {
				// USER_IMAGE_UPSERT is ordinal 264. Each element needs a _userId entry and goes
				// through insertUserImage; the replace parameter is not used here.
				case 264:
					for (ContentValues values : valuesArray) {
						insertUserImage(db, values);
					}
					break;

				// ARTICLE_IMAGE_UPSERT is ordinal 265. Each element needs _articleId and is
				// written by insertArticleImage.
				case 265:
					for (ContentValues values : valuesArray) {
						insertArticleImage(db, values);
					}
					break;

				// Every other target inserts each element using the target text as table name,
				// with or without replace. All elements share one transaction, so a single failing
				// element rolls back the ones inserted before it.
				default:
					for (ContentValues values : valuesArray) {
						insertOrReplace(db, uriTarget.target, values, replace);
					}
					break;
				}

				// Marks the transaction successful only after the last element, so a partial array
				// is never committed.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			// Every element was written or an exception escaped, so the array length equals the
			// number of rows written. For an empty array it is 0, and the transaction commits with
			// nothing in it.
			return valuesArray.length;
		}

		// Unmatched URIs go to KeyDispatcher.reject with the message prefix. If reject returns,
		// nothing has been written and 0 is returned.
		KeyDispatcher.reject(uri, "Uri sconosciuto: ");
		return 0;
	}

	/**
	 * Runs the maintenance action named by method. arg and extras are not read. Only FLUSH_DB can
	 * return a non-null Bundle. No branch catches SQLException, so a database failure in any of
	 * them reaches the caller.
	 */
	@Override
	public final Bundle call(String method, String arg, Bundle extras) {
		Bundle result = null;
		// A method name that is not a DbCommand makes valueOf throw IllegalArgumentException. A
		// null name makes it throw NullPointerException.
		DbCommand command = DbCommand.valueOf(method);

		switch (command) {
		// FLUSH_DB closes its cursor in finally, so the cursor is released even when reading a
		// column raises.
		case FLUSH_DB:
			Cursor cursor = null;
			Map<String, String> outputFields = null;
			try {
				// wal_checkpoint(full) copies committed content of the write-ahead log into the
				// main database file. Its single result row is copied by column name into
				// outputFields.
				cursor = dbHelper.getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(full);", null);
				if (cursor != null) {
					outputFields = new HashMap<>();
					if (cursor.moveToNext()) {
						for (int i = 0; i < cursor.getColumnCount(); ++i) {
							outputFields.put(cursor.getColumnName(i), cursor.getString(i));
						}
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			if (outputFields != null) {
				result = new Bundle();
			}

			break;

		case CLOSE_DB:
			// Closes the database held by dbHelper. Nothing is reopened in this branch.
			dbHelper.close();
			
			break;

		case RESET_DB:
			// Passes the writable database to DbOpenHelper.recreateSchema. This branch adds no
			// transaction or error handling around the call.
			DbOpenHelper.recreateSchema(dbHelper.getWritableDatabase());

			break;

		// Empties every ordinary table except those listed in skipTables and leaves the schema in
		// place. Table names are read first, then all DELETE statements run in one transaction
		// with foreign keys switched off.
		case CLEAN_DB_EXCEPT_ERRORS: {
			String[] skipTables = new String[] { "tErrors" };
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			List<String> commands = new ArrayList<>();
			String queryCommandTable = "sqlite_master";
			String[] queryCommandColumns = new String[] { "name" };
			// Excludes names starting with android, local or sqlite_, and the names in skipTables.
			// tErrors and local tables such as localUserExpertiseAreaSelected therefore keep their
			// rows. In LIKE the underscore matches any single character, and SQLite's LIKE ignores
			// ASCII case.
			String queryCommandSelection = "type = 'table' AND name NOT LIKE 'android%' AND name NOT LIKE 'local%' AND name NOT LIKE 'sqlite_%' AND name NOT IN ".concat(DbUtils.formatStringArray(skipTables));
			Cursor queryCommandCursor = null;
			try {
				queryCommandCursor = db.query(queryCommandTable, queryCommandColumns, queryCommandSelection, null, null, null, null);
				if (queryCommandCursor != null) {
					while (queryCommandCursor.moveToNext()) {
						// Builds one DELETE FROM statement per table name, with the name written
						// unquoted.
						commands.add(new StringBuilder().append("DELETE FROM ").append(queryCommandCursor.getString(queryCommandCursor.getColumnIndex("name"))).append(";").toString());
					}
				}
			} finally {
				if (queryCommandCursor != null) {
					queryCommandCursor.close();
				}
			}

			try {
				// Foreign keys are turned off before beginTransaction and turned back on after
				// endTransaction, because SQLite does not change foreign-key enforcement while a
				// transaction is open. With enforcement off, the order in which referencing tables
				// are emptied does not matter.
				DbOpenHelper.setForeignKeysEnabled(db, false);

				db.beginTransaction();
				for (String sql : commands) {
					db.execSQL(sql);
				}

				// If any DELETE fails, the exception skips this line, so endTransaction rolls
				// every emptied table back.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				// Runs in finally, so foreign-key enforcement comes back on even when a DELETE
				// raised.
				DbOpenHelper.setForeignKeysEnabled(db, true);
			}

		} break;

		case PING: {
			// Only obtains the writable database. A caller can use this to make the helper open
			// the file without issuing any statement.
			dbHelper.getWritableDatabase();

		} break;

		case ANALYZE_DB: {
			// ANALYZE gathers table and index statistics into SQLite's internal stat tables, which
			// the query planner reads.
			dbHelper.getWritableDatabase().execSQL("ANALYZE");

		} break;

		case OPTIMIZE_DB: {
			dbHelper.getWritableDatabase().execSQL("PRAGMA optimize(0x02)");

		} break;

		default:
			break;
		}

		return result;
	}

    /**
     * Deletes rows from the matched target and returns the count. The purge targets, CALL and
     * RAW_QUERY instead run fixed or caller-supplied statements with execSQL and return -1,
     * because execSQL reports no count. A failing fixed statement is rethrown with its SQL
     * appended. Statements in one branch share no transaction, so an earlier one stays applied
     * when a later one fails.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            KeyDispatcher.reject(uri, "Uri sconosciuto: ");
            return 0;
        }

        // The writable database is taken only after the match succeeds, so an unmatched URI never
        // opens it.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The target's ordinal selects a cleanup query; any other target is a plain table delete
        switch (targetsByCode.get(uriMatcher.match(uri)).ordinal()) {
            // CALL and RAW_QUERY, ordinals 0 and 1: the selection argument is itself the SQL
            // statement and runs as is; selectionArgs are ignored.
            case 0, 1 -> {
                db.execSQL(selection);

                return -1;
            }
            // ERRORS_PURGE, ordinal 168, keeps the 30 rows with the highest _id in tErrors.
            // Example: with ids 1 to 45, the subquery returns 16 to 45, so rows 1 to 15 are
            // deleted.
            case 168 -> {
                try {
                    db.execSQL(
                            "DELETE FROM tErrors WHERE _id NOT IN (SELECT _id FROM tErrors ORDER BY _id DESC LIMIT 30)");
                } catch (SQLException e) {
                    // The catch repeats the statement text so the rethrown message names the SQL
                    // that failed. The same pattern is used in every purge branch below.
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tErrors WHERE _id NOT IN (SELECT _id FROM tErrors ORDER BY _id DESC LIMIT 30)");
                }

                return -1;
            }
            // IMAGES_PURGE, ordinal 233, removes TypeId 0 images that no tUsers.PhotoId
            // references, then TypeId 1 images that no tArticles.ImageId references. The IS NOT
            // NULL filters are needed because NOT IN against a list containing NULL is never true,
            // which would keep every image. Images with any other TypeId are left alone.
            case 233 -> {
                try {
                    db.execSQL(
                            "DELETE FROM tImages WHERE TypeId = 0 AND _id NOT IN ( SELECT PhotoId FROM tUsers WHERE PhotoId IS NOT NULL)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tImages WHERE TypeId = 0 AND _id NOT IN ( SELECT PhotoId FROM tUsers WHERE PhotoId IS NOT NULL)");
                }
                // This second statement runs only after the first succeeded. A failure here leaves
                // the first deletion in place.
                try {
                    db.execSQL(
                            "DELETE FROM tImages WHERE TypeId = 1 AND _id NOT IN ( SELECT ImageId FROM tArticles WHERE ImageId IS NOT NULL)");
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE FROM tImages WHERE TypeId = 1 AND _id NOT IN ( SELECT ImageId FROM tArticles WHERE ImageId IS NOT NULL)");
                }

                return -1;
            }
            // PRODUCTION_ORDERS_PURGE, ordinal 211, deletes only articles that are their own root
            // (_id equals RootArticleId) and that no tOrderArticles row names. Articles below a
            // root are not touched.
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
            // ORDERS_PURGE, ordinal 212, deletes orders with no tOrderArticles row. Each orphan
            // purge sees only what earlier deletes left, so running 211, then 212, then 213 lets
            // an order group that lost its last order go in the same pass.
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
            // ORDER_GROUPS_PURGE, ordinal 213, deletes order groups that no tOrders row points to
            // through OrderGroupId.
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
            // DOCUMENTS_PURGE, ordinal 207: for each owning table named in TableName, deletes
            // documents whose ReferenceTableRowId has no row in that table. Documents naming a
            // table that is not listed in these statements are never removed here.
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
                // Ticket documents are matched by sync key instead of id, and are removed only
                // when older than one day. 1000L*60*60*24 is 86,400,000, so with
                // TimeSync.getTime() at 1,000,000,000 the cutoff is 913,600,000. The number is
                // computed now and pasted into the SQL text.
                String query =
                        "DELETE FROM tDocuments WHERE tDocuments.TableName = 'tTickets' AND DocumentTimestamp < " +
                                (TimeSync.getTime() - 1000L * 60 * 60 * 24) +
                                " AND NOT EXISTS ( SELECT * FROM tTickets _ti  WHERE _ti.SyncKey = tDocuments.ReferenceTableRowSyncKey)";
                try {
                    db.execSQL(query);
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " + query);
                }

                return -1;
            }
            // ATTRIBUTES_PURGE, ordinal 206: a value row survives only when its attribute belongs
            // to tArticles, tOrders or tArticleStages and its ReferenceTableRowId exists in that
            // same table. JOIN without ON acts as a cross join here, and the WHERE conditions link
            // the three tables.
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
                // Sync-key values are kept only when their attribute belongs to tTickets and a
                // ticket with the referenced SyncKey exists.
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
                // Selected choices reach their attribute through tAttributeChoices. A choice row
                // survives only when its ChoiceId belongs to an attribute of tArticles, tOrders or
                // tArticleStages and its ReferenceTableRowId exists in that table.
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
                // Sync-key choices survive only when their choice belongs to a tTickets attribute
                // and a ticket with the referenced SyncKey exists.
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
            // LOTS_PURGE, ordinal 253: 1000L*60*60*24*14 is 1,209,600,000, fourteen days of
            // milliseconds. A lot is deleted only when its UpdateTimestamp is older than that and
            // nothing references it: no stock row, no article producing it or owning it with
            // IsEquipment 1, no store movement, and no equipment serial number activity.
            case 253 -> {
                String query =
                        "DELETE FROM tLots WHERE UpdateTimestamp < " + (TimeSync.getTime() - 1000L * 60 * 60 * 24 * 14) +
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
            // ACTUAL_ACTIVITY_TEAMS_PURGE, ordinal 275, deletes teams that no tActualActivities
            // row names through ActualActivityTeamSyncKey.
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
            // QUALITY_CONTROL_RECORDS_PURGE, ordinal 198, deletes records that have no
            // tQualityControlValues row carrying their SyncKey.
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
            // QUIZ_QUESTION_DISABLED_PURGE, ordinal 273, deletes disabled questions that no user
            // quiz question refers to. The statement runs while holding DbSchema.quizLock, so
            // other code synchronized on the same object cannot run at the same time. Returning
            // from inside the block releases the lock.
            case 273 -> {
                synchronized (DbSchema.quizLock) {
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
            // USER_QUIZ_OLD_PURGE, ordinal 272: 1000L*60*60*24*7 is 604,800,000, seven days of
            // milliseconds. Only rows with SyncState 2 and a CompletedTimestamp before that cutoff
            // are deleted. A NULL CompletedTimestamp never compares as smaller, so such rows stay.
            case 272 -> {
                String query =
                        "DELETE FROM tUserQuizzes WHERE CompletedTimestamp < " + (TimeSync.getTime() - 1000L * 60 * 60 * 24 * 7) + " AND SyncState = 2";
                try {
                    db.execSQL(query);
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " + query);
                }

                return -1;
            }
            // TICKET_COMPLETED_PURGE, ordinal 274. LocalDate.toString gives a zero-padded
            // year-month-day form, so text comparison orders dates correctly. The cutoff is three
            // months before today in the system default zone, and minusMonths moves to the month's
            // last valid day when needed. Tickets with a NULL CloseDateString are kept.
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
            // MAINTENANCES_OLD_PURGE, ordinal 271. The threshold from
            // NodeUtils.sessionExpiryTimestamp is read once, so both session tables are cut at the
            // same timestamp.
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
            // STORE_MOVEMENTS_OLD_PURGE, ordinal 259, deletes movements that meet three
            // conditions: not tied to a picking list, older than fourteen days (1,209,600,000
            // subtracted from TimeSync.getTime()), and with SyncState 2.
            case 259 -> {
                String query =
                        "DELETE FROM tStoreMovements WHERE PickingListSyncKey IS NULL " +
                                " AND Timestamp < " + (TimeSync.getTime() - 1000L * 60 * 60 * 24 * 14) +
                                " AND SyncState = 2";
                try {
                    db.execSQL(query);
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + " - " + query);
                }

                return -1;
            }
            // Any other target gets a plain delete, using the target text as table name, and
            // returns the number of rows removed. A null selection deletes every row of that
            // table.
            default -> {
                String tableName = targetsByCode.get(uriMatcher.match(uri)).target;

                try {
                    return db.delete(tableName, selection, selectionArgs);
                } catch (SQLException e) {
                    int flags = DebugLog.DEFAULT_FLAG;
                    StringBuilder selectionArgsStringBuilder = new StringBuilder();
                    // selectionArgs are listed after the clause for the error text. Example: args
                    // 5 and x give the suffix " (5, x)". Null or empty args add nothing.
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
                    // The rethrown message has the form "DELETE table WHERE selection (args)",
                    // which is a readable summary rather than runnable SQL.
                    throw new SQLException(e.getMessage() + " - " +
                            "DELETE " + tableName + " WHERE " + selection + selectionArgsStringBuilder);
                }
            }
        }
    }

    /**
     * Inserts values into the matched target and returns the URI with the resulting number
     * appended. Ordinals 263 to 270 read the existing row first and then insert, update or skip.
     * Every other target is a plain insert with the optional replace parameter. The appended
     * number is a row id after an insert, an update count in the update branches, 0 for a
     * notification link left unchanged, and -1 when nothing was written.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues values)
    {
        int uriCode = uriMatcher.match(uri);

        // -1 is UriMatcher.NO_MATCH. The URI is passed to KeyDispatcher.reject, and null is
        // returned if reject returns.
        if (uriCode == -1)
        {
            KeyDispatcher.reject(uri, "Uri sconosciuto: ");
            return null;
        }

        UriTarget destTable = targetsByCode.get(uriCode);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Stays -1 for branches that decide to write nothing, such as an older actual activity or
        // an unknown notification.
        long rowId = -1L;

        // the cases are UriTarget ordinals
        switch (destTable.ordinal())
        {
            // ATTENDANCES_MERGE, ordinal 263. UserId, DbVersion and EntryTimestamp must be
            // present, because getAsLong returns null for a missing key and unboxing it throws
            // NullPointerException.
            case 263:
            {
                long userId = values.getAsLong("UserId");
                long dbVersion = values.getAsLong("DbVersion");
                Long entryTimestamp = values.getAsLong("EntryTimestamp");
                long entryTimestampValue = entryTimestamp;

                String[] attendanceCols = {"_id", "EntryTimestamp", "ExitTimestamp"};
                // Selects the user's attendances with a higher DbVersion and a later
                // EntryTimestamp. The query below orders them by EntryTimestamp ascending and
                // keeps one.
                String attendanceSelection = "UserId = " + userId + " AND DbVersion > " + dbVersion
                        + " AND EntryTimestamp > " + entryTimestampValue;

                Cursor cursor = null;
                WriteMode attendanceWriteMode;
                String updSelection;
                try
                {
                    // the first later attendance of the user with a newer db version takes over this entry time
                    cursor = database.query("tAttendances", attendanceCols, attendanceSelection, null, null, null, "EntryTimestamp", "1");
                    if (cursor != null && cursor.moveToNext())
                    {
                        // Example: incoming UserId 7, DbVersion 3, EntryTimestamp 1000, with
                        // stored rows (DbVersion 4, EntryTimestamp 1500) and (DbVersion 5,
                        // EntryTimestamp 1200). The 1200 row is chosen, and its EntryTimestamp
                        // becomes 1000.
                        updSelection = "_id = " + cursor.getInt(cursor.getColumnIndex("_id"));
                        attendanceWriteMode = WriteMode.UPDATE;
                    }
                    else
                    {
                        attendanceWriteMode = WriteMode.INSERT;
                        updSelection = null;
                    }
                }
                finally
                {
                    if (cursor != null) cursor.close();
                }
                switch (attendanceWriteMode) {
                    case INSERT:
                        // With no such attendance, the full values, including UserId and
                        // DbVersion, become a new row, and rowId is its id.
                        rowId = insertOrReplace(database, "tAttendances", values, false);
                        break;

                    case UPDATE:
                        ContentValues cvs = new ContentValues();
                        cvs.put("EntryTimestamp", entryTimestamp);
                        // Only EntryTimestamp is written to the found row; the other incoming
                        // columns are dropped. rowId receives the count of updated rows.
                        rowId = upsertRows(database, "tAttendances", cvs, updSelection, null, false);
                        break;
                }
                break;
            }

            // DOCUMENT_UPSERT, ordinal 266: the document is looked up by SyncKey. A missing
            // SyncKey becomes the text null through String.valueOf, so it matches only a row whose
            // SyncKey is that text.
            case 266:
            {
                Long storedTimestamp = null;
                Long documentTimestamp = values.getAsLong("DocumentTimestamp");
                String syncKey = values.getAsString("SyncKey");
                String[] documentCols = {"DocumentTimestamp"};
                String documentSelection = "SyncKey = ?";
                String[] documentSelectionArgs = {String.valueOf(syncKey)};

                Cursor cursor = null;
                try
                {
                    cursor = database.query("tDocuments", documentCols, documentSelection, documentSelectionArgs, null, null, null, "1");
                    if (cursor != null && cursor.moveToNext())
                    {
                        storedTimestamp = cursor.getLong(cursor.getColumnIndex("DocumentTimestamp"));
                    }
                }
                finally
                {
                    if (cursor != null) cursor.close();
                }
                if (storedTimestamp != null)
                {
                    // Example: a stored DocumentTimestamp of 500 with an incoming 600 writes every
                    // incoming column plus StateId 2. An incoming 500 or 400 drops
                    // DocumentTimestamp, so the stored 500 stays while the other incoming columns
                    // still overwrite. A missing incoming DocumentTimestamp throws
                    // NullPointerException here when a stored row exists.
                    if (documentTimestamp > storedTimestamp)
                    {
                        values.put("StateId", 2);
                    }
                    else
                    {
                        values.remove("DocumentTimestamp");
                    }
                    // Updates the row with this SyncKey, with no insert fallback. rowId receives
                    // the count of changed rows.
                    rowId = upsertRows(database, "tDocuments", values, documentSelection, documentSelectionArgs, false);
                    break;
                }
                // With no stored document, the values go in as a new row without replace.
                rowId = insertOrReplace(database, "tDocuments", values, false);
                break;
            }

            // ACTUAL_ACTIVITY_UPSERT_WITH_CHECK, ordinal 267: rows are keyed by SyncKey, and a
            // missing SyncKey becomes the text null.
            case 267:
            {
                Long endTimestamp = values.getAsLong("EndTimestamp");
                String activitySelection = "SyncKey = ?";
                String[] activitySelectionArgs = {String.valueOf(values.getAsString("SyncKey"))};
                if (endTimestamp != null)
                {
                    // A row that carries EndTimestamp is written without any version check. The
                    // existing row is updated, or the values are inserted when no row has this
                    // SyncKey.
                    rowId = upsertRows(database, "tActualActivities", values, activitySelection, activitySelectionArgs, true);
                    break;
                }

                // Only the path without EndTimestamp reads DbVersion. It is required here, and
                // unboxing a missing value throws NullPointerException.
                long dbVersion = values.getAsLong("DbVersion");
                String[] activityCols = {"DbVersion"};
                Cursor cursor = null;
                WriteMode activityWriteMode;
                try
                {
                    cursor = database.query("tActualActivities", activityCols, activitySelection, activitySelectionArgs, null, null, null, "1");
                    if (cursor != null && cursor.moveToNext())
                    {
                        // Example: a stored DbVersion of 5 with an incoming 5 or 6 gives UPDATE. A
                        // stored 6 with an incoming 5 gives NONE, and the stored row is kept.
                        activityWriteMode = cursor.getLong(cursor.getColumnIndex("DbVersion")) <= dbVersion
                                ? WriteMode.UPDATE : WriteMode.NONE;
                    }
                    else
                    {
                        activityWriteMode = WriteMode.INSERT;
                    }
                }
                finally
                {
                    if (cursor != null) cursor.close();
                }
                // NONE has no case here, so it writes nothing and rowId stays -1.
                switch (activityWriteMode) {
                    case INSERT:
                        rowId = insertOrReplace(database, "tActualActivities", values, false);
                        break;

                    case UPDATE:
                        rowId = upsertRows(database, "tActualActivities", values, activitySelection, activitySelectionArgs, false);
                        break;
                }
                break;
            }

            case 268:
                // ATTRIBUTE_VALUE_UPSERT, ordinal 268: a timestamp-guarded write into
                // tAttributeValues, keyed by row id.
                rowId = upsertAttributeValue(database, values, false);
                break;

            case 269:
                // ATTRIBUTE_VALUE_SK_UPSERT, ordinal 269: the same guard for tAttributeValuesSk,
                // keyed by sync key.
                rowId = upsertAttributeValue(database, values, true);
                break;

            // NOTIFICATION_TARGET_USERS_UPSERT, ordinal 270. NotificationId and UserId must be
            // present; ReadTimestamp may be absent.
            case 270:
            {
                long notificationId = values.getAsLong("NotificationId");
                long userId = values.getAsLong("UserId");
                Long readTimestamp = values.getAsLong("ReadTimestamp");

                // The user filter sits in the LEFT JOIN condition rather than in WHERE. The
                // notification row therefore comes back even when this user has no link row, with
                // the link columns set to NULL.
                String notificationTables = "tNotifications _no LEFT JOIN tNotificationTargetUsers _ta ON _no._id = _ta.NotificationId AND _ta.UserId = "
                        + userId;
                String notificationSelection = "_no._id = " + notificationId;
                Long storedReadTimestamp = null;
                String[] notificationCols = {"_ta.NotificationId", "_ta.ReadTimestamp"};

                Cursor cursor = null;
                boolean targetExists;
                boolean notificationExists;
                try
                {
                    cursor = database.query(notificationTables, notificationCols, notificationSelection, null, null, null, null, "1");
                    if (cursor != null && cursor.moveToNext())
                    {
                        // A NULL NotificationId from the link side means the user has no
                        // tNotificationTargetUsers row yet.
                        targetExists = !cursor.isNull(cursor.getColumnIndex("NotificationId"));
                        if (!cursor.isNull(cursor.getColumnIndex("ReadTimestamp")))
                        {
                            storedReadTimestamp = cursor.getLong(cursor.getColumnIndex("ReadTimestamp"));
                        }
                        notificationExists = true;
                    }
                    else
                    {
                        notificationExists = false;
                        targetExists = false;
                    }
                }
                finally
                {
                    if (cursor != null) cursor.close();
                }
                if (notificationExists)
                {
                    if (!targetExists)
                    {
                        // The notification exists but has no link for this user, so the values are
                        // inserted as the link row.
                        rowId = insertOrReplace(database, "tNotificationTargetUsers", values, false);
                    }
                    else if (readTimestamp != null && (storedReadTimestamp == null || readTimestamp >= storedReadTimestamp))
                    {
                        // The link is rewritten only when the incoming ReadTimestamp is present
                        // and not older than the stored one. Example: a stored 300 with an
                        // incoming 300 or 350 updates the row. An incoming 250, or a missing
                        // ReadTimestamp, leaves the row and sets rowId to 0.
                        rowId = upsertRows(database, "tNotificationTargetUsers", values,
                                "NotificationId = " + notificationId + " AND UserId = " + userId, null, false);
                    }
                    else
                    {
                        rowId = 0L;
                    }
                }
                // When the notification itself does not exist, nothing is written and rowId stays
                // -1.
                break;
            }

            default:
            {
                // For other targets, replace=true in any letter case makes the insert replace a
                // row that clashes on a key.
                String paramReplace = uri.getQueryParameter("replace");
                boolean replace = paramReplace != null && paramReplace.toLowerCase().equals("true");
                rowId = insertOrReplace(database, destTable.target, values, replace);
                break;
            }
        }
        // Appends rowId as a final path segment. A URI ending in tUsers with rowId 42 comes back
        // ending in tUsers/42, and an unwritten row gives /-1.
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Sets up the helper for the file db.sqlite at schema version 79 with a null cursor factory,
     * and turns on write-ahead logging. Returning true reports that the provider loaded.
     */
    @Override
    public final boolean onCreate()
    {
        dbHelper = new DbOpenHelper(getContext(), "db.sqlite", null, 79);
        dbHelper.setWriteAheadLoggingEnabled(true);
        return true;
    }

    /**
     * Returns a cursor for the matched target, or null when the URI does not match or is CALL. The
     * distinct, limit, offset and locale query parameters shape the default query. The exists
     * targets and RAW_QUERY take other paths.
     */
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor c = null;
        int uriCode;

        uriCode = uriMatcher.match(uri);

        // For an unmatched URI, reject is called and the method returns null.
        if (uriCode == -1)
        {
            KeyDispatcher.reject(uri, "Uri sconosciuto: ");
        }
        else
        {
            boolean distinct = false;

            String distinctParam = uri.getQueryParameter("distinct");
            // distinct=true in any letter case adds SELECT DISTINCT, but only in the default
            // branch.
            if (distinctParam != null && distinctParam.toLowerCase().equals("true"))
                distinct = true;

            String limitParam = uri.getQueryParameter("limit");
            String offsetParam = uri.getQueryParameter("offset");

            String limit = "";

            // limit and offset become SQLite's "offset,count" limit text. Example: limit 20 with
            // offset 40 gives "40,20", and limit 20 alone gives "20".
            if (!TextUtils.isEmpty(limitParam)) {
                limit = limitParam;
                if (!TextUtils.isEmpty(offsetParam)) limit = offsetParam + "," + limit;
            } else if (!TextUtils.isEmpty(offsetParam)) {
                // An offset without a limit uses Long.MAX_VALUE, 9223372036854775807, as the
                // count, so every row after the offset is returned.
                limit = offsetParam + "," + Long.MAX_VALUE;
            }
            // With neither parameter set, a null limit adds no LIMIT clause.
            if (TextUtils.isEmpty(limit)) limit = null;

            // Reads also use the writable database, the same handle the write paths use.
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            UriTarget destTable = (targetsByCode.get(uriMatcher.match(uri)));

            String table = destTable.target;

            String param_locale = uri.getQueryParameter("locale");
            // Join texts hold '%1$s' where a locale code belongs, and String.format fills every
            // occurrence. Example: locale en turns Locale = '%1$s' into Locale = 'en'. Without the
            // locale parameter the text is used unchanged.
            if (param_locale != null) table = String.format(table, param_locale);

            // the cases are UriTarget ordinals
            switch (destTable.ordinal())
            {
                // CALL, ordinal 0, cannot be queried. reject is called and c stays null.
                case 0:
                    KeyDispatcher.reject(uri, "Operazione non consentita per questo uri: ");
                    break;

                case 1:
                    // RAW_QUERY, ordinal 1: the selection holds the whole SQL statement, and
                    // selectionArgs bind its placeholders. projection, sortOrder, distinct and
                    // limit are ignored.
                    c = database.rawQuery(selection, selectionArgs);
                    break;

                // these only tell whether a matching row exists
                case 192:
                case 193:
                case 194:
                case 199:
                case 221:
                case 223:
                case 224:
                case 232:
                case 238:
                case 244:
                case 254:
                case 255:
                    // Example: CHILD_ARTICLE_EXISTS with selection ParentArticleId = ? runs SELECT
                    // EXISTS (SELECT 1 FROM tBom WHERE ParentArticleId = ?) AS _exists, which
                    // returns one row whose _exists is 1 or 0. projection, sortOrder, distinct and
                    // limit are ignored. An empty selection tests whether the table has any row at
                    // all.
                    String finalSelect = "SELECT EXISTS (SELECT 1 FROM " + table + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) + ") AS _exists";
                    c = database.rawQuery(finalSelect, selectionArgs);
                    break;

                default:
                    // All other targets get a regular query on the target text, which may be a
                    // join, with the selection, args, sort order and limit as given.
                    c = database.query(distinct, table, projection, selection, selectionArgs, null, null, sortOrder, limit);
                    break;
            }
        }
        return c;
    }

    /**
     * Updates rows of the matched target and returns the count. Special branches by ordinal handle
     * the image upserts for users and articles, the store path rebuild and the notification
     * marker; the last two return -1. CALL and NOTIFICATION_TARGET_USERS_UPSERT are rejected, and
     * an unmatched URI returns 0.
     */
    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int result = 0;
        int uriCode;

        uriCode = uriMatcher.match(uri);

        if (uriCode == -1)
        {
            KeyDispatcher.reject(uri, "Uri sconosciuto: ");
        }
        else
        {
            UriTarget destTable = targetsByCode.get(uriCode);

            String paramUpsert = uri.getQueryParameter("upsert");
            // upsert=true in any letter case lets the default branch insert the values when no row
            // matched.
            boolean upsert = paramUpsert != null && paramUpsert.toLowerCase().equals("true");

            SQLiteDatabase database = dbHelper.getWritableDatabase();

            // the cases are UriTarget ordinals
            switch (destTable.ordinal())
            {
                // CALL and NOTIFICATION_TARGET_USERS_UPSERT, ordinals 0 and 270, are not updatable
                // here and return 0 if reject returns.
                case 0:
                case 270:
                    KeyDispatcher.reject(uri, "Operazione non consentita per questo uri: ");
                    break;

                // USER_IMAGE_UPSERT, ordinal 264. _userId and ImageTimestamp are required; a
                // missing one throws NullPointerException on unboxing.
                case 264:
                {
                    long userId = values.getAsLong("_userId");
                    long userPhotoTimestamp = values.getAsLong("ImageTimestamp");

                    String userSelection = "tUsers._id = " + userId;
                    String[] userCols = new String[] {
                            "tImages._id AS _imageId",
                            "tImages.ImageTimestamp",
                    };
                    Cursor cPhoto = null;
                    String updSelection = null;
                    WriteMode userPhotoWriteMode = WriteMode.NONE;

                    try
                    {
                        // The LEFT JOIN keeps the user row when PhotoId is NULL or points nowhere,
                        // so a NULL _imageId marks a user without a stored photo. If there is no
                        // user row, the mode stays NONE and the result is 0.
                        cPhoto = database.query("tUsers LEFT JOIN tImages ON tUsers.PhotoId = tImages._id", userCols, userSelection, null, null, null, null);
                        if (cPhoto != null) {
                            if (cPhoto.moveToNext())
                            {
                                //se esiste ma non c'è lo foto, inserisco, altrimenti, se è più recente, aggiorno
                                if (cPhoto.isNull(cPhoto.getColumnIndex("_imageId"))) {

                                    userPhotoWriteMode = WriteMode.INSERT;
                                } else {
                                    long timestamp = cPhoto.getLong(cPhoto.getColumnIndex("ImageTimestamp"));
                                    // Example: a stored ImageTimestamp of 2000 with an incoming
                                    // 2500 updates the image row that the user's PhotoId points
                                    // at. An incoming 2000 or 1800 leaves the mode NONE and the
                                    // result 0.
                                    if (userPhotoTimestamp > timestamp)
                                    {
                                        int imageId = cPhoto.getInt(cPhoto.getColumnIndex("_imageId"));
                                        updSelection = "_id = " + imageId;
                                        userPhotoWriteMode = WriteMode.UPDATE;
                                    }
                                }
                            }
                        }
                    }
                    finally
                    {
                        if (cPhoto != null) cPhoto.close();
                    }
                    switch (userPhotoWriteMode) {
                        case INSERT:
                            // Before inserting, any tImages row that already carries the incoming
                            // SyncKey is deleted. An empty or missing SyncKey skips this step.
                            String syncKeyToDelete = values.getAsString("SyncKey");
                            if (!TextUtils.isEmpty(syncKeyToDelete))
                            {
                                database.delete("tImages", "SyncKey = ?", new String[] {syncKeyToDelete});
                            }

                            // The image insert and the PhotoId link run in one transaction, so
                            // either both commit or neither does. insertUserImage removes _userId
                            // from values.
                            database.beginTransaction();
                            try
                            {
                                insertUserImage(database, values);
                                database.setTransactionSuccessful();
                            }
                            finally
                            {
                                database.endTransaction();
                            }
                            result = 1;
                            break;

                        case UPDATE:

                            try
                            {
                                // _userId is removed so it is not written as a tImages column.
                                // Every other incoming entry, including ImageTimestamp and
                                // SyncKey, updates the existing image row, and result receives the
                                // changed-row count.
                                values.remove("_userId");
                                result = database.update("tImages", values, updSelection, null);
                            }
                            catch (SQLException e1)
                            {
                                throw new SQLException(e1.getMessage() + " - " + DbUtils.buildUpdateSql("tImages", values, updSelection, null));
                            }
                            break;
                    }
                    break;
                }

                // ARTICLE_IMAGE_UPSERT, ordinal 265: the same logic as the user case, with
                // _articleId and tArticles.ImageId in place of _userId and tUsers.PhotoId.
                case 265:
                {
                    long articleId = values.getAsLong("_articleId");
                    long articlePhotoTimestamp = values.getAsLong("ImageTimestamp");

                    String articleSelection = "tArticles._id = " + articleId;
                    String[] articleCols = new String[] {
                            "tImages._id AS _imageId",
                            "tImages.ImageTimestamp",
                    };
                    Cursor cPhotoArt = null;
                    String updSelectionArt = null;
                    WriteMode articlePhotoWriteMode = WriteMode.NONE;

                    try {
                        // The LEFT JOIN keeps an article whose ImageId is NULL, so _imageId comes
                        // back NULL for it; a missing article leaves the mode NONE.
                        cPhotoArt = database.query("tArticles LEFT JOIN tImages ON tArticles.ImageId = tImages._id", articleCols, articleSelection, null, null, null, null);
                        if (cPhotoArt != null) {
                            if (cPhotoArt.moveToNext())
                            {
                                //se esiste ma non c'è lo foto, inserisco, altrimenti, se è più recente, aggiorno
                                if (cPhotoArt.isNull(cPhotoArt.getColumnIndex("_imageId"))) {

                                    articlePhotoWriteMode = WriteMode.INSERT;
                                } else {
                                    long timestamp = cPhotoArt.getLong(cPhotoArt.getColumnIndex("ImageTimestamp"));
                                    // Only a strictly newer ImageTimestamp updates the existing
                                    // image; an equal one leaves the result 0.
                                    if (articlePhotoTimestamp > timestamp)
                                    {
                                        int imageId = cPhotoArt.getInt(cPhotoArt.getColumnIndex("_imageId"));
                                        updSelectionArt = "_id = " + imageId;
                                        articlePhotoWriteMode = WriteMode.UPDATE;
                                    }
                                }
                            }
                        }
                    }
                    finally
                    {
                        if (cPhotoArt != null) cPhotoArt.close();
                    }
                    switch (articlePhotoWriteMode) {
                        case INSERT:
                            // Any image row already holding the incoming SyncKey is removed first,
                            // as in the user branch.
                            String syncKeyToDelete = values.getAsString("SyncKey");
                            if (!TextUtils.isEmpty(syncKeyToDelete))
                            {
                                database.delete("tImages", "SyncKey = ?", new String[] {syncKeyToDelete});
                            }

                            // insertArticleImage inserts the image and sets ImageId inside this
                            // transaction.
                            database.beginTransaction();
                            try
                            {
                                insertArticleImage(database, values);
                                database.setTransactionSuccessful();
                            }
                            finally
                            {
                                database.endTransaction();
                            }
                            result = 1;
                            break;

                        case UPDATE:

                            try
                            {
                                values.remove("_articleId");
                                result = database.update("tImages", values, updSelectionArt, null);
                            }
                            catch (SQLException e1)
                            {
                                throw new SQLException(e1.getMessage() + " - " + DbUtils.buildUpdateSql("tImages", values, updSelectionArt, null));
                            }
                            break;
                    }

                    break;
                }

                // STORES_DENORMALIZATION, ordinal 234: recomputes Path, PathPrefixFormatted,
                // ParentId and HasDescendants for every store from Code and the hierarchy strings.
                // It then writes them back row by row and returns -1.
                case 234:
                {
                    // storesPathPrefixs maps a HierarchyString to that store's path prefix, with
                    // '%1$s' where separators go. storesIds maps it to the store id.
                    // contentValuesById collects the values to write for each id.
                    HashMap<String, String> storesPathPrefixs = new HashMap<String, String>();
                    HashMap<String, Integer> storesIds = new HashMap<String, Integer>();
                    SparseArray<ContentValues> contentValuesById = new SparseArray<ContentValues>();

                    String[] storeColumns = {
                            "_id",
                            "Code",
                            "HierarchyString",
                            "ParentHierarchyString",
                    };

                    Cursor cursor = null;
                    try
                    {
                        // ordered by level, so every parent comes before its children
                        cursor = database.query("tStores", storeColumns, null, null, null, null, "Level");
                        if (cursor != null)
                        {
                            while (cursor.moveToNext())
                            {
                                int id = cursor.getInt(cursor.getColumnIndex("_id"));

                                ContentValues cvs = new ContentValues();
                                contentValuesById.put(id, cvs);

                                // Percent signs in the code are doubled so String.format does not
                                // treat them as format specifiers. Example: code 50% is kept in
                                // the prefix as 50%%, and formatting turns it back into 50%.
                                String code = cursor.getString(cursor.getColumnIndex("Code")).replaceAll("%", "%%");
                                String currentHierarchyString = cursor.getString(cursor.getColumnIndex("HierarchyString"));
                                // Registered before any child is read, so a later row whose
                                // ParentHierarchyString equals this HierarchyString finds its
                                // parent id.
                                storesIds.put(currentHierarchyString, id);

                                String formattedPathPrefix;
                                String parentHierarchyString = cursor.getString(cursor.getColumnIndex("ParentHierarchyString"));
                                Integer parentIdNullable;
                                // A NULL ParentHierarchyString marks a root: its prefix is empty
                                // and its ParentId is NULL.
                                if (parentHierarchyString != null) {

                                    parentIdNullable = storesIds.get(parentHierarchyString);

                                    if (parentIdNullable != null) {
                                        ContentValues parentContentValues = contentValuesById.get(parentIdNullable.intValue());
                                        // Flags the parent, whose values were created on an
                                        // earlier row. Its own put of false happened then, so this
                                        // true replaces it.
                                        parentContentValues.put("HasDescendants", true);
                                    }

                                    String parentPathPrefix = storesPathPrefixs.get(parentHierarchyString);
                                    if (parentPathPrefix == null)
                                    {
                                        // A missing prefix means the parent did not appear on an
                                        // earlier row. The error is logged through ErrorLogger and
                                        // the loop continues.
                                        ErrorLogger.logError("Dati incoerenti", "Parent mancante per lo store " + id, "DbStatics", "storesDenormalization");
                                    }
                                    else
                                    {
                                        parentPathPrefix.replaceAll("%", "%%");
                                    }

                                    // '%1$s' marks where a separator goes. Example: root A has
                                    // prefix A. Child B gets formattedPathPrefix A%1$s and prefix
                                    // A%1$sB. Grandchild C gets formattedPathPrefix A%1$sB%1$s.
                                    formattedPathPrefix = parentPathPrefix + "%1$s";
                                }
                                else
                                {
                                    formattedPathPrefix = "";
                                    parentIdNullable = null;
                                }

                                cvs.put("PathPrefixFormatted", formattedPathPrefix);

                                String pathPrefix = formattedPathPrefix + code;
                                storesPathPrefixs.put(currentHierarchyString, pathPrefix);
                                // Path fills every separator with " > ". In the example above, A
                                // gets A, B gets A > B, and C gets A > B > C.
                                cvs.put("Path", String.format(pathPrefix, " > "));

                                // ParentId is NULL for roots and for a parent not seen on an
                                // earlier row.
                                cvs.put("ParentId", parentIdNullable);
                                // Every store starts with HasDescendants false. The flag turns
                                // true only when one of its children is read later.
                                cvs.put("HasDescendants", false);
                            }
                        }
                    }
                    finally
                    {
                        if (cursor != null) cursor.close();
                    }

                    // Writes the collected values with one update per store id, in ascending id
                    // order because SparseArray keeps its keys sorted. These updates are not
                    // wrapped in a transaction here.
                    for (int x = 0; x < contentValuesById.size(); x++)
                    {
                        int id = contentValuesById.keyAt(x);
                        ContentValues v = contentValuesById.valueAt(x);
                        database.update("tStores", v, "_id = " + id, null);
                    }

                    // -1 signals that this branch reports no row count.
                    result = -1;
                    break;
                }

                // SET_LAST_NOTIFICATION_PER_USER_ON_FIRST_SYNC, ordinal 262: sets
                // IsServerLastNotification to 1 on one link row per user, for users whose number
                // of link rows is below the bound in the int1 parameter. The chosen row is one
                // with no other row of the same user having a smaller ShowingTimestamp; ties go to
                // the smaller NotificationId.
                case 262:
                {
                    String sqlInitial =
                        "UPDATE tNotificationTargetUsers SET IsServerLastNotification = 1 " +
                        " WHERE EXISTS ("+
                           "SELECT * FROM "+
                           " ("+
                           " SELECT "+
                              " _ta.NotificationId AS NotificationId"+
                              " , _ta.UserId AS UserId"+
                              " , _no.ShowingTimestamp AS ShowingTimestamp "+
                           " FROM tNotificationTargetUsers _ta "+
                           " JOIN tNotifications _no ON _ta.NotificationId = _no._id"+
                           ") AS _t1 "+
                           " JOIN ("+
                           " SELECT UserId AS UserId"+
                              " , COUNT(*) AS Count"+
                           " FROM tNotificationTargetUsers"+
                           " GROUP BY UserId"+
                           " ) AS _co ON _t1.UserId = _co.UserId"+
                           " LEFT OUTER JOIN  ("+
                           " SELECT "+
                              " _ta.NotificationId AS NotificationId"+
                              " , _ta.UserId AS UserId"+
                              " , _no.ShowingTimestamp AS ShowingTimestamp "+
                           " FROM tNotificationTargetUsers _ta "+
                           " JOIN tNotifications _no ON _ta.NotificationId = _no._id"+
                           ") AS _t2 ON _t1.UserId = _t2.UserId "+
                           " AND (_t1.ShowingTimestamp > _t2.ShowingTimestamp OR (_t1.ShowingTimestamp = _t2.ShowingTimestamp AND _t1.NotificationId > _t2.NotificationId))"+
                           " WHERE _t2.UserId IS NULL AND _co.Count < ?"
                           + " AND _t1.UserId = tNotificationTargetUsers.UserId"+
                           " AND _t1.Notificationid = tNotificationTargetUsers.NotificationId)"

                        ;
                    // Example: a user has notifications 10 at ShowingTimestamp 200, 11 at 100 and
                    // 12 at 100, and int1 is 5. The count of 3 is below 5, and only row 11 is
                    // marked: 12 ties with 11 but has a higher id, and 10 is later. Without int1
                    // the bound is NULL, a comparison with NULL is never true, and no row changes.
                    String countLimit = uri.getQueryParameter("int1");
                    // Double.valueOf parses the parameter, so a non-numeric value throws
                    // NumberFormatException before the statement runs.
                    database.execSQL(sqlInitial, new Object[] {countLimit == null ? null : Double.valueOf(countLimit)});
                    result = -1;
                    break;
                }

                default:
                    // Plain update using the target text as table name, optionally inserting when
                    // nothing matched. Returns the count, or 1 after an insert.
                    result = upsertRows(database, destTable.target, values, selection, selectionArgs, upsert);
                    break;
            }
        }
        return result;
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public final String getType(Uri uri)
    {
        return null;
    }

    /**
     * One entry per URI the provider answers. code is the UriMatcher result, path is the single
     * path segment, and target is the table name or FROM-clause text used in SQL. The methods
     * above switch on ordinal, the position in this list, so inserting, removing or moving a
     * constant before an ordinal-switched one changes which branch every later constant takes.
     */
    public enum UriTarget {
        /**
         * CALL is ordinal 0 and has an empty target. delete runs its selection as SQL, while query
         * and update reject it.
         */
        CALL(0, "call", ""),
        /**
         * RAW_QUERY, ordinal 1: query runs its selection as a raw SQL query, and delete runs it
         * with execSQL.
         */
        RAW_QUERY(10, "rawQuery", "rawQuery"),
        DEBUG(90, "Debug", "tArticles"),
        /**
         * Attendances joined to their users. The inner join drops attendances whose UserId has no
         * user row.
         */
        DUMP_PRESENZE_UTENTI(91, "presenzeUtentiPath", "tAttendances JOIN tUsers ON tUsers._id = tAttendances.UserId"),
        /**
         * tErrors is the table that CLEAN_DB_EXCEPT_ERRORS in call keeps, and that ERRORS_PURGE
         * trims to its newest 30 rows.
         */
        ERRORS(100, "tErrors", "tErrors"),
        DELETED(101, "tDeleted", "tDeleted"),
        USERS(104, "tUsers", "tUsers"),
        USERS_WRAP(105, "vUsersWrap", "vUsersWrap"),
        USER_SETTINGS(106, "tUserSettings", "tUserSettings"),
        IMAGES(110, "tImages", "tImages"),
        ATTENDANCE_GEOLOCATIONS(115, "tAttendanceGeoLocations", "tAttendanceGeoLocations"),
        ATTENDANCES(120, "tAttendances", "tAttendances"),
        USER_ROLES(125, "tUserRoles", "tUserRoles"),
        UNITS(130, "tUnits", "tUnits"),
        UNIT_DESCRIPTIONS(131, "tUnitDescriptions", "tUnitDescriptions"),
        STOP_CAUSALS(135, "tStopCausals", "tStopCausals"),
        STOP_CAUSAL_DESCRIPTIONS(136, "tStopCausalDescriptions", "tStopCausalDescriptions"),
        MACHINE_TYPES(140, "tMachineTypes", "tMachineTypes"),
        MACHINES(149, "tMachines", "tMachines"),
        MACHINES_WRAP(150, "vMachinesWrap", "vMachinesWrap"),
        MACHINE_DESCRIPTIONS(151, "tMachineDescriptions", "tMachineDescriptions"),
        MACHINE_TYPES_FOR_MACHINE_SCOPES(152, "tMachineTypesForMachineScopes", "tMachineTypesForMachineScopes"),
        MACHINE_UNAVAILABILITIES(155, "tMachineUnavailabilities", "tMachineUnavailabilities"),
        CONTACTS(160, "tContacts", "tContacts"),
        ARTICLES(165, "tArticles", "tArticles"),
        ARTICLE_DESCRIPTIONS(166, "tArticleDescriptions", "tArticleDescriptions"),
        BOM(170, "tBom", "tBom"),
        ARTICLE_STAGE_GROUPS(175, "tArticleStageGroups", "tArticleStageGroups"),
        ARTICLE_STAGE_GROUPS_FOR_ARTICLE_STAGES(176, "tArticleStageGroupsForArticleStages", "tArticleStageGroupsForArticleStages"),
        ARTICLE_STAGES(180, "tArticleStages", "tArticleStages"),
        ARTICLE_STAGE_DESCRIPTIONS(181, "tArticleStageDescriptions", "tArticleStageDescriptions"),
        STAGE_DESCRIPTIONS(190, "tStageDescriptions", "tStageDescriptions"),
        SCHEDULED_ACTIVITIES(195, "tScheduledActivities", "tScheduledActivities"),
        ARTICLE_STAGE_EVENTS(200, "tArticleStageEvents", "tArticleStageEvents"),
        ARTICLE_STAGE_REQUESTED_EVENTS(205, "tArticleStageRequestedEvents", "tArticleStageRequestedEvents"),
        ARTICLE_STAGE_PRODUCED_QUANTITIES(210, "tArticleStageProducedQuantities", "tArticleStageProducedQuantities"),
        ACTUAL_ACTIVITIES(220, "tActualActivities", "tActualActivities"),
        ACTUAL_ACTIVITY_TEAMS(221, "tActualActivityTeams", "tActualActivityTeams"),
        PRODUCTION_ORDER_STATES(230, "vProductionOrderStates", "vProductionOrderStates"),
        ARTICLE_STATES(240, "vArticleStates", "vArticleStates"),
        ARTICLE_STAGE_STATES(250, "vArticleStageStates", "vArticleStageStates"),
        ARTICLE_STAGE_SYNC(270, "vArticleStageSync", "vArticleStageSync"),
        MIN_SCHEDULED_START_TIME(280, "vMinScheduledStartTime", "vMinScheduledStartTime"),
        ORDER_GROUPS(290, "tOrderGroups", "tOrderGroups"),
        ORDERS(300, "tOrders", "tOrders"),
        ORDER_ARTICLES(310, "tOrderArticles", "tOrderArticles"),
        ORDER_STATES(320, "vOrderStates", "vOrderStates"),
        CONTACT_STATES(330, "vContactStates", "vContactStates"),
        REJECTED_CAUSALS(340, "tRejectedCausals", "tRejectedCausals"),
        REJECTED_CAUSAL_DESCRIPTIONS(350, "tRejectedCausalDescriptions", "tRejectedCausalDescriptions"),
        REJECTED_CAUSALS_FOR_STAGES(360, "tRejectedCausalsForStages", "tRejectedCausalsForStages"),
        REJECTED_CAUSALS_FOR_ARTICLE_TYPES(365, "tRejectedCausalsForArticleTypes", "tRejectedCausalsForArticleTypes"),
        ARTICLE_STAGE_REJECTED_QUANTITIES(370, "tArticleStageRejectedQuantities", "tArticleStageRejectedQuantities"),
        QUALITY_CONTROL_GROUPS(380, "tQualityControlGroups", "tQualityControlGroups"),
        QUALITY_CONTROL_GROUP_DESCRIPTIONS(390, "tQualityControlGroupDescriptions", "tQualityControlGroupDescriptions"),
        QUALITY_CONTROL_GROUPS_FOR_USERS(400, "tQualityControlGroupsForUsers", "tQualityControlGroupsForUsers"),
        QUALITY_CONTROLS(410, "tQualityControls", "tQualityControls"),
        QUALITY_CONTROL_DESCRIPTIONS(420, "tQualityControlDescriptions", "tQualityControlDescriptions"),
        QUALITY_CONTROLS_FOR_ARTICLE_STAGES(430, "tQualityControlsForArticleStages", "tQualityControlsForArticleStages"),
        QUALITY_CONTROL_RECORDS(440, "tQualityControlRecords", "tQualityControlRecords"),
        QUALITY_CONTROL_VALUES(450, "tQualityControlValues", "tQualityControlValues"),
        QUALITY_CONTROL_GROUP_LAST_RESULTS(460, "vLastQualityGroupLastResults", "vLastQualityGroupLastResults"),
        QUALITY_CONTROL_RECORD_RESULTS(470, "vLastQualityRecordResults", "vLastQualityRecordResults"),
        ATTRIBUTES(480, "tAttributes", "tAttributes"),
        ATTRIBUTE_DESCRIPTIONS(490, "tAttributeDescriptions", "tAttributeDescriptions"),
        ATTRIBUTE_CHOICES(500, "tAttributeChoices", "tAttributeChoices"),
        ATTRIBUTE_CHOICE_DESCRIPTIONS(510, "tAttributeChoiceDescriptions", "tAttributeChoiceDescriptions"),
        ATTRIBUTE_SELECTED_CHOICES(520, "tAttributeSelectedChoices", "tAttributeSelectedChoices"),
        ATTRIBUTE_SELECTED_CHOICES_SK(521, "tAttributeSelectedChoicesSk", "tAttributeSelectedChoicesSk"),
        ATTRIBUTE_VALUES(530, "tAttributeValues", "tAttributeValues"),
        ATTRIBUTE_VALUES_SK(531, "tAttributeValuesSk", "tAttributeValuesSk"),
        DOCUMENTS(540, "tDocuments", "tDocuments"),
        ARTICLE_STAGE_TOTAL_PRODUCED_QUANTITIES(550, "vArticleStageTotalProducedQuantities", "vArticleStageTotalProducedQuantities"),
        ARTICLE_STAGE_TOTAL_REJECTED_QUANTITIES(560, "vArticleStageTotalRejectedQuantities", "vArticleStageTotalRejectedQuantities"),
        ARTICLE_PRODUCED_QUANTITIES(580, "vArticleProducedQuantities", "vArticleProducedQuantities"),
        MACHINE_STATES(590, "vMachineStates", "vMachineStates"),
        ARTICLE_STAGE_TARGETS_X(600, "tArticleStageTargets", "tArticleStageTargets"),
        ARTICLE_STAGE_TARGETS_WRAP(601, "vArticleStageTargetsWrap", "vArticleStageTargetsWrap"),
        ARTICLE_STAGE_LINKS(610, "tArticleStageLinks", "tArticleStageLinks"),
        ARTICLE_REJECTED_QUANTITIES(630, "tArticleRejectedQuantities", "tArticleRejectedQuantities"),
        COMPONENT_USED_QUANTITIES(640, "tComponentUsedQuantities", "tComponentUsedQuantities"),
        GROUP_COMMON_MDDEL_COMPONENTS(650, "vGroupCommonModelComponents", "vGroupCommonModelComponents"),
        ARTICLE_REJECTED_ON_PROCESS_TOTAL_QUANTITIES(680, "vArticleRejectedOnProcessQuantities", "vArticleRejectedOnProcessQuantities"),
        ARTICLE_REJECTED_AFTER_TOTAL_QUANTITIES(690, "vArticleRejectedAfterQuantities", "vArticleRejectedAfterQuantities"),
        COMPONENT_BY_ARTICLE_STAGE_TOTAL_REJECTED_QUANTITIES(710, "vComponentByArticleStageTotalRejectedQuantities", "vComponentByArticleStageTotalRejectedQuantities"),
        COMPONENT_BY_PARENT_TOTAL_REJECTED_QUANTITIES(720, "vComponentByParentTotalRejectedQuantities", "vComponentByParentTotalRejectedQuantities"),
        ARTICLE_STAGE_MACHINE_PRIORITIES(730, "tArticleStageMachinePriorities", "tArticleStageMachinePriorities"),
        ARTICLE_STAGE_USER_PRIORITIES(740, "tArticleStageUserPriorities", "tArticleStageUserPriorities"),
        ARTICLE_USER_PRIORITIES(750, "vArticleUserPriorities", "vArticleUserPriorities"),
        PRODUCTION_ORDER_USER_PRIORITIES(760, "vProductionOrderUserPriorities", "vProductionOrderUserPriorities"),
        ORDER_USER_PRIORITIES(770, "vOrderUserPriorities", "vOrderUserPriorities"),
        CONTACT_USER_PRIORITIES(780, "vContactUserPriorities", "vContactUserPriorities"),
        ARTICLE_STAGE_ACTIVE_USERS(790, "vArticleStageActiveUsers", "vArticleStageActiveUsers"),
        ARTICLE_ACTIVE_USERS(800, "vArticleActiveUsers", "vArticleActiveUsers"),
        PRODUCTION_ORDER_ACTIVE_USERS(810, "vProductionOrderActiveUsers", "vProductionOrderActiveUsers"),
        ORDER_ACTIVE_USERS(820, "vOrderActiveUsers", "vOrderActiveUsers"),
        CONTACT_ACTIVE_USERS(830, "vContactActiveUsers", "vContactActiveUsers"),
        TOOLS_FOR_MACHINES_X(840, "tToolsForMachines", "tToolsForMachines"),
        TOOLS_FOR_MACHINES_WRAP(841, "vWrapToolsForMachinesWrap", "vWrapToolsForMachinesWrap"),
        USER_MACHINE_PAIRINGS(850, "vUserMachinePairings", "vUserMachinePairings"),
        PRINTERS(860, "tPrinters", "tPrinters"),
        STORES(870, "tStores", "tStores"),
        STORE_DESCRIPTIONS(880, "tStoreDescriptions", "tStoreDescriptions"),
        STORE_MOVEMENTS(890, "tStoreMovements", "tStoreMovements"),
        LOTS(900, "tLots", "tLots"),
        STORE_STOCKS(910, "tStoreStocks", "tStoreStocks"),
        VSTORE_STOCKS(911, "vStoreStocks", "vStoreStocks"),
        VARTICLE_STOCKS(912, "vArticleStocks", "vArticleStocks"),
        ARTICLE_STAGE_REQUIRED_QUANTITIES(920, "tArticleStageRequiredQuantities", "tArticleStageRequiredQuantities"),
        PICKING_LISTS(930, "tPickingLists", "tPickingLists"),
        PICKED_COMPONENT_BY_ARTICLE_STAGE_TOTAL_QUANTITIES(940, "vPickedComponentByArticleStageTotalQuantities", "vPickedComponentByArticleStageTotalQuantities"),
        PICKED_COMPONENT_BY_PARENT_TOTAL_QUANTITIES(941, "vPickedComponentByParentTotalQuantities", "vPickedComponentByParentTotalQuantities"),
        NOTIFICATIONS(950, "tNotifications", "tNotifications"),
        NOTIFICATION_TARGET_USERS(960, "tNotificationTargetUsers", "tNotificationTargetUsers"),
        NOTIFICATION_USER_SERVER_DATA(970, "tNotificationUserServerData", "tNotificationUserServerData"),
        VNOTIFICATION_USER_SERVER_DATA(980, "vNotificationUserServerData", "vNotificationUserServerData"),
        ARTICLE_STAGES_FOR_EQUIPMENTS(990, "tArticleStagesForEquipments", "tArticleStagesForEquipments"),
        ACTUAL_ACTIVITIES_FOR_EQUIPMENTS_SERIAL_NUMBERS(1000, "tActualActivitiesForEquipmentSerialNumbers", "tActualActivitiesForEquipmentSerialNumbers"),
        PERIODS(1010, "tPeriods", "tPeriods"),
        MAINTENANCE_TYPES(1030, "tMaintenanceTypes", "tMaintenanceTypes"),
        MAINTENANCE_TYPE_DESCRIPTIONS(1040, "tMaintenanceTypeDescriptions", "tMaintenanceTypeDescriptions"),
        MAINTENANCE_FOR_MACHINES(1050, "tMaintenanceForMachines", "tMaintenanceForMachines"),
        MAINTENANCE_MACHINE_DENORMS(1060, "tMaintenanceMachineDenorms", "tMaintenanceMachineDenorms"),
        MAINTENANCE_MACHINE_LAST_REPORT_DENORMS(1065, "tMaintenanceMachineLastReportDenorms", "tMaintenanceMachineLastReportDenorms"),
        MAINTENANCE_MACHINE_SESSIONS(1070, "tMaintenanceMachineSessions", "tMaintenanceMachineSessions"),
        MAINTENANCE_MACHINE_REPORTS(1080, "tMaintenanceMachineReports", "tMaintenanceMachineReports"),
        MAINTENANCE_FOR_SERIAL_NUMBERS(1090, "tMaintenanceForSerialNumbers", "tMaintenanceForSerialNumbers"),
        MAINTENANCE_SERIAL_NUMBER_DENORMS(1100, "tMaintenanceSerialNumberDenorms", "tMaintenanceSerialNumberDenorms"),
        MAINTENANCE_SERIAL_NUMBER_LAST_REPORT_DENORMS(1105, "tMaintenanceSerialNumberLastReportDenorms", "tMaintenanceSerialNumberLastReportDenorms"),
        MAINTENANCE_SERIAL_NUMBER_SESSIONS(1110, "tMaintenanceSerialNumberSessions", "tMaintenanceSerialNumberSessions"),
        MAINTENANCE_SERIAL_NUMBER_REPORTS(1120, "tMaintenanceSerialNumberReports", "tMaintenanceSerialNumberReports"),
        EXPERTISE_AREAS(1130, "tExpertiseAreas", "tExpertiseAreas"),
        EXPERTISE_AREA_DESCRIPTIONS(1140, "tExpertiseAreaDescriptions", "tExpertiseAreaDescriptions"),
        USER_EXPERTISE_AREAS(1150, "tUserExpertiseAreas", "tUserExpertiseAreas"),
        /**
         * This table name starts with local, so CLEAN_DB_EXCEPT_ERRORS leaves its rows in place.
         */
        USER_EXPERTISE_AREA_SELECTED(1160, "localUserExpertiseAreaSelected", "localUserExpertiseAreaSelected"),
        QUIZZES(1170, "tQuizzes", "tQuizzes"),
        QUIZ_DESCRIPTIONS(1180, "tQuizDescriptions", "tQuizDescriptions"),
        QUIZ_TOPICS(1190, "tQuizTopics", "tQuizTopics"),
        QUIZ_TOPIC_DESCRIPTIONS(1200, "tQuizTopicDescriptions", "tQuizTopicDescriptions"),
        QUIZ_TOPIC_ROLES(1210, "tQuizTopicRoles", "tQuizTopicRoles"),
        QUIZ_RULES(1220, "tQuizRules", "tQuizRules"),
        QUIZ_QUESTIONS(1230, "tQuizQuestions", "tQuizQuestions"),
        QUIZ_QUESTION_DESCRIPTIONS(1240, "tQuizQuestionDescriptions", "tQuizQuestionDescriptions"),
        QUIZ_QUESTION_ANSWERS(1250, "tQuizQuestionAnswers", "tQuizQuestionAnswers"),
        QUIZ_QUESTION_ANSWER_DESCRIPTIONS(1260, "tQuizQuestionAnswerDescriptions", "tQuizQuestionAnswerDescriptions"),
        USER_QUIZZES(1270, "tUserQuizzes", "tUserQuizzes"),
        USER_QUIZ_QUESTIONS(1280, "tUserQuizQuestions", "tUserQuizQuestions"),
        USER_QUIZ_ANSWERS(1290, "tUserQuizAnswers", "tUserQuizAnswers"),
        QUIZ_LAST_COMPLETION_DENORMS(1300, "tQuizLastCompletionDenorms", "tQuizLastCompletionDenorms"),
        TICKET_TYPES(1310, "tTicketTypes", "tTicketTypes"),
        TICKET_TYPE_DESCRIPTIONS(1320, "tTicketTypeDescriptions", "tTicketTypeDescriptions"),
        TICKET_PRIORITIES(1330, "tTicketPriorities", "tTicketPriorities"),
        TICKET_PRIORITY_DESCRIPTION(1340, "tTicketPriorityDescriptions", "tTicketPriorityDescriptions"),
        TICKET_STEPS(1350, "tTicketSteps", "tTicketSteps"),
        TICKET_STEP_DESCRIPTIONS(1360, "tTicketStepDescriptions", "tTicketStepDescriptions"),
        TICKETS(1370, "tTickets", "tTickets"),
        TICKET_TYPOLOGY_DESCRIPTIONS(1380, "tTicketTypologyDescriptions", "tTicketTypologyDescriptions"),
        ARTICLE_CODE_TYPES(1390, "tArticleCodeTypes", "tArticleCodeTypes"),
        ARTICLES_FOR_ARTICLE_CODE_TYPES(1400, "tArticlesFortArticleCodeTypes", "tArticlesFortArticleCodeTypes"),
        CUSTOM_OPERATIONS(1410, "tCustomOperations", "tCustomOperations"),
        ACCOUNTING_DOCUMENT_TYPES(1420, "tAccountingDocumentTypes", "tAccountingDocumentTypes"),
        ACCOUNTING_DOCUMENT_TYPE_DESCRIPTIONS(1430, "tAccountingDocumentTypeDescriptions", "tAccountingDocumentTypeDescriptions"),
        ACCOUNTING_DOCUMENTS(1440, "tAccountingDocuments", "tAccountingDocuments"),
        ACCOUNTING_DOCUMENT_ROWS(1450, "tAccountingDocumentRows", "tAccountingDocumentRows"),
        ACCOUNTING_DOCUMENT_CHECKS(1460, "tAccountingDocumentChecks", "tAccountingDocumentChecks"),
        ACCOUNTING_DOCUMENT_CHECK_RECORDS(1470, "tAccountingDocumentCheckRecords", "tAccountingDocumentCheckRecords"),
        ARTICLE_UNIT_TYPES(1480, "tArticleUnitTypes", "tArticleUnitTypes"),
        /**
         * Ordinal 167. Every constant up to here, except CALL and RAW_QUERY, reaches only the
         * default branches of the switching methods.
         */
        ACCOUNTING_DOCUMENT_CHECK_ALLOCATIONS(1490, "tAccountingDocumentCheckAllocations", "tAccountingDocumentCheckAllocations"),

        /**
         * ERRORS_PURGE, ordinal 168. Its empty target is never used as a table, because delete
         * handles it by ordinal.
         */
        ERRORS_PURGE(10000, "errorsPurge", ""),
        /**
         * Inner join: only users whose PhotoId points at an existing image appear.
         */
        FOTO_UTENTI(10020, "fotoUtenti", "tUsers JOIN tImages ON tUsers.PhotoId = tImages._id"),
        /**
         * Left join: every user appears, with NULL image columns when there is no photo. update's
         * USER_IMAGE_UPSERT branch queries the same join text directly.
         */
        UTENTI_LEFT_JOIN_IMMAGINI(10030, "utentiLeftJoinImmagini", "tUsers LEFT JOIN tImages ON tUsers.PhotoId = tImages._id"),
        /**
         * aProductionOrders is tArticles aliased as the root article. It is joined down through
         * RootArticleId to its articles and their stages, and through tUserRoles to one row per
         * user holding each stage's role. The '%1$s' placeholders need the locale query parameter.
         */
        ORDINI_PRODUZIONE(10040, "ordiniProduzione",
                "tArticles AS aProductionOrders "
                    + "JOIN vProductionOrderStates ON aProductionOrders._id = vProductionOrderStates.ProductionOrderId "
                    + "JOIN tUnits ON aProductionOrders.UnitId = tUnits._id "
                    + "JOIN tOrderArticles ON tOrderArticles.ArticleId = aProductionOrders._id "
                    + "JOIN tOrders ON tOrders._id = tOrderArticles.OrderId "
                    + "JOIN tArticles ON tArticles.RootArticleId = aProductionOrders._id "
                    + "JOIN vArticleStagesPlusGroups AS tArticleStages ON tArticleStages.ArticleId = tArticles._id "
                    + "JOIN vArticleStageStates ON tArticleStages._id = vArticleStageStates.ArticleStageId "
                    + "JOIN tUserRoles ON tArticleStages.RoleId = tUserRoles.RoleId "
                    + "LEFT JOIN tArticles AS aProductionOrderModels ON aProductionOrders.ModelArticleId = aProductionOrderModels._id "
                    + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN vArticleProducedQuantities ON aProductionOrders._id = vArticleProducedQuantities.ArticleId "
                    + "LEFT JOIN tArticleDescriptions AS aProductionOrderDescriptions ON aProductionOrders._id = aProductionOrderDescriptions._id AND aProductionOrderDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tContacts ON tContacts._id = tOrders.ContactId "
                    + "LEFT JOIN tImages ON tImages._id = aProductionOrders.ImageId "
                    + "LEFT JOIN vMinScheduledStartTime ON vMinScheduledStartTime.ArticleStageId = tArticleStages._id "
                    + "LEFT JOIN vArticleStageTargetsWrap ON tArticleStages._id = vArticleStageTargetsWrap.ArticleStageId "
                    + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id "
                    + "LEFT JOIN vArticleStageGroupIsStartable ON tArticleStageGroups._id = vArticleStageGroupIsStartable.ArticleStageGroupId "
                    + "LEFT JOIN vProductionOrderUserPriorities ON aProductionOrders._id = vProductionOrderUserPriorities.ProductionOrderId AND tUserRoles.UserId = vProductionOrderUserPriorities.UserId "
                    + "LEFT JOIN vProductionOrderActiveUsers ON aProductionOrders._id = vProductionOrderActiveUsers.ProductionOrderId AND tUserRoles.UserId = vProductionOrderActiveUsers.UserId "
                    + "LEFT JOIN vProductionOrderMinPlannedEndTimestamp ON aProductionOrders._id = vProductionOrderMinPlannedEndTimestamp.ProductionOrderId"),
        /**
         * Article-level join: each article is joined up to its root through RootArticleId, and to
         * its order, state, unit, stages and user roles, plus locale-filtered descriptions.
         */
        ARTICOLI(10050, "articoli",
                "tArticles JOIN tArticles AS aProductionOrders ON tArticles.RootArticleId = aProductionOrders._id "
                    + "JOIN tOrderArticles ON tOrderArticles.ArticleId = aProductionOrders._id "
                    + "JOIN tOrders ON tOrders._id = tOrderArticles.OrderId "
                    + "JOIN vArticleStates ON tArticles._id = vArticleStates.ArticleId "
                    + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                    + "JOIN vArticleStagesPlusGroups AS tArticleStages ON tArticleStages.ArticleId = tArticles._id "
                    + "JOIN vArticleStageStates ON tArticleStages._id = vArticleStageStates.ArticleStageId "
                    + "JOIN tUserRoles ON tArticleStages.RoleId = tUserRoles.RoleId "
                    + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                    + "LEFT JOIN tArticles AS aProductionOrderModels ON aProductionOrders.ModelArticleId = aProductionOrderModels._id "
                    + "LEFT JOIN vArticleProducedQuantities ON tArticles._id = vArticleProducedQuantities.ArticleId "
                    + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tArticleDescriptions AS aProductionOrderDescriptions ON aProductionOrders._id = aProductionOrderDescriptions._id AND aProductionOrderDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tContacts ON tContacts._id = tOrders.ContactId "
                    + "LEFT JOIN tImages ON tArticles.ImageId = tImages._id "
                    + "LEFT JOIN vMinScheduledStartTime ON vMinScheduledStartTime.ArticleStageId = tArticleStages._id "
                    + "LEFT JOIN vArticleStageTargetsWrap ON tArticleStages._id = vArticleStageTargetsWrap.ArticleStageId "
                    + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id "
                    + "LEFT JOIN vArticleStageGroupIsStartable ON tArticleStageGroups._id = vArticleStageGroupIsStartable.ArticleStageGroupId "
                    + "LEFT JOIN vArticleUserPriorities ON tArticles._id = vArticleUserPriorities.ArticleId AND tUserRoles.UserId = vArticleUserPriorities.UserId "
                    + "LEFT JOIN vArticleActiveUsers ON tArticles._id = vArticleActiveUsers.ArticleId AND tUserRoles.UserId = vArticleActiveUsers.UserId "
                    + "LEFT JOIN vProductionOrderMinPlannedEndTimestamp ON aProductionOrders._id = vProductionOrderMinPlannedEndTimestamp.ProductionOrderId"),
        /**
         * Stage-level join over vArticleStagesPlusGroups, aliased as tArticleStages. The last LEFT
         * JOIN pairs a stage with machines of its machine types when either expertise area is NULL
         * or both are equal.
         */
        FASI(10060, "fasi",
                "vArticleStagesPlusGroups AS tArticleStages "
                    + "JOIN tArticles ON tArticleStages.ArticleId = tArticles._id "
                    + "JOIN tArticles AS aProductionOrders ON tArticles.RootArticleId = aProductionOrders._id "
                    + "JOIN tOrderArticles ON tOrderArticles.ArticleId = aProductionOrders._id "
                    + "JOIN tOrders ON tOrders._id = tOrderArticles.OrderId "
                    + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                    + "LEFT JOIN vArticleStageStates ON tArticleStages._id = vArticleStageStates.ArticleStageId "
                    + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                    + "LEFT JOIN tArticles AS aProductionOrderModels ON aProductionOrders.ModelArticleId = aProductionOrderModels._id "
                    + "LEFT JOIN vArticleStageSync ON tArticleStages._id = vArticleStageSync.ArticleStageId "
                    + "LEFT JOIN vArticleStageTotalProducedQuantities ON tArticleStages._id = vArticleStageTotalProducedQuantities.ArticleStageId "
                    + "LEFT JOIN vArticleStageTotalRejectedQuantities ON tArticleStages._id = vArticleStageTotalRejectedQuantities.ArticleStageId "
                    + "LEFT JOIN tArticleStageDescriptions ON tArticleStages._id = tArticleStageDescriptions.ArticleStageId AND tArticleStageDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tArticleDescriptions AS aProductionOrderDescriptions ON aProductionOrders._id = aProductionOrderDescriptions._id AND aProductionOrderDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tOrderGroups ON tOrders.OrderGroupId = tOrderGroups._id "
                    + "LEFT JOIN tContacts ON tContacts._id = tOrders.ContactId "
                    + "LEFT JOIN tImages ON tArticles.ImageId = tImages._id "
                    + "LEFT JOIN tMachineTypesForMachineScopes ON tArticleStages.MachineScopeId = tMachineTypesForMachineScopes.MachineScopeId "
                    + "LEFT JOIN tMachineTypes ON tMachineTypes._id = tMachineTypesForMachineScopes.MachineTypeId "
                    + "LEFT JOIN tArticleStageRequestedEvents ON tArticleStageRequestedEvents.ArticleStageId = tArticleStages._id AND tArticleStageRequestedEvents.EventTypeId = 1 "
                    + "LEFT JOIN vMinScheduledStartTime ON vMinScheduledStartTime.ArticleStageId = tArticleStages._id "
                    + "LEFT JOIN vArticleStageTargetsWrap ON tArticleStages._id = vArticleStageTargetsWrap.ArticleStageId "
                    + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id "
                    + "LEFT JOIN vArticleStageGroupTargetQuantities ON tArticleStageGroups._id = vArticleStageGroupTargetQuantities.ArticleStageGroupId "
                    + "LEFT JOIN vArticleStageGroupIsStartable ON tArticleStageGroups._id = vArticleStageGroupIsStartable.ArticleStageGroupId "
                    + "LEFT JOIN vArticleStageGroupProductionOrderPriorities ON tArticleStageGroups._id = vArticleStageGroupProductionOrderPriorities.ArticleStageGroupId "
                    + "LEFT JOIN vProductionOrderMinPlannedEndTimestamp ON aProductionOrders._id = vProductionOrderMinPlannedEndTimestamp.ProductionOrderId "
                    + "LEFT JOIN vMachinesWrap ON vMachinesWrap.MachineTypeId = tMachineTypes._id "
                    + "AND "
                    + "(tArticleStages.ExpertiseAreaId IS NULL OR vMachinesWrap.ExpertiseAreaId IS NULL OR tArticleStages.ExpertiseAreaId = vMachinesWrap.ExpertiseAreaId)"),
        /**
         * Same joins as FASI plus a trailing inner JOIN on tUserRoles. This keeps only stages
         * whose role some user holds and repeats a stage once per such user. The priority join
         * then matches on that user.
         */
        FASI_FOR_USER(10061, "fasiForUser",
                "vArticleStagesPlusGroups AS tArticleStages "
                        + "JOIN tArticles ON tArticleStages.ArticleId = tArticles._id "
                        + "JOIN tArticles AS aProductionOrders ON tArticles.RootArticleId = aProductionOrders._id "
                        + "JOIN tOrderArticles ON tOrderArticles.ArticleId = aProductionOrders._id "
                        + "JOIN tOrders ON tOrders._id = tOrderArticles.OrderId "
                        + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                        + "LEFT JOIN vArticleStageStates ON tArticleStages._id = vArticleStageStates.ArticleStageId "
                        + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                        + "LEFT JOIN tArticles AS aProductionOrderModels ON aProductionOrders.ModelArticleId = aProductionOrderModels._id "
                        + "LEFT JOIN vArticleStageSync ON tArticleStages._id = vArticleStageSync.ArticleStageId "
                        + "LEFT JOIN vArticleStageTotalProducedQuantities ON tArticleStages._id = vArticleStageTotalProducedQuantities.ArticleStageId "
                        + "LEFT JOIN vArticleStageTotalRejectedQuantities ON tArticleStages._id = vArticleStageTotalRejectedQuantities.ArticleStageId "
                        + "LEFT JOIN tArticleStageDescriptions ON tArticleStages._id = tArticleStageDescriptions.ArticleStageId AND tArticleStageDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tArticleDescriptions AS aProductionOrderDescriptions ON aProductionOrders._id = aProductionOrderDescriptions._id AND aProductionOrderDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tOrderGroups ON tOrders.OrderGroupId = tOrderGroups._id "
                        + "LEFT JOIN tContacts ON tContacts._id = tOrders.ContactId "
                        + "LEFT JOIN tImages ON tArticles.ImageId = tImages._id "
                        + "LEFT JOIN tMachineTypesForMachineScopes ON tArticleStages.MachineScopeId = tMachineTypesForMachineScopes.MachineScopeId "
                        + "LEFT JOIN tMachineTypes ON tMachineTypes._id = tMachineTypesForMachineScopes.MachineTypeId "
                        + "LEFT JOIN tArticleStageRequestedEvents ON tArticleStageRequestedEvents.ArticleStageId = tArticleStages._id AND tArticleStageRequestedEvents.EventTypeId = 1 "
                        + "LEFT JOIN vMinScheduledStartTime ON vMinScheduledStartTime.ArticleStageId = tArticleStages._id "
                        + "LEFT JOIN vArticleStageTargetsWrap ON tArticleStages._id = vArticleStageTargetsWrap.ArticleStageId "
                        + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id "
                        + "LEFT JOIN vArticleStageGroupTargetQuantities ON tArticleStageGroups._id = vArticleStageGroupTargetQuantities.ArticleStageGroupId "
                        + "LEFT JOIN vArticleStageGroupIsStartable ON tArticleStageGroups._id = vArticleStageGroupIsStartable.ArticleStageGroupId "
                        + "LEFT JOIN vArticleStageGroupProductionOrderPriorities ON tArticleStageGroups._id = vArticleStageGroupProductionOrderPriorities.ArticleStageGroupId "
                        + "LEFT JOIN vProductionOrderMinPlannedEndTimestamp ON aProductionOrders._id = vProductionOrderMinPlannedEndTimestamp.ProductionOrderId "
                        + "LEFT JOIN vMachinesWrap ON vMachinesWrap.MachineTypeId = tMachineTypes._id "
                        + "AND "
                        + "(tArticleStages.ExpertiseAreaId IS NULL OR vMachinesWrap.ExpertiseAreaId IS NULL OR tArticleStages.ExpertiseAreaId = vMachinesWrap.ExpertiseAreaId) "
                        + "JOIN tUserRoles ON tArticleStages.RoleId = tUserRoles.RoleId "
                        + "LEFT JOIN tArticleStageUserPriorities ON tArticleStages._id = tArticleStageUserPriorities.ArticleStageId AND tUserRoles.UserId = tArticleStageUserPriorities.UserId"),
        /**
         * Same joins as FASI, except that machines are matched on machine type alone, with no
         * expertise-area condition.
         */
        FASI_FOR_MACHINE_DETAILS(10063, "fasiForMachineDetails",
                "vArticleStagesPlusGroups AS tArticleStages "
                    + "JOIN tArticles ON tArticleStages.ArticleId = tArticles._id "
                    + "JOIN tArticles AS aProductionOrders ON tArticles.RootArticleId = aProductionOrders._id "
                    + "JOIN tOrderArticles ON tOrderArticles.ArticleId = aProductionOrders._id "
                    + "JOIN tOrders ON tOrders._id = tOrderArticles.OrderId "
                    + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                    + "LEFT JOIN vArticleStageStates ON tArticleStages._id = vArticleStageStates.ArticleStageId "
                    + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                    + "LEFT JOIN tArticles AS aProductionOrderModels ON aProductionOrders.ModelArticleId = aProductionOrderModels._id "
                    + "LEFT JOIN vArticleStageSync ON tArticleStages._id = vArticleStageSync.ArticleStageId "
                    + "LEFT JOIN vArticleStageTotalProducedQuantities ON tArticleStages._id = vArticleStageTotalProducedQuantities.ArticleStageId "
                    + "LEFT JOIN vArticleStageTotalRejectedQuantities ON tArticleStages._id = vArticleStageTotalRejectedQuantities.ArticleStageId "
                    + "LEFT JOIN tArticleStageDescriptions ON tArticleStages._id = tArticleStageDescriptions.ArticleStageId AND tArticleStageDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tArticleDescriptions AS aProductionOrderDescriptions ON aProductionOrders._id = aProductionOrderDescriptions._id AND aProductionOrderDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tOrderGroups ON tOrders.OrderGroupId = tOrderGroups._id "
                    + "LEFT JOIN tContacts ON tContacts._id = tOrders.ContactId "
                    + "LEFT JOIN tImages ON tArticles.ImageId = tImages._id "
                    + "LEFT JOIN tMachineTypesForMachineScopes ON tArticleStages.MachineScopeId = tMachineTypesForMachineScopes.MachineScopeId "
                    + "LEFT JOIN tMachineTypes ON tMachineTypes._id = tMachineTypesForMachineScopes.MachineTypeId "
                    + "LEFT JOIN tArticleStageRequestedEvents ON tArticleStageRequestedEvents.ArticleStageId = tArticleStages._id AND tArticleStageRequestedEvents.EventTypeId = 1 "
                    + "LEFT JOIN vMinScheduledStartTime ON vMinScheduledStartTime.ArticleStageId = tArticleStages._id "
                    + "LEFT JOIN vArticleStageTargetsWrap ON tArticleStages._id = vArticleStageTargetsWrap.ArticleStageId "
                    + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id "
                    + "LEFT JOIN vArticleStageGroupTargetQuantities ON tArticleStageGroups._id = vArticleStageGroupTargetQuantities.ArticleStageGroupId "
                    + "LEFT JOIN vArticleStageGroupIsStartable ON tArticleStageGroups._id = vArticleStageGroupIsStartable.ArticleStageGroupId "
                    + "LEFT JOIN vArticleStageGroupProductionOrderPriorities ON tArticleStageGroups._id = vArticleStageGroupProductionOrderPriorities.ArticleStageGroupId "
                    + "LEFT JOIN vProductionOrderMinPlannedEndTimestamp ON aProductionOrders._id = vProductionOrderMinPlannedEndTimestamp.ProductionOrderId "
                    + "LEFT JOIN vMachinesWrap ON vMachinesWrap.MachineTypeId = tMachineTypes._id"),
        /**
         * FASI's joins plus machine priorities matched on both stage and machine.
         */
        FASI_FOR_MACHINE_ARTICLE_STAGES(10065, "fasiForMachineArticleStages",
                "vArticleStagesPlusGroups AS tArticleStages "
                        + "JOIN tArticles ON tArticleStages.ArticleId = tArticles._id "
                        + "JOIN tArticles AS aProductionOrders ON tArticles.RootArticleId = aProductionOrders._id "
                        + "JOIN tOrderArticles ON tOrderArticles.ArticleId = aProductionOrders._id "
                        + "JOIN tOrders ON tOrders._id = tOrderArticles.OrderId "
                        + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                        + "LEFT JOIN vArticleStageStates ON tArticleStages._id = vArticleStageStates.ArticleStageId "
                        + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                        + "LEFT JOIN tArticles AS aProductionOrderModels ON aProductionOrders.ModelArticleId = aProductionOrderModels._id "
                        + "LEFT JOIN vArticleStageSync ON tArticleStages._id = vArticleStageSync.ArticleStageId "
                        + "LEFT JOIN vArticleStageTotalProducedQuantities ON tArticleStages._id = vArticleStageTotalProducedQuantities.ArticleStageId "
                        + "LEFT JOIN vArticleStageTotalRejectedQuantities ON tArticleStages._id = vArticleStageTotalRejectedQuantities.ArticleStageId "
                        + "LEFT JOIN tArticleStageDescriptions ON tArticleStages._id = tArticleStageDescriptions.ArticleStageId AND tArticleStageDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tArticleDescriptions AS aProductionOrderDescriptions ON aProductionOrders._id = aProductionOrderDescriptions._id AND aProductionOrderDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tOrderGroups ON tOrders.OrderGroupId = tOrderGroups._id "
                        + "LEFT JOIN tContacts ON tContacts._id = tOrders.ContactId "
                        + "LEFT JOIN tImages ON tArticles.ImageId = tImages._id "
                        + "LEFT JOIN tMachineTypesForMachineScopes ON tArticleStages.MachineScopeId = tMachineTypesForMachineScopes.MachineScopeId "
                        + "LEFT JOIN tMachineTypes ON tMachineTypes._id = tMachineTypesForMachineScopes.MachineTypeId "
                        + "LEFT JOIN tArticleStageRequestedEvents ON tArticleStageRequestedEvents.ArticleStageId = tArticleStages._id AND tArticleStageRequestedEvents.EventTypeId = 1 "
                        + "LEFT JOIN vMinScheduledStartTime ON vMinScheduledStartTime.ArticleStageId = tArticleStages._id "
                        + "LEFT JOIN vArticleStageTargetsWrap ON tArticleStages._id = vArticleStageTargetsWrap.ArticleStageId "
                        + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id "
                        + "LEFT JOIN vArticleStageGroupTargetQuantities ON tArticleStageGroups._id = vArticleStageGroupTargetQuantities.ArticleStageGroupId "
                        + "LEFT JOIN vArticleStageGroupIsStartable ON tArticleStageGroups._id = vArticleStageGroupIsStartable.ArticleStageGroupId "
                        + "LEFT JOIN vArticleStageGroupProductionOrderPriorities ON tArticleStageGroups._id = vArticleStageGroupProductionOrderPriorities.ArticleStageGroupId "
                        + "LEFT JOIN vProductionOrderMinPlannedEndTimestamp ON aProductionOrders._id = vProductionOrderMinPlannedEndTimestamp.ProductionOrderId "
                        + "LEFT JOIN vMachinesWrap ON vMachinesWrap.MachineTypeId = tMachineTypes._id "
                        + "AND "
                        + "(tArticleStages.ExpertiseAreaId IS NULL OR vMachinesWrap.ExpertiseAreaId IS NULL OR tArticleStages.ExpertiseAreaId = vMachinesWrap.ExpertiseAreaId) "
                        + "LEFT JOIN tArticleStageMachinePriorities ON tArticleStages._id = tArticleStageMachinePriorities.ArticleStageId AND vMachinesWrap._id = tArticleStageMachinePriorities.MachineId"),
        /**
         * Actual activities with their stage. The inner join drops activities whose ArticleStageId
         * has no stage.
         */
        ONGOING_ACTIVITIES(10070, "ongoninhActivities",
                "tActualActivities JOIN tArticleStages ON tActualActivities.ArticleStageId = tArticleStages._id " +
                        "LEFT JOIN vArticleStageTargetsWrap ON tActualActivities.ArticleStageId = vArticleStageTargetsWrap.ArticleStageId"
        ),
        /**
         * Stage detail join: starts from tArticleStages with an inner join to its state and LEFT
         * JOINs everything else. A stage without an article, unit or descriptions therefore still
         * appears, with NULL columns.
         */
        FASI_DATI(10080, "FasiDati",
                "tArticleStages "
                + "JOIN vArticleStageStates ON tArticleStages._id = vArticleStageStates.ArticleStageId "
                + "LEFT JOIN tArticles ON tArticleStages.ArticleId = tArticles._id "
                + "LEFT JOIN tArticles AS aProductionOrders ON tArticles.RootArticleId = aProductionOrders._id "
                + "LEFT JOIN vArticleImages ON tArticles._id = vArticleImages.ArticleId "
                + "LEFT JOIN tUnits ON tArticles.UnitId = tUnits._id "
                + "LEFT JOIN tUnits AS aProductionOrderUnits ON aProductionOrders.UnitId = aProductionOrderUnits._id "
                + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tUnitDescriptions AS aProductionOrderUnitDescriptions ON aProductionOrderUnits._id = aProductionOrderUnitDescriptions._id AND aProductionOrderUnitDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                + "LEFT JOIN tStores AS aComponentDefaultStores ON aArticleModels.DefaultStoreId = aComponentDefaultStores._id "
                + "LEFT JOIN tArticles AS aProductionOrderModels ON aProductionOrders.ModelArticleId = aProductionOrderModels._id "
                + "LEFT JOIN tStores AS aProductionDefaultStores ON aProductionOrderModels.DefaultStoreId = aProductionDefaultStores._id "
                + "LEFT JOIN vArticleProducedQuantities ON tArticles._id = vArticleProducedQuantities.ArticleId "
                + "LEFT JOIN vArticleProducedQuantities AS aProductionOrderProducedQuantities ON tArticles.RootArticleId = aProductionOrderProducedQuantities.ArticleId "
                + "LEFT JOIN vArticleRejectedOnProcessQuantities ON tArticles._id = vArticleRejectedOnProcessQuantities.ArticleId "
                + "LEFT JOIN vArticleRejectedOnProcessQuantities AS aProductionOrderRejectedOnProcessQuantities ON tArticles.RootArticleId = aProductionOrderRejectedOnProcessQuantities.ArticleId "
                + "LEFT JOIN vArticleRejectedAfterQuantities ON tArticles._id = vArticleRejectedAfterQuantities.ArticleId "
                + "LEFT JOIN vArticleStageTotalProducedQuantities ON tArticleStages._id = vArticleStageTotalProducedQuantities.ArticleStageId "
                + "LEFT JOIN vArticleStageTotalRejectedQuantities ON tArticleStages._id = vArticleStageTotalRejectedQuantities.ArticleStageId "
                + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tArticleStageDescriptions ON tArticleStages._id = tArticleStageDescriptions.ArticleStageId AND tArticleStageDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tArticleDescriptions AS aProductionOrderDescriptions ON aProductionOrders._id = aProductionOrderDescriptions._id AND aProductionOrderDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tArticleStageRequestedEvents ON tArticleStageRequestedEvents.ArticleStageId = tArticleStages._id AND tArticleStageRequestedEvents.EventTypeId = 1 "
                + "LEFT JOIN vProductionOrderMinPlannedEndTimestamp ON aProductionOrders._id = vProductionOrderMinPlannedEndTimestamp.ProductionOrderId "
                + "LEFT JOIN vArticleStageWorkedTime ON tArticleStages._id = vArticleStageWorkedTime.ArticleStageId "
                + "LEFT JOIN tUnits AS aDimUnits ON tArticles.DimUnitId = aDimUnits._id "
                + "LEFT JOIN tUnitDescriptions AS aDimUnitDescriptions ON aDimUnits._id = aDimUnitDescriptions._id AND aDimUnitDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tUnits AS aWeightUnits ON tArticles.WeightUnitId = aWeightUnits._id "
                + "LEFT JOIN tUnitDescriptions AS aWeightUnitDescriptions ON aWeightUnits._id = aWeightUnitDescriptions._id AND aWeightUnitDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tUnits AS aProductionOrderDimUnits ON aProductionOrders.DimUnitId = aProductionOrderDimUnits._id "
                + "LEFT JOIN tUnitDescriptions AS aProductionOrderDimUnitDescriptions ON aProductionOrderDimUnits._id = aProductionOrderDimUnitDescriptions._id AND aProductionOrderDimUnitDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tUnits AS aProductionOrderWeightUnits ON aProductionOrders.WeightUnitId = aProductionOrderWeightUnits._id "
                + "LEFT JOIN tUnitDescriptions AS aProductionOrderWeightUnitDescriptions ON aProductionOrderWeightUnits._id = aProductionOrderWeightUnitDescriptions._id AND aProductionOrderWeightUnitDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id "
                + "LEFT JOIN vArticleStageGroupTargetQuantities ON tArticleStageGroups._id = vArticleStageGroupTargetQuantities.ArticleStageGroupId"),
        IMMAGINI_ARTICOLI(10090, "immaginiArticoli", "tArticles JOIN tImages ON tArticles.ImageId = tImages._id"),
        ARTICOLI_LEFT_JOIN_IMMAGINI(10110, "articoliLeftJoinImmagini", "tArticles LEFT JOIN tImages ON tArticles.ImageId = tImages._id"),
        /**
         * Machines with their type and the description for the requested locale. The inner join
         * drops machines whose MachineTypeId has no type row.
         */
        MACCHINE(10130, "macchine",
                "vMachinesWrap JOIN tMachineTypes ON tMachineTypes._id = vMachinesWrap.MachineTypeId "
                    + "LEFT JOIN tMachineDescriptions ON vMachinesWrap._id = tMachineDescriptions._id AND tMachineDescriptions.Locale = '%1$s'"),

        STOP_CAUSALS_FOR_LANGUAGE(10140, "stopCausalsForLanguage",
                "tStopCausals "
                        + "LEFT JOIN tStopCausalDescriptions ON tStopCausals._id = tStopCausalDescriptions._id AND tStopCausalDescriptions.Locale = '%1$s'"),
        ACTUAL_ACTIVITY_USERS(10155, "actualActivityUsers",
                "tActualActivities JOIN vUsersWrap ON tActualActivities.StartUserId = vUsersWrap._id"),

        FASI_UNITA(10170, "FasiUnita",
                "tArticleStages "
                        + "JOIN tArticles ON tArticleStages.ArticleId = tArticles._id "
                        + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                        + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s'"),
        /**
         * The OR in the vContactStates join pairs orders without a contact with the state row
         * whose ContactId is NULL, because = never matches NULL. The same pattern repeats in the
         * contact priority and active-user joins.
         */
        CONTATTI(10180, "contatti",
                "tOrders "
                    + "JOIN tOrderArticles ON tOrderArticles.OrderId = tOrders._id "
                    + "JOIN tArticles AS aProductionOrders ON tOrderArticles.ArticleId = aProductionOrders._id "
                    + "JOIN tArticles ON tArticles.RootArticleId = tOrderArticles.ArticleId "
                    + "JOIN vArticleStagesPlusGroups AS tArticleStages ON tArticleStages.ArticleId = tArticles._id "
                    + "JOIN vArticleStageStates ON tArticleStages._id = vArticleStageStates.ArticleStageId "
                    + "JOIN vContactStates ON vContactStates.ContactId = tOrders.ContactId OR (tOrders.ContactId IS NULL AND vContactStates.ContactId IS NULL) "
                    + "JOIN tUserRoles ON tArticleStages.RoleId = tUserRoles.RoleId "
                    + "LEFT JOIN vMinScheduledStartTime ON vMinScheduledStartTime.ArticleStageId = tArticleStages._id "
                    + "LEFT JOIN tContacts ON tContacts._id = tOrders.ContactId "
                    + "LEFT JOIN vArticleStageTargetsWrap ON tArticleStages._id = vArticleStageTargetsWrap.ArticleStageId "
                    + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id "
                    + "LEFT JOIN vArticleStageGroupIsStartable ON tArticleStageGroups._id = vArticleStageGroupIsStartable.ArticleStageGroupId "
                    + "LEFT JOIN vContactUserPriorities ON (tContacts._id = vContactUserPriorities.ContactId OR (tContacts._id IS NULL AND vContactUserPriorities.ContactId IS NULL)) AND tUserRoles.UserId = vContactUserPriorities.UserId "
                    + "LEFT JOIN vContactActiveUsers ON (tContacts._id = vContactActiveUsers.ContactId OR (tContacts._id IS NULL AND vContactActiveUsers.ContactId IS NULL)) AND tUserRoles.UserId = vContactActiveUsers.UserId "
                    + "LEFT JOIN vContactProductionOrderPriorities ON (tContacts._id = vContactProductionOrderPriorities.ContactId OR (tContacts._id IS NULL AND vContactProductionOrderPriorities.ContactId IS NULL))"),
        /**
         * Same structure as CONTATTI with order groups in place of contacts, including the ORs
         * that pair NULL with NULL.
         */
        GRUPPI_DI_ORDINI(10185, "gruppiDiOrdini",
                "tOrders "
                        + "JOIN tOrderArticles ON tOrderArticles.OrderId = tOrders._id "
                        + "JOIN tArticles AS aProductionOrders ON tOrderArticles.ArticleId = aProductionOrders._id "
                        + "JOIN tArticles ON tArticles.RootArticleId = tOrderArticles.ArticleId "
                        + "JOIN vArticleStagesPlusGroups AS tArticleStages ON tArticleStages.ArticleId = tArticles._id "
                        + "JOIN vArticleStageStates ON tArticleStages._id = vArticleStageStates.ArticleStageId "
                        + "JOIN vOrderGroupStates ON vOrderGroupStates.OrderGroupId = tOrders.OrderGroupId OR (tOrders.OrderGroupId IS NULL AND vOrderGroupStates.OrderGroupId IS NULL) "
                        + "JOIN tUserRoles ON tArticleStages.RoleId = tUserRoles.RoleId "
                        + "LEFT JOIN vMinScheduledStartTime ON vMinScheduledStartTime.ArticleStageId = tArticleStages._id "
                        + "LEFT JOIN tOrderGroups ON tOrderGroups._id = tOrders.OrderGroupId "
                        + "LEFT JOIN vArticleStageTargetsWrap ON tArticleStages._id = vArticleStageTargetsWrap.ArticleStageId "
                        + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id "
                        + "LEFT JOIN vArticleStageGroupIsStartable ON tArticleStageGroups._id = vArticleStageGroupIsStartable.ArticleStageGroupId "
                        + "LEFT JOIN vOrderGroupUserPriorities ON (tOrderGroups._id = vOrderGroupUserPriorities.OrderGroupId OR (tOrderGroups._id IS NULL AND vOrderGroupUserPriorities.OrderGroupId IS NULL)) AND tUserRoles.UserId = vOrderGroupUserPriorities.UserId "
                        + "LEFT JOIN vOrderGroupActiveUsers ON (tOrderGroups._id = vOrderGroupActiveUsers.OrderGroupId OR (tOrderGroups._id IS NULL AND vOrderGroupActiveUsers.OrderGroupId IS NULL)) AND tUserRoles.UserId = vOrderGroupActiveUsers.UserId "
                        + "LEFT JOIN vOrderGroupProductionOrderPriorities ON (tOrderGroups._id = vOrderGroupProductionOrderPriorities.OrderGroupId OR (tOrderGroups._id IS NULL AND vOrderGroupProductionOrderPriorities.OrderGroupId IS NULL))"),
        ORDINI_CLIENTI(10190, "ordiniClienti",
                "tOrders "
                + "JOIN tOrderArticles ON tOrderArticles.OrderId = tOrders._id "
                + "JOIN tArticles AS aProductionOrders ON tOrderArticles.ArticleId = aProductionOrders._id "
                + "JOIN tArticles ON tArticles.RootArticleId = tOrderArticles.ArticleId "
                + "JOIN vArticleStagesPlusGroups AS tArticleStages ON tArticleStages.ArticleId = tArticles._id "
                + "JOIN vArticleStageStates ON tArticleStages._id = vArticleStageStates.ArticleStageId "
                + "JOIN vOrderStates ON vOrderStates.OrderId = tOrders._id "
                + "JOIN tUserRoles ON tArticleStages.RoleId = tUserRoles.RoleId "
                + "LEFT JOIN vMinScheduledStartTime ON vMinScheduledStartTime.ArticleStageId = tArticleStages._id "
                + "LEFT JOIN tContacts ON tContacts._id = tOrders.ContactId "
                + "LEFT JOIN vArticleStageTargetsWrap ON tArticleStages._id = vArticleStageTargetsWrap.ArticleStageId "
                + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id "
                + "LEFT JOIN vArticleStageGroupIsStartable ON tArticleStageGroups._id = vArticleStageGroupIsStartable.ArticleStageGroupId "
                + "LEFT JOIN vOrderUserPriorities ON tOrders._id = vOrderUserPriorities.OrderId AND tUserRoles.UserId = vOrderUserPriorities.UserId "
                + "LEFT JOIN vOrderActiveUsers ON tOrders._id = vOrderActiveUsers.OrderId AND tUserRoles.UserId = vOrderActiveUsers.UserId "
                + "LEFT JOIN vOrderProductionOrderPriorities ON tOrders._id = vOrderProductionOrderPriorities.OrderId"),

        REJECTED_CAUSALS_FOR_ARTICLE_STAGES(10200, "rejectedCausalsForArticleStages", "tRejectedCausals "
                + "LEFT JOIN tRejectedCausalsForStages ON tRejectedCausals._id = tRejectedCausalsForStages.RejectedCausalId "
                + "LEFT JOIN tRejectedCausalDescriptions ON tRejectedCausals._id = tRejectedCausalDescriptions._id AND tRejectedCausalDescriptions.Locale = '%1$s'"),
        REJECTED_CAUSALS_FOR_ARTICLES(10205, "rejectedCausalsForArticles", "tRejectedCausals "
                + "LEFT JOIN tRejectedCausalsForArticleTypes ON tRejectedCausals._id = tRejectedCausalsForArticleTypes.RejectedCausalId "
                + "LEFT JOIN tRejectedCausalDescriptions ON tRejectedCausals._id = tRejectedCausalDescriptions._id AND tRejectedCausalDescriptions.Locale = '%1$s'"),

        /**
         * Activity join: each actual activity with its stage, article, root, order, contact,
         * machine and locale-filtered descriptions. The last join links produced quantities
         * through DeferredActualActivitySyncKey.
         */
        REPORTS(10210, "reports", "tActualActivities "
                + "JOIN tArticleStages ON tActualActivities.ArticleStageId = tArticleStages._id "
                + "LEFT JOIN tArticles ON tArticleStages.ArticleId = tArticles._id "
                + "LEFT JOIN tArticles AS aProductionOrders ON tArticles.RootArticleId = aProductionOrders._id "
                + "LEFT JOIN tOrderArticles ON aProductionOrders._id = tOrderArticles.ArticleId "
                + "LEFT JOIN tOrders ON tOrderArticles.OrderId = tOrders._id "
                + "LEFT JOIN tUnits ON tArticles.UnitId = tUnits._id "
                + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tContacts ON tOrders.ContactId = tContacts._id "
                + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                + "LEFT JOIN tArticleStageDescriptions ON tArticleStages._id = tArticleStageDescriptions.ArticleStageId AND tArticleStageDescriptions.Locale = '%1$s' "
                + "LEFT JOIN vMachinesWrap ON tActualActivities.MachineId = vMachinesWrap._id "
                + "LEFT JOIN tMachineDescriptions ON tActualActivities.MachineId = tMachineDescriptions._id AND tMachineDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tMachineTypes ON vMachinesWrap.MachineTypeId = tMachineTypes._id "
                + "LEFT JOIN tImages ON tArticles.ImageId = tImages._id "
                + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id "
                + "LEFT JOIN tArticleStageProducedQuantities ON tActualActivities.SyncKey = tArticleStageProducedQuantities.DeferredActualActivitySyncKey"
        ),
        MACCHINE_PER_AMBITO(10220, "macchinePerAmbito",
                "vMachinesWrap "
                    + "JOIN tMachineTypes ON tMachineTypes._id = vMachinesWrap.MachineTypeId "
                    + "JOIN tMachineTypesForMachineScopes ON tMachineTypesForMachineScopes.MachineTypeId = tMachineTypes._id "
                    + "LEFT JOIN tMachineDescriptions ON vMachinesWrap._id = tMachineDescriptions._id AND tMachineDescriptions.Locale = '%1$s'"),

        /**
         * CHILD_ARTICLE_EXISTS, ordinal 192, is one of the targets that query answers with a
         * single _exists row instead of the table's rows.
         */
        CHILD_ARTICLE_EXISTS(10230, "childArticleExists", "tBom"),

        QUALITY_CONTROLS_EXISTS(10235, "qualityControlsExists",
                    "tQualityControlsForArticleStages "
                        + "JOIN tQualityControls ON tQualityControlsForArticleStages.QualityControlId = tQualityControls._id "
                        + "JOIN tQualityControlGroups ON tQualityControls.QualityControlGroupId = tQualityControlGroups._id "
                        + "JOIN tQualityControlGroupsForUsers ON tQualityControlGroups._id = tQualityControlGroupsForUsers.QualityControlGroupId"),

        QUALITY_CONTROL_VALUES_EXISTS(10240, "qualityControlValuesExists",
                    "tQualityControlValues "
                        + "JOIN tQualityControlsForArticleStages ON tQualityControlValues.QualityControlForArticleStageId = tQualityControlsForArticleStages._id"),

        CONTROLLI_QUALITA(10250, "controlliQualità",
                    "tQualityControlsForArticleStages "
                        + "JOIN tQualityControls ON tQualityControlsForArticleStages.QualityControlId = tQualityControls._id "
                        + "LEFT JOIN tQualityControlDescriptions ON tQualityControls._id = tQualityControlDescriptions._id AND tQualityControlDescriptions.Locale = '%1$s' "
                        + "JOIN tQualityControlGroups ON tQualityControls.QualityControlGroupId = tQualityControlGroups._id "
                        + "LEFT JOIN tQualityControlGroupDescriptions ON tQualityControlGroups._id = tQualityControlGroupDescriptions._id AND tQualityControlGroupDescriptions.Locale = '%1$s' "
                        + "JOIN tQualityControlGroupsForUsers ON tQualityControlGroups._id = tQualityControlGroupsForUsers.QualityControlGroupId"),

        FASI_QUALITA(10260, "fasiQualità",
                    "tQualityControlValues "
                        + "JOIN tQualityControlRecords ON tQualityControlValues.QualityControlRecordSyncKey = tQualityControlRecords.SyncKey "
                        + "JOIN tQualityControlsForArticleStages ON tQualityControlValues.QualityControlForArticleStageId = tQualityControlsForArticleStages._id "
                        + "JOIN tQualityControls ON tQualityControlsForArticleStages.QualityControlId = tQualityControls._id "
                        + "LEFT JOIN tQualityControlDescriptions ON tQualityControls._id = tQualityControlDescriptions._id AND tQualityControlDescriptions.Locale = '%1$s' "
                        + "JOIN tQualityControlGroups ON tQualityControls.QualityControlGroupId = tQualityControlGroups._id "
                        + "LEFT JOIN tQualityControlGroupDescriptions ON tQualityControlGroups._id = tQualityControlGroupDescriptions._id AND tQualityControlGroupDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tUsers ON tQualityControlRecords.UserId = tUsers._id"),

        FASI_DATI_GRUPPI_QUALITA(10270, "gruppiQualità",
                    "vLastQualityGroupLastResults "
                        + "LEFT JOIN tQualityControlGroupDescriptions ON vLastQualityGroupLastResults.QualityControlGroupId = tQualityControlGroupDescriptions._id AND tQualityControlGroupDescriptions.Locale = '%1$s'"),

        /**
         * Ordinal 198, handled by delete; the empty target is not used.
         */
        QUALITY_CONTROL_RECORDS_PURGE(10280, "qualityControlRecordsPurge", ""),

        STOP_CAUSALS_EXIST(10290, "stopCausalsExist",
                    "tStopCausals"),

        FASI_DATI_ORDINI_CLIENTI(10300, "FasiDatiOrdiniClienti",
                    "tOrderArticles "
                        + "JOIN tOrders ON tOrders._id = tOrderArticles.OrderId "
                        + "LEFT JOIN tContacts ON tContacts._id = tOrders.ContactId "
                        + "LEFT JOIN tOrderGroups ON tOrders.OrderGroupId = tOrderGroups._id"),

        ATTRIBUTI_DINAMICI(10310, "attributiDinamici",
                "tAttributes "
                + "LEFT JOIN tAttributeDescriptions ON tAttributes._id = tAttributeDescriptions._id AND tAttributeDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tAttributeChoices ON tAttributeChoices.AttributeId = tAttributes._id "
                + "LEFT JOIN tAttributeChoiceDescriptions ON tAttributeChoices._id = tAttributeChoiceDescriptions._id AND tAttributeChoiceDescriptions.Locale = '%1$s'"),

        ATTRIBUTI_DINAMICI_VALUES(10320, "attributiDinamiciValues",
                    "tAttributes "
                    + "JOIN tAttributeValues ON tAttributeValues.AttributeId = tAttributes._id"),

        ATTRIBUTI_DINAMICI_VALUES_SK(10321, "attributiDinamiciValuesSk",
                    "tAttributes "
                        + "JOIN tAttributeValuesSk ON tAttributeValuesSk.AttributeId = tAttributes._id"),

        ATTRIBUTI_DINAMICI_SELECTED_CHOICES(10330, "attributiDinamiciSelectedChoices",
                    "tAttributes "
                    + "JOIN tAttributeChoices ON tAttributeChoices.AttributeId = tAttributes._id "
                    + "JOIN tAttributeSelectedChoices ON tAttributeSelectedChoices.ChoiceId = tAttributeChoices._id"),

        ATTRIBUTI_DINAMICI_SELECTED_CHOICES_SK(10331, "attributiDinamiciSelectedChoicesSk",
                    "tAttributes "
                        + "JOIN tAttributeChoices ON tAttributeChoices.AttributeId = tAttributes._id "
                        + "JOIN tAttributeSelectedChoicesSk ON tAttributeSelectedChoicesSk.ChoiceId = tAttributeChoices._id"),

        ATTRIBUTES_PURGE(10340, "attributesPurge", ""),

        DOCUMENTS_PURGE(10350, "documentsPurge", ""),

        GIESSE_FASI(10360, "giesseFasi",
                    "tArticleStages "
                        + "JOIN tUserRoles ON tArticleStages.RoleId = tUserRoles.RoleId "
                        + "JOIN tArticles ON tArticleStages.ArticleId = tArticles._id "
                        + "JOIN tArticles AS aProductionOrders ON tArticles.RootArticleId = aProductionOrders._id "
                        + "JOIN tOrderArticles ON aProductionOrders._id = tOrderArticles.ArticleId "
                        + "JOIN tOrders ON tOrderArticles.OrderId = tOrders._id "
                        + "JOIN tOrderGroups ON tOrders.OrderGroupId = tOrderGroups._id "
                        + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                        + "JOIN vArticleStageStates ON tArticleStages._id = vArticleStageStates.ArticleStageId "
                        + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                        + "LEFT JOIN tArticles AS aProductionOrderModels ON aProductionOrders.ModelArticleId = aProductionOrderModels._id "
                        + "LEFT JOIN tContacts ON tOrderGroups.ContactId = tContacts._id "
                        + "LEFT JOIN tImages ON tArticles.ImageId = tImages._id "
                        + "LEFT JOIN vArticleStageSync ON tArticleStages._id = vArticleStageSync.ArticleStageId "
                        + "LEFT JOIN vArticleStageTotalProducedQuantities ON tArticleStages._id = vArticleStageTotalProducedQuantities.ArticleStageId "
                        + "LEFT JOIN vArticleStageTotalRejectedQuantities ON tArticleStages._id = vArticleStageTotalRejectedQuantities.ArticleStageId "
                        + "LEFT JOIN tArticleStageRequestedEvents ON tArticleStageRequestedEvents.ArticleStageId = tArticleStages._id AND tArticleStageRequestedEvents.EventTypeId = 1 "
                        + "LEFT JOIN vMinScheduledStartTime ON vMinScheduledStartTime.ArticleStageId = tArticleStages._id "
                        + "LEFT JOIN vArticleStageTargetsWrap ON tArticleStages._id = vArticleStageTargetsWrap.ArticleStageId"),

        GIESSE_REPORTS(10370, "giesseReports", "tActualActivities "
                    + "JOIN tArticleStages ON tActualActivities.ArticleStageId = tArticleStages._id "
                    + "JOIN tArticles ON tArticleStages.ArticleId = tArticles._id "
                    + "JOIN tArticles AS aProductionOrders ON tArticles.RootArticleId = aProductionOrders._id "
                    + "JOIN tOrderArticles ON aProductionOrders._id = tOrderArticles.ArticleId "
                    + "JOIN tOrders ON tOrderArticles.OrderId = tOrders._id "
                    + "JOIN tOrderGroups ON tOrders.OrderGroupId = tOrderGroups._id "
                    + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                    + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tContacts ON tOrders.ContactId = tContacts._id "
                    + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                    + "LEFT JOIN tArticleStageDescriptions ON tArticleStages._id = tArticleStageDescriptions.ArticleStageId AND tArticleStageDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN vMachinesWrap ON tActualActivities.MachineId = vMachinesWrap._id "
                    + "LEFT JOIN tMachineDescriptions ON tActualActivities.MachineId = tMachineDescriptions._id AND tMachineDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tMachineTypes ON vMachinesWrap.MachineTypeId = tMachineTypes._id "
                    + "LEFT JOIN tImages ON tArticles.ImageId = tImages._id"),

        GIESSE_FASI_DATI(10380, "GiesseFasiDati",
                "tArticleStages "
                + "JOIN vArticleStageStates ON tArticleStages._id = vArticleStageStates.ArticleStageId "
                + "LEFT JOIN tArticles ON tArticleStages.ArticleId = tArticles._id "
                + "LEFT JOIN tArticles AS aProductionOrders ON tArticles.RootArticleId = aProductionOrders._id "
                + "LEFT JOIN vArticleImages ON tArticles._id = vArticleImages.ArticleId "
                + "LEFT JOIN tUnits ON tArticles.UnitId = tUnits._id "
                + "LEFT JOIN tUnits AS aProductionOrderUnits ON aProductionOrders.UnitId = aProductionOrderUnits._id "
                + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tUnitDescriptions AS aProductionOrderUnitDescriptions ON aProductionOrderUnits._id = aProductionOrderUnitDescriptions._id AND aProductionOrderUnitDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                + "LEFT JOIN tStores AS aComponentDefaultStores ON aArticleModels.DefaultStoreId = aComponentDefaultStores._id "
                + "LEFT JOIN tArticles AS aProductionOrderModels ON aProductionOrders.ModelArticleId = aProductionOrderModels._id "
                + "LEFT JOIN tStores AS aProductionDefaultStores ON aProductionOrderModels.DefaultStoreId = aProductionDefaultStores._id "
                + "LEFT JOIN vArticleProducedQuantities ON tArticles._id = vArticleProducedQuantities.ArticleId "
                + "LEFT JOIN vArticleProducedQuantities AS aProductionOrderProducedQuantities ON tArticles.RootArticleId = aProductionOrderProducedQuantities.ArticleId "
                + "LEFT JOIN vArticleRejectedOnProcessQuantities ON tArticles._id = vArticleRejectedOnProcessQuantities.ArticleId "
                + "LEFT JOIN vArticleRejectedOnProcessQuantities AS aProductionOrderRejectedOnProcessQuantities ON tArticles.RootArticleId = aProductionOrderRejectedOnProcessQuantities.ArticleId "
                + "LEFT JOIN vArticleRejectedAfterQuantities ON tArticles._id = vArticleRejectedAfterQuantities.ArticleId "
                + "LEFT JOIN vArticleStageTotalProducedQuantities ON tArticleStages._id = vArticleStageTotalProducedQuantities.ArticleStageId "
                + "LEFT JOIN vArticleStageTotalRejectedQuantities ON tArticleStages._id = vArticleStageTotalRejectedQuantities.ArticleStageId "
                + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tArticleStageDescriptions ON tArticleStages._id = tArticleStageDescriptions.ArticleStageId AND tArticleStageDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tArticleDescriptions AS aProductionOrderDescriptions ON aProductionOrders._id = aProductionOrderDescriptions._id AND aProductionOrderDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tArticleStageRequestedEvents ON tArticleStageRequestedEvents.ArticleStageId = tArticleStages._id AND tArticleStageRequestedEvents.EventTypeId = 1 "
                + "LEFT JOIN vProductionOrderMinPlannedEndTimestamp ON aProductionOrders._id = vProductionOrderMinPlannedEndTimestamp.ProductionOrderId "
                + "LEFT JOIN vArticleStageWorkedTime ON tArticleStages._id = vArticleStageWorkedTime.ArticleStageId "
                + "LEFT JOIN tUnits AS aDimUnits ON tArticles.DimUnitId = aDimUnits._id "
                + "LEFT JOIN tUnitDescriptions AS aDimUnitDescriptions ON aDimUnits._id = aDimUnitDescriptions._id AND aDimUnitDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tUnits AS aWeightUnits ON tArticles.WeightUnitId = aWeightUnits._id "
                + "LEFT JOIN tUnitDescriptions AS aWeightUnitDescriptions ON aWeightUnits._id = aWeightUnitDescriptions._id AND aWeightUnitDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tUnits AS aProductionOrderDimUnits ON aProductionOrders.DimUnitId = aProductionOrderDimUnits._id "
                + "LEFT JOIN tUnitDescriptions AS aProductionOrderDimUnitDescriptions ON aProductionOrderDimUnits._id = aProductionOrderDimUnitDescriptions._id AND aProductionOrderDimUnitDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tUnits AS aProductionOrderWeightUnits ON aProductionOrders.WeightUnitId = aProductionOrderWeightUnits._id "
                + "LEFT JOIN tUnitDescriptions AS aProductionOrderWeightUnitDescriptions ON aProductionOrderWeightUnits._id = aProductionOrderWeightUnitDescriptions._id AND aProductionOrderWeightUnitDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id "
                + "LEFT JOIN vArticleStageGroupTargetQuantities ON tArticleStageGroups._id = vArticleStageGroupTargetQuantities.ArticleStageGroupId "
                + "LEFT JOIN tOrderArticles ON aProductionOrders._id = tOrderArticles.ArticleId "
                + "LEFT JOIN tOrders ON tOrderArticles.OrderId = tOrders._id "
                + "LEFT JOIN tOrderGroups ON tOrders.OrderGroupId = tOrderGroups._id "
                + "LEFT JOIN tContacts ON tOrderGroups.ContactId = tContacts._id"),

        /**
         * Ordinals 211, 212 and 213 start here, each handled by its own purge statement in delete.
         */
        PRODUCTION_ORDERS_PURGE(10390, "productionOrdersPurge", ""),

        ORDERS_PURGE(10395, "ordersPurge", ""),

        ORDER_GROUPS_PURGE(10400, "orderGroupsPurge", ""),

        ORDER_ARTICLES_JOIN_ACTUAL_ACTIVITIES(10440, "order_articles_join_actuals",
                "tOrderArticles "
                        + "JOIN tArticles ON tArticles.RootArticleId = tOrderArticles.ArticleId "
                        + "JOIN tArticleStages ON tArticles._id = tArticleStages.ArticleId "
                        + "JOIN tActualActivities ON tArticleStages._id = tActualActivities.ArticleStageId"
        ),

        ORDERS_JOIN_ACTUAL_ACTIVITIES(10450, "orders_join_actuals",
                "tOrders "
                        + "JOIN tOrderArticles ON tOrderArticles.OrderId = tOrders._id "
                        + "JOIN tArticles ON tArticles.RootArticleId = tOrderArticles.ArticleId "
                        + "JOIN tArticleStages ON tArticles._id = tArticleStages.ArticleId "
                        + "JOIN tActualActivities ON tArticleStages._id = tActualActivities.ArticleStageId"
        ),

        MACCHINE_NAV(10460, "macchineNav",
                "vMachinesWrap "
                    + "JOIN tMachineTypes ON vMachinesWrap.MachineTypeId = tMachineTypes._id "
                    + "JOIN vMachineStates ON vMachinesWrap._id = vMachineStates._id "
                    + "JOIN vUserMachinePairings ON vMachinesWrap._id = vUserMachinePairings.MachineId "
                    + "LEFT JOIN tMachineTypesForMachineScopes ON tMachineTypes._id = tMachineTypesForMachineScopes.MachineTypeId "
                    + "LEFT JOIN tMachineDescriptions ON vMachinesWrap._id = tMachineDescriptions._id AND tMachineDescriptions.Locale = '%1$s'"
        ),

        ACTIVITIES_FOR_MACHINE_NAV(10470, "activitiesForMachineNav",
                "tActualActivities "
                    + "JOIN tArticleStages ON tActualActivities.ArticleStageId = tArticleStages._id "
                    + "JOIN vMachinesWrap ON tActualActivities.MachineId = vMachinesWrap._id "
                    + "LEFT JOIN tArticles ON tArticleStages.ArticleId = tArticles._id "
                    + "LEFT JOIN tArticles AS aProductionOrders ON tArticles.RootArticleId = aProductionOrders._id "
                    + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                    + "LEFT JOIN tArticles AS aProductionOrderModels ON aProductionOrders.ModelArticleId = aProductionOrderModels._id "
                    + "LEFT JOIN vArticleStageTargetsWrap ON tArticleStages._id = vArticleStageTargetsWrap.ArticleStageId "
                    + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id"
        ),

        LAST_PAUSED_ACTIVITIES(10480, "lastPausedActivities",
                "tActualActivities "
                    + "JOIN vLastPausedActualActivities ON tActualActivities._id = vLastPausedActualActivities.ActualActivityId "
                    + "JOIN tArticleStages ON tActualActivities.ArticleStageId = tArticleStages._id "
                    + "LEFT JOIN tArticles ON tArticleStages.ArticleId = tArticles._id "
                    + "LEFT JOIN tArticles AS aProductionOrders ON tArticles.RootArticleId = aProductionOrders._id "
                    + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                    + "LEFT JOIN tArticles AS aProductionOrderModels ON aProductionOrders.ModelArticleId = aProductionOrderModels._id "
                    + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id"
        ),

        ARTICOLI_EXTENDED(10500, "articoloExtended",
                "tArticles "
                    + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                    + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                    + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tImages  ON tArticles.ImageId = tImages._id "
                    + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s'"
        ),


        MACHINE_SCOPES_FOR_MACHINE_NAV(10520, "articleStagesForMachineNav",
                "tArticleStages "
                    + "JOIN tUserRoles ON tArticleStages.RoleId = tUserRoles.RoleId "
                    + "JOIN tArticles ON tArticleStages.ArticleId = tArticles._id "
                    + "JOIN tArticles AS aProductionOrders ON tArticles.RootArticleId = aProductionOrders._id "
                    + "JOIN vArticleStageStates ON tArticleStages._id = vArticleStageStates.ArticleStageId "
                    + "LEFT JOIN vArticleStageTargetsWrap ON tArticleStages._id = vArticleStageTargetsWrap.ArticleStageId "
                    + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id "
                    + "LEFT JOIN vArticleStageGroupIsStartable ON tArticleStageGroups._id = vArticleStageGroupIsStartable.ArticleStageGroupId"
        ),

        REJECTED_CAUSALS_FOR_STAGE_EXIST(10540, "rejectedCausalsForStageExists",
                    "tRejectedCausals "
                        + "LEFT JOIN tRejectedCausalsForStages ON tRejectedCausals._id = tRejectedCausalsForStages.RejectedCausalId"),
        REJECTED_CAUSALS_FOR_STAGE_PREVIEW(10545, "rejectedCausalsForStagePreview",
                "tRejectedCausals "
                        + "LEFT JOIN tRejectedCausalsForStages ON tRejectedCausals._id = tRejectedCausalsForStages.RejectedCausalId"),

        REJECTED_CAUSALS_FOR_CHILDREN_EXIST(10550, "rejectedCausalsForChildrenExist",
                "tRejectedCausals "
                        + "LEFT JOIN tRejectedCausalsForArticleTypes ON tRejectedCausals._id = tRejectedCausalsForArticleTypes.RejectedCausalId "
                        + "LEFT JOIN tArticles ON tRejectedCausalsForArticleTypes.ArticleTypeId = tArticles.ArticleTypeId "
                        + "LEFT JOIN tBom ON tArticles._id = tBom.ChildArticleId"),

        GROUP_COMMON_MODEL_ARTICLES_EXIST(10570, "groupCommonModelArticleExist",
                    "vGroupCommonModelComponents"
        ),

        COMPONENTS_FOR_GROUP(10590, "componentsForGroup",
                    "vGroupCommonModelComponents "
                        + "JOIN tArticles ON vGroupCommonModelComponents.ComponentId = tArticles._id "
                        + "JOIN tArticles AS aArticleModels ON vGroupCommonModelComponents.ComponentModelId = aArticleModels._id "
                        + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                        + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tArticleDescriptions AS aArticleModelDescriptions ON aArticleModels._id = aArticleModelDescriptions._id AND aArticleModelDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tImages  ON tArticles.ImageId = tImages._id"),

        COMPONENTS(10600, "components",
                "tBom "
                    + "JOIN tArticles ON tBom.ChildArticleId = tArticles._id "
                    + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                    + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                    + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tArticleDescriptions AS aArticleModelDescriptions ON aArticleModels._id = aArticleModelDescriptions._id AND aArticleModelDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tImages  ON tArticles.ImageId = tImages._id"),

        ACTIVITIES_FOR_MACHINE_DETAIL(10630, "activitiesForMachineDetail",
                "tActualActivities "
                        + "JOIN tArticleStages ON tActualActivities.ArticleStageId = tArticleStages._id"
        ),

        FIRST_ARTICLE_STAGE_FOR_MACHINE_DETAIL_BY_MACHINE_PRIORITY(10650, "firstArticleStageForMachineDetailByMachinePriority",
        "vMachinesWrap "
                + "JOIN tMachineTypesForMachineScopes ON vMachinesWrap.MachineTypeId = tMachineTypesForMachineScopes.MachineTypeId "
                + "JOIN tArticleStages ON tMachineTypesForMachineScopes.MachineScopeId = tArticleStages.MachineScopeId "
                + "AND (vMachinesWrap.ExpertiseAreaId IS NULL OR tArticleStages.ExpertiseAreaId IS NULL OR vMachinesWrap.ExpertiseAreaId = tArticleStages.ExpertiseAreaId) "
                + "LEFT JOIN tArticles ON tArticleStages.ArticleId = tArticles._id "
                + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id "
                + "LEFT JOIN tArticleStageMachinePriorities ON tArticleStageMachinePriorities.MachineId = vMachinesWrap._id AND tArticleStageMachinePriorities.ArticleStageId = tArticleStages._id "
                + "LEFT JOIN vArticleStageTargetsWrap ON tArticleStages._id = vArticleStageTargetsWrap.ArticleStageId") ,

        FIRST_ARTICLE_STAGE_FOR_MACHINE_DETAIL_BY_PROD_ORD_PRIORITY(10651, "firstArticleStageForMachineDetailByProdOrdPriority",
                "vMachinesWrap "
                        + "JOIN tMachineTypesForMachineScopes ON vMachinesWrap.MachineTypeId = tMachineTypesForMachineScopes.MachineTypeId "
                        + "JOIN tArticleStages ON tMachineTypesForMachineScopes.MachineScopeId = tArticleStages.MachineScopeId "
                        + "AND (vMachinesWrap.ExpertiseAreaId IS NULL OR tArticleStages.ExpertiseAreaId IS NULL OR vMachinesWrap.ExpertiseAreaId = tArticleStages.ExpertiseAreaId) "
                        + "LEFT JOIN tArticles ON tArticleStages.ArticleId = tArticles._id "
                        + "LEFT JOIN tArticles AS aProductionOrders ON tArticles.RootArticleId = aProductionOrders._id "
                        + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id "
                        + "LEFT JOIN vArticleStageGroupProductionOrderPriorities ON tArticleStageGroups._id = vArticleStageGroupProductionOrderPriorities.ArticleStageGroupId "
                        + "LEFT JOIN vArticleStageTargetsWrap ON tArticleStages._id = vArticleStageTargetsWrap.ArticleStageId") ,

        PRINT_LABELS_ARTICLE_DATA(10660, "printLabelsArticleData",
                "tArticles "
                    + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                    + "JOIN tArticles AS aProductionOrders ON tArticles.RootArticleId = aProductionOrders._id "
                    + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                    + "LEFT JOIN tArticles AS aProductionOrderModels ON aProductionOrders.ModelArticleId = aProductionOrderModels._id "
                    + "LEFT JOIN vArticleProducedQuantities ON tArticles._id = vArticleProducedQuantities.ArticleId "
                    + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tArticleDescriptions AS aProductionOrderDescriptions ON aProductionOrders._id = aProductionOrderDescriptions._id AND aProductionOrderDescriptions.Locale = '%1$s'"),

        PRINT_LABELS_ARTICLE_STAGE_DATA(10665, "printLabelsArticleStageData",
                "tArticleStages "
                    + "JOIN tArticles ON tArticleStages.ArticleId = tArticles._id "
                    + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                    + "JOIN tArticles AS aProductionOrders ON tArticles.RootArticleId = aProductionOrders._id "
                    + "LEFT JOIN tArticleStageDescriptions ON tArticleStages._id = tArticleStageDescriptions.ArticleStageId AND tArticleStageDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                    + "LEFT JOIN tArticles AS aProductionOrderModels ON aProductionOrders.ModelArticleId = aProductionOrderModels._id "
                    + "LEFT JOIN vArticleStageTotalProducedQuantities ON tArticleStages._id = vArticleStageTotalProducedQuantities.ArticleStageId"
        ),

        ARTICLE_STAGE_NOT_CLOSED_EXISTS(10670, "articleStageNotClosedExists",
                "tArticleStages "
                    + "LEFT JOIN tArticleStageRequestedEvents ON tArticleStages._id = tArticleStageRequestedEvents.ArticleStageId"
        ),

        /**
         * IMAGES_PURGE is ordinal 233, and STORES_DENORMALIZATION, next, is 234.
         */
        IMAGES_PURGE(10680, "imagesPurge", ""),

        /**
         * Ordinal 234. Only update handles it, rebuilding store paths.
         */
        STORES_DENORMALIZATION(10690, "storesDenormalization", ""),

        STORE_SELECT(10700, "storeSelect",
                "tStores "
                    + "LEFT JOIN tStoreDescriptions ON tStores._id = tStoreDescriptions._id AND tStoreDescriptions.Locale = '%1$s'"
        ),

        STORE_SELECT_WITH_STOCK(10701, "storeSelectWithStock",
                "tStores "
                        + "LEFT JOIN tStoreDescriptions ON tStores._id = tStoreDescriptions._id AND tStoreDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN vStoreStocks ON tStores._id = vStoreStocks.StoreId"
        ),

        STORE_WITH_STOCK(10702, "storeWithStock",
                "tStores "
                    + "LEFT JOIN vStoreStocks ON tStores._id = vStoreStocks.StoreId"
        ),

        STOCK_EXISTS(10705, "stockExists",
                "vStoreStocks"
        ),



        ARTICLE_AUTOCOMPLETE(10710, "articleAutocomplete",
                "tArticles "
                    + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                    + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s'"
        ),

        PRODUCTION_ARTICLE_AUTOCOMPLETE(10720, "productionArticleAutocomplete",
                "tArticles AS aProductionArticles "
                        + "JOIN tArticles ON aProductionArticles.ModelArticleId = tArticles._id "
                        + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                        + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s'"
        ),

        LOT_JOIN_ARTICLE(10725, "lotJoinArticle",
                "tLots "
                + "JOIN tArticles ON tLots.ArticleId = tArticles._id"
        ),

        LOT_AUTOCOMPLETE(10726, "lotAutocomplete",
                    "tLots "
                        + "JOIN tArticles ON tLots.ArticleId = tArticles._id "
                        + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                        + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s'"
        ),

        STORE_MOVEMENT_HISTORY(10730, "storeMovementsHistoryPath",
                "tStoreMovements "
                        + "JOIN tArticles ON tStoreMovements.ArticleId = tArticles._id "
                        + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                        + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tStores AS aSourceStorse ON tStoreMovements.SourceStoreId = aSourceStorse._id "
                        + "LEFT JOIN tStoreDescriptions AS aSourceStoreDescriptions ON aSourceStorse._id = aSourceStoreDescriptions._id AND aSourceStoreDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tStores AS aDestinationStores ON tStoreMovements.DestinationStoreId = aDestinationStores._id "
                        + "LEFT JOIN tStoreDescriptions AS aDestinationStoreDescriptions ON aDestinationStores._id = aDestinationStoreDescriptions._id AND aDestinationStoreDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN vUsersWrap ON tStoreMovements.UserId = vUsersWrap._id "
                        + "LEFT JOIN tLots ON tStoreMovements.LotId = tLots._id"
        ),

        ARTICLE_STAGE_REQUIRED_QUANTITY_EXISTS(10750, "articleStageRequiredQuantityExists",
                    "tArticleStageRequiredQuantities"
        ),

        COMPONENTS_FOR_PICKING_LIST_FILTERED_BY_ARTICLE_STAGE_EXIST(10780, "componentsForPickingListFilteredByArticleStageExists",
                "tArticleStageRequiredQuantities "
                    + "JOIN tArticles ON tArticleStageRequiredQuantities.ArticleId = tArticles._id "
                    + "JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id"
        ),

        COMPONENTS_FOR_PICKING_LIST_NOT_FILTERED_EXIST(10790, "componentsForPickingListNotFilteredExists",
                    "tBom "
                        + "JOIN tArticles ON tBom.ChildArticleId = tArticles._id "
                        + "JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id"
        ),

        COMPONENTS_FOR_PICKING_LIST_FILTERED_BY_ARTICLE_STAGE(10800, "componentsForPickingListFilteredByArticleStage",
                "tArticleStageRequiredQuantities "
                + "JOIN tArticles ON tArticleStageRequiredQuantities.ArticleId = tArticles._id "
                + "JOIN tArticleStages ON tArticleStageRequiredQuantities.ArticleStageId = tArticleStages._id "
                + "JOIN tBom ON tArticleStages.ArticleId = tBom.ParentArticleId AND tArticles._id = tBom.ChildArticleId "
                + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tArticleDescriptions AS aArticleModelDescriptions ON aArticleModels._id = aArticleModelDescriptions._id AND aArticleModelDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tImages  ON tArticles.ImageId = tImages._id "
        + "LEFT JOIN vPickedComponentByArticleStageTotalQuantities ON tArticleStageRequiredQuantities.ArticleStageId = vPickedComponentByArticleStageTotalQuantities.ConsumingArticleStageId AND tArticleStageRequiredQuantities.ArticleId = vPickedComponentByArticleStageTotalQuantities.ComponentId"
        ),

        COMPONENTS_FOR_PICKING_LIST_NOT_FILTERED(10810, "componentsForPickingListNotFiltered",
                    "tBom "
                        + "JOIN tArticles ON tBom.ChildArticleId = tArticles._id "
                        + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                        + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                        + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tArticleDescriptions AS aArticleModelDescriptions ON aArticleModels._id = aArticleModelDescriptions._id AND aArticleModelDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tImages  ON tArticles.ImageId = tImages._id "
            + "LEFT JOIN vPickedComponentByParentTotalQuantities ON tBom.ParentArticleId = vPickedComponentByParentTotalQuantities.ParentArticleId AND tBom.ChildArticleId = vPickedComponentByParentTotalQuantities.ComponentId"
        ),

        STORE_STOCKS_FOR_COMPONENTS_FILTERED_BY_ARTICLE_STAGE(10820, "storeStocksForComponentsFilteredByArticleStage",
                    "tArticleStageRequiredQuantities "
                        + "JOIN tArticles ON tArticleStageRequiredQuantities.ArticleId = tArticles._id "
                        + "JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                        + "JOIN vStoreStocks ON tArticles . ModelArticleId = vStoreStocks.ArticleId "
                        + "JOIN tStores ON vStoreStocks.StoreId = tStores._id "
                    + "LEFT JOIN tLots ON vStoreStocks.LotId = tLots._id"),

        STORE_STOCKS_FOR_COMPONENTS_NOT_FILTERED(10830, "storeStocksForComponentsNotFiltered",
                    "tBom "
                            + "JOIN tArticles ON tBom.ChildArticleId = tArticles._id "
                            + "JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                            + "JOIN vStoreStocks ON tArticles . ModelArticleId = vStoreStocks.ArticleId "
                            + "JOIN tStores ON vStoreStocks.StoreId = tStores._id "
                            + "LEFT JOIN tLots ON vStoreStocks.LotId = tLots._id"),

        PICKED_LOTS_FOR_COMPONENTS_FILTERED_BY_ARTICLE_STAGE(10840, "pickedLotsForComponentsFilteredByArticleStage",
                    "tArticleStageRequiredQuantities "
                        + "JOIN tArticles ON tArticleStageRequiredQuantities.ArticleId = tArticles._id "
                        + "JOIN tLots ON tArticles.ModelArticleId = tLots.ArticleId "
                        + "JOIN tStoreMovements ON tLots . _id = tStoreMovements.LotId AND tStoreMovements.PickingListSyncKey IS NOT NULL"),

        PICKED_LOTS_FOR_COMPONENTS_NOT_FILTERED(10850, "pickedLotsForComponentsNotFiltered",
                    "tBom "
                        + "JOIN tArticles ON tBom.ChildArticleId = tArticles._id "
                        + "JOIN tLots ON tArticles.ModelArticleId = tLots.ArticleId "
                        + "JOIN tStoreMovements ON tLots . _id = tStoreMovements.LotId AND tStoreMovements.PickingListSyncKey IS NOT NULL"
        ),

        /**
         * Ordinal 253, handled in delete by the age and reference checks on tLots.
         */
        LOTS_PURGE(10870, "lotsPurge", ""),

        PICKED_BY_PARENT_LOT_STORE_TOTAL_QUANTITIES_EXISTS(10880, "pickedByParentLotStoreTotalQuantitiesExists",
                    "vPickedByParentLotStoreTotalQuantities"),

        PICKED_BY_ARTICLE_STAGE_LOT_STORE_TOTAL_QUANTITIES_EXISTS(10890, "pickedByArticleStageLotStoreTotalQuantitiesExists",
                    "vPickedByArticleStageLotStoreTotalQuantities"),

        PICKING_RETURNABLE_NOT_FILTERED(10900, "pickingReturnableNotFiltered",
                "vPickedByParentLotStoreTotalQuantities "
                    + "JOIN tArticles ON vPickedByParentLotStoreTotalQuantities.ComponentId = tArticles._id "
                    + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                    + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                    + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tArticleDescriptions AS aArticleModelDescriptions ON aArticleModels._id = aArticleModelDescriptions._id AND aArticleModelDescriptions.Locale = '%1$s' "
                    + "LEFT JOIN tImages  ON tArticles.ImageId = tImages._id "
                    + "JOIN tStores ON vPickedByParentLotStoreTotalQuantities.StoreId = tStores._id "
                    + "LEFT JOIN tLots ON vPickedByParentLotStoreTotalQuantities.LotId = tLots._id"),

        PICKING_RETURNABLE_FILTERED_BY_ARTICLE_STAGE(10910, "pickingReturnableFilteredByArticleStage",
                    "vPickedByArticleStageLotStoreTotalQuantities "
                        + "JOIN tArticles ON vPickedByArticleStageLotStoreTotalQuantities.ComponentId = tArticles._id "
                        + "JOIN tUnits ON tArticles.UnitId = tUnits._id "
                        + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tArticles AS aArticleModels ON tArticles.ModelArticleId = aArticleModels._id "
                        + "LEFT JOIN tArticleDescriptions ON tArticles._id = tArticleDescriptions._id AND tArticleDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tArticleDescriptions AS aArticleModelDescriptions ON aArticleModels._id = aArticleModelDescriptions._id AND aArticleModelDescriptions.Locale = '%1$s' "
                        + "LEFT JOIN tImages  ON tArticles.ImageId = tImages._id "
                        + "JOIN tStores ON vPickedByArticleStageLotStoreTotalQuantities.StoreId = tStores._id "
                        + "LEFT JOIN tLots ON vPickedByArticleStageLotStoreTotalQuantities.LotId = tLots._id"),

        STORE_MOVEMENTS_LEFT_JOIN_PICKING_LISTS(10920, "storeMovementsLeftJoinPickingLists",
                    "tStoreMovements "
                        + "LEFT JOIN tPickingLists ON tStoreMovements.PickingListSyncKey = tPickingLists.SyncKey"),

        /**
         * Ordinal 259, handled in delete.
         */
        STORE_MOVEMENTS_OLD_PURGE(10930, "storeMovementsOldPurge", ""),

        ARTICLE_STAGE_DATA_FOR_HISTORY(10940, "articleStageDataForHistory",
                "tArticleStages "
                + "LEFT JOIN tArticles ON tArticleStages.ArticleId = tArticles._id "
                + "LEFT JOIN tUnits ON tArticles.UnitId = tUnits._id "
                + "LEFT JOIN tUnitDescriptions ON tUnits._id = tUnitDescriptions._id AND tUnitDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tArticleStageDescriptions ON tArticleStages._id = tArticleStageDescriptions.ArticleStageId AND tArticleStageDescriptions.Locale = '%1$s' "
                + "LEFT JOIN tArticleStageGroups ON tArticleStages._id = tArticleStageGroups._id"),

        NOTIFICATIONS_FOR_USERS(10960, "notificationsForUsers",
                    "tNotificationTargetUsers "
                            + "JOIN tNotifications ON tNotificationTargetUsers.NotificationId = tNotifications._id"),

        /**
         * Ordinal 262. update marks one notification link per user through it.
         */
        SET_LAST_NOTIFICATION_PER_USER_ON_FIRST_SYNC(10970, "setLastNotificationPerUserOnFirstSync", ""),

        /**
         * Ordinals 263 to 270 start here. insert handles them by ordinal, and for 264 and 265 so
         * do update and bulkInsert. Their target text repeats their path.
         */
        ATTENDANCES_MERGE(20000, "attendancesMerge", "attendancesMerge"),
        USER_IMAGE_UPSERT(20010, "userImageUpsert", "userImageUpsert"),
        ARTICLE_IMAGE_UPSERT(20020, "articleImageUpsert", "articleImageUpsert"),
        DOCUMENT_UPSERT(20030, "documentUpsert", "documentUpsert"),
        ACTUAL_ACTIVITY_UPSERT_WITH_CHECK(20040, "actualActivityUpsertWithCheck", "actualActivityUpsertWithCheck"),
        ATTRIBUTE_VALUE_UPSERT(20050, "attributeValueUpsert", "attributeValueUpsert"),
        ATTRIBUTE_VALUE_SK_UPSERT(20051, "attributeValueSkUpsert", "attributeValueSkUpsert"),
        NOTIFICATION_TARGET_USERS_UPSERT(20100, "notificationTargetUsersUpsert", "notificationTargetUsersUpsert"),

        /**
         * Ordinals 271 to 275 are purge targets handled in delete. Their target text equals the
         * path and is not read there.
         */
        MAINTENANCES_OLD_PURGE(20110, "maintenancesPurge", "maintenancesPurge"),
        USER_QUIZ_OLD_PURGE(20120, "userQuizOldPurge", "userQuizOldPurge"),
        QUIZ_QUESTION_DISABLED_PURGE(20130, "quizQuestionDisabledPurge", "quizQuestionDisabledPurge"),
        TICKET_COMPLETED_PURGE(20140, "ticketCompletedPurge", "ticketCompletedPurge"),
        ACTUAL_ACTIVITY_TEAMS_PURGE(20150, "actualActivityTeamsPurge", "actualActivityTeamsPurge"),
        ;

        /**
         * Result code that uriMatcher returns for path, and the key under which targetsByCode
         * stores this constant.
         */
        int code;
        /**
         * Single path segment after the authority, which the matcher treats as an exact match.
         */
        String path;
        /**
         * Table, view or FROM-clause text. It may hold '%1$s' locale placeholders that query fills
         * from the locale parameter.
         */
        String target;

        /**
         * Builds the content URI for this target from the content scheme, the provider authority
         * and path.
         */
        public Uri getUri() {
            return Uri.parse("content://it.mimedex.iriday.mes.contentprovider/" + path);
        }

        UriTarget(int code, String path, String target) {
            this.code = code;
            this.path = path;
            this.target = target;
        }
    }
}
