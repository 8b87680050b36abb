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

import unnamed.IridayDatabaseHelper;
import unnamed.KeyDispatcher;
import unnamed.LogTags;
import unnamed.StringBuilderUtils;

public class IridayProvider extends ContentProvider {
	static {
		LogTags.create("IridayProvider");
	}

	public static final SparseArray<UriTarget> targetsByCode;
	public static final UriMatcher uriMatcher;
	public IridayDatabaseHelper dbHelper;

	static {
		// The matcher and the code-to-target map are built once from UriTarget. Each target's code
		// must be unique, or a later entry overwrites an earlier one in the map.
		targetsByCode = new SparseArray<>();
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		for (UriTarget target : UriTarget.values()) {
			uriMatcher.addURI("it.mimedex.iriday.mes.contentprovider", target.path, target.code);
		}

		for (UriTarget target : UriTarget.values()) {
			targetsByCode.put(target.code, target);
		}
	}

	public enum WriteOperationResult {
		NONE,
		UPDATE,
		INSERT,
	}

	public enum CallCommand {
		FLUSH_DB,
		CLOSE_DB,
		RESET_DB,
		CLEAN_DB_EXCEPT_ERRORS,
		PING,
		ANALYZE_DB,
		OPTIMIZE_DB,
	}

	public static long insertArticleImage(SQLiteDatabase db, ContentValues values) {
		// "_articleId" is not written to tImages, so it is removed from the caller's values before
		// the insert. A missing key unboxes null and throws NullPointerException.
		long articleId = values.getAsLong("_articleId");
		values.remove("_articleId");

		long imageId;
		try {
			imageId = db.insertOrThrow("tImages", null, values);
		} catch (SQLException exception) {
			throw new SQLException(exception.getMessage() + " - article image insert - insertOrThrow - " + DbUtils.buildInsertSql("tImages", values));
		}

		ContentValues articleValues = new ContentValues();
		articleValues.put("ImageId", imageId);
		String where = "_id = " + articleId;
		try {
			db.update("tArticles", articleValues, where, null);
		} catch (SQLException exception) {
			throw new SQLException(exception.getMessage() + " - article image insert - " + DbUtils.buildUpdateSql("tArticles", articleValues, where, null));
		}

		return imageId;
	}

	public static long insertUserImage(SQLiteDatabase db, ContentValues values) {
		// Same contract as insertArticleImage, except that the key is "_userId" and the link goes
		// to tUsers.PhotoId.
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
			db.update("tUsers", userValues, where, null);
		} catch (SQLException exception) {
			throw new SQLException(exception.getMessage() + " - user image insert - " + DbUtils.buildUpdateSql("tUsers", userValues, where, null));
		}

		return imageId;
	}

	public static int upsertRows(SQLiteDatabase db, String table, ContentValues values, String whereClause, String[] whereArgs, boolean insertIfNotUpdated) {
		int rowCount = 0;
		boolean insertionAttempted = false;

		try {
			rowCount = db.update(table, values, whereClause, whereArgs);
			// An insert is tried only when nothing matched and the caller asked for it. In that
			// case the result is reported as 1 row.
			if (insertIfNotUpdated && (rowCount == 0)) {
				insertionAttempted = true;
				db.insertOrThrow(table, null, values);
				rowCount = 1;
			}

			return rowCount;
		} catch (SQLException exception) {
			// Which statement failed decides which SQL is attached to the error message.
			if (insertionAttempted) {
				throw new SQLException(exception.getMessage() + " - upsert - " + DbUtils.buildInsertSql(table, values));
			} else {
				throw new SQLException(exception.getMessage() + (insertIfNotUpdated ? " - upsert" : "") + " - " + DbUtils.buildUpdateSql(table, values, whereClause, whereArgs));
			}
		}
	}

	public static long insertOrReplace(SQLiteDatabase db, String table, ContentValues values, boolean replace) {
		if (replace) {
			try {
				return db.replaceOrThrow(table, null, values);
			} catch (SQLException exception) {
				throw new SQLException(exception.getMessage() + " - replaceOrThrow - " + DbUtils.buildInsertSql(table, values));
			}
		} else {
			try {
				return db.insertOrThrow(table, null, values);
			} catch (SQLException exception) {
				throw new SQLException(exception.getMessage() + " - insertOrThrow - " + DbUtils.buildInsertSql(table, values));
			}
		}
	}

	public static long upsertAttributeValue(SQLiteDatabase db, ContentValues values, boolean synchronizedInsertion) {
		String table;
		String where;
		long attributeId = values.getAsLong("AttributeId");
		long timestamp = values.getAsLong("Timestamp");

		// Synchronized rows are keyed by sync key in the Sk table. Local rows are keyed by row id.
		if (synchronizedInsertion) {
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
			table = "tAttributeValues";
			long referenceRowId = values.getAsLong("ReferenceTableRowId");
			where = StringBuilderUtils.build(attributeId, "AttributeId = ", " AND ReferenceTableRowId = ")
					.append(referenceRowId)
					.toString();
		}

		Cursor cursor = null;
		Long cursorTimestamp = null;
		try {
			// Only the timestamp of one matching row is needed to choose between update and
			// insert.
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
			// Only a strictly newer timestamp replaces the stored row. An equal or older one
			// leaves it untouched, and the method then returns -1.
			if (timestamp > cursorTimestamp) {
				return upsertRows(db, table, values, where, null, false);
			}
		} else {
			return insertOrReplace(db, table, values, false);
		}

		return -1;
	}

	@Override
	public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentProviderResult[] results;

		db.beginTransaction();
		try {
			int count = operations.size();
			results = new ContentProviderResult[count];
			for (int i = 0; i < count; ++i) {
				try {
					// Earlier results are passed in so operations can refer back to them. Any
					// failure aborts the loop before setTransactionSuccessful, so the whole batch
					// is rolled back.
					results[i] = operations.get(i).apply(this, results, i);
				} catch (Exception exception) {
					throw new OperationApplicationException(exception.getMessage(), exception);
				}
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return results;
	}

	@Override
	public final int bulkInsert(Uri uri, ContentValues[] valuesArray) {
		boolean replace;
		String replaceParam;
		SQLiteDatabase db;
		UriTarget uriTarget;

		if (uriMatcher.match(uri) != UriMatcher.NO_MATCH) {
			replaceParam = uri.getQueryParameter("replace");
			// Any value other than "true", in any letter case, means a plain insert. Then a
			// duplicate key throws and rolls back the whole bulk insert.
			replace = (replaceParam != null) && (replaceParam.toLowerCase().equals("true"));

			db = dbHelper.getWritableDatabase();

			// The URI was already matched above, so the lookup always finds a target.
			uriTarget = targetsByCode.get(uriMatcher.match(uri));

			db.beginTransaction();
			try {
				// The targets at these positions take images linked to a user or to an article.
				switch (uriTarget.ordinal()) {
				case 264:
					for (ContentValues values : valuesArray) {
						insertUserImage(db, values);
					}
					break;

				case 265:
					for (ContentValues values : valuesArray) {
						insertArticleImage(db, values);
					}
					break;

				default:
					for (ContentValues values : valuesArray) {
						insertOrReplace(db, uriTarget.target, values, replace);
					}
					break;
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			// The count is the input length, because every row either succeeded or the transaction
			// was rolled back by the exception. An empty array returns 0 with nothing written.
			return valuesArray.length;
		}

		KeyDispatcher.reportUnknownUri(uri, "Uri sconosciuto: ");
		return 0;
	}

	@Override
	public final Bundle call(String method, String arg, Bundle extras) {
		Bundle result = null;
		// A method name that is not a CallCommand makes valueOf throw IllegalArgumentException. A
		// null name makes it throw NullPointerException.
		CallCommand command = CallCommand.valueOf(method);

		switch (command) {
		case FLUSH_DB:
			Cursor cursor = null;
			Map<String, String> outputFields = null;
			try {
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

			// A non-null Bundle tells the caller the checkpoint query returned a cursor.
			if (outputFields != null) {
				result = new Bundle();
			}

			break;

		case CLOSE_DB:
			dbHelper.close();
			
			break;

		case RESET_DB:
			IridayDatabaseHelper.recreateSchema(dbHelper.getWritableDatabase());

			break;

		case CLEAN_DB_EXCEPT_ERRORS: {
			String[] skipTables = new String[] { "tErrors" };
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			List<String> commands = new ArrayList<>();
			String queryCommandTable = "sqlite_master";
			String[] queryCommandColumns = new String[] { "name" };
			// Only user tables are listed: Android metadata, internal sqlite_ tables, names
			// starting with "local" and tErrors are kept.
			String queryCommandSelection = "type = 'table' AND name NOT LIKE 'android%' AND name NOT LIKE 'local%' AND name NOT LIKE 'sqlite_%' AND name NOT IN ".concat(DbUtils.formatStringArray(skipTables));
			Cursor queryCommandCursor = null;
			try {
				queryCommandCursor = db.query(queryCommandTable, queryCommandColumns, queryCommandSelection, null, null, null, null);
				if (queryCommandCursor != null) {
					while (queryCommandCursor.moveToNext()) {
						commands.add(new StringBuilder().append("DELETE FROM ").append(queryCommandCursor.getString(queryCommandCursor.getColumnIndex("name"))).append(";").toString());
					}
				}
			} finally {
				if (queryCommandCursor != null) {
					queryCommandCursor.close();
				}
			}

			try {
				IridayDatabaseHelper.setForeignKeysEnabled(db, false);

				db.beginTransaction();
				for (String sql : commands) {
					db.execSQL(sql);
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				// This runs after endTransaction, so foreign keys are turned back on whether or
				// not the deletes succeeded.
				IridayDatabaseHelper.setForeignKeysEnabled(db, true);
			}

		} break;

		case PING: {
			dbHelper.getWritableDatabase();

		} break;

		case ANALYZE_DB: {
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
}
