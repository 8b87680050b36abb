/*
 * Static helpers that build SQL text and run small queries through a ContentResolver against
 * IridayProvider URIs. The text builders quote and escape literals so other helpers can embed them
 * in selections; getDeletedSyncKeys, for example, quotes its table name with quoteSql. Each query
 * helper opens a cursor, reads the first row or iterates all rows, and closes the cursor in a
 * finally block, so the cursor is released even when reading throws. Decimal amounts are stored as
 * longs scaled by 10^4 and converted in both directions here. analyzeDbIfStale keeps its last-run
 * time in the "db" shared preferences.
 */
package it.mimedex.iriday;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import it.mimedex.iriday.serverquery.Models$DeletedSyncKey;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.TimeSync;
import unnamed.DebugLog;
import unnamed.StringUtils;
import unnamed.ViewInflater;

public abstract class DbUtils
{
	static { DebugLog.makeLogTag("DbStatics"); }


	public static final int DEFAULT_FLAGS = 0;
	
	
	/**
	 * Names and values come from one loop, so they stay in the same keySet order. Values appear as
	 * their string form with no quoting: {Id=5} on table T gives "INSERT INTO T (Id) VALUES (5)".
	 */
	public static String buildInsertSql(String tableName, ContentValues values)
	{
		StringBuilder builderNames = new StringBuilder(), builderValues = new StringBuilder();
		String sep = "";
		for (String name: values.keySet())
		{
			builderNames.append(sep).append(name);
			builderValues.append(sep).append(values.get(name));
			sep = ", ";
		}
		
		return "INSERT INTO " + tableName + " (" + builderNames + ") VALUES (" + builderValues + ")";
	}
	
	
	/**
	 * Builds an SQL IN list: [3, 5] gives "(3,5)". A null or empty iterable gives "()".
	 */
	public static String formatIntList(Iterable<Integer> ids)
	{
		if (ids == null)
		{ return "()"; }
		
		StringBuilder builder = new StringBuilder("(");
		String sep = "";
		for (int id: ids)
		{
			builder.append(sep).append(id);
			sep = ",";
		}
			
		return builder.append(")").toString();
	}
	
	
	/**
	 * Each element goes through quoteSql, so ["a", null] gives "('a','')". A null collection gives
	 * "()".
	 */
	public static String formatStringList(Iterable<String> coll)
	{
		if (coll == null)
		{ return "()"; }
		
		StringBuilder builder = new StringBuilder("(");
		String sep = "";
		for (String value: coll)
		{
			builder.append(sep).append(quoteSql(value));
			sep = ",";
		}
		
		return builder.append(")").toString();
	}
	
	
	/**
	 * Same output as formatStringList, but the array is iterated directly, so it must not be null.
	 */
	public static String formatStringArray(String[] array)
	{
		StringBuilder builder = new StringBuilder("(");
		String sep = "";
		for (String value: array)
		{
			builder.append(sep).append(quoteSql(value));
			sep = ",";
		}
		
		return builder.append(")").toString();
	}
	
	
	/**
	 * whereArgs are not bound to '?' placeholders. They are appended in parentheses after
	 * whereClause, so whereClause "Id IN" with args {"1","2"} ends in "WHERE Id IN (1, 2)".
	 */
	public static String buildUpdateSql(String tableName, ContentValues values, String whereClause, String[] whereArgs)
	{
		StringBuilder builderValues = new StringBuilder(), builderWhereArgs = new StringBuilder();
		String sep = "";
		for (String name: values.keySet())
		{
			builderValues.append(sep).append(name).append(" = ").append(values.get(name));
			sep = ", ";
		}
		
		sep = "";
		// When whereArgs is null or empty, nothing follows whereClause.
		if (whereArgs != null && whereArgs.length > 0)
		{
			builderWhereArgs.append(" (");
			for (String arg: whereArgs)
			{
				builderWhereArgs.append(sep).append(arg);
				sep = ", ";
			}
			builderWhereArgs.append(")");
		}
		
		return "UPDATE " + tableName + " SET " + builderValues + " WHERE " + whereClause + builderWhereArgs;
	}
	
	
	/**
	 * Executes a provider "action" command, passing nothing as argument.
	 */
	public static Bundle callProviderAction(ContentResolver contentResolver, IridayProvider.DbCommand command)
	{
		return contentResolver.call(IridayProvider.UriTarget.CALL.getUri(), command.name(), null, null);
	}
	
	
	/**
	 * Returns true only when the first row's first column is the integer 1. A null cursor, no
	 * rows, or any other value gives false.
	 */
	public static boolean queryBooleanFlag(ContentResolver contentResolver, Uri uri, String selection)
	{
		Cursor cursor = null;
		try
		{
			cursor = contentResolver.query(uri, null, selection, null, null);
			if (cursor != null && cursor.moveToNext() && cursor.getInt(0) == 1)
			{ return true; }
			else
			{ return false; }
		}
		finally
		{
			if (cursor != null)
			{ cursor.close(); }
		}
	}
	
	
	public static BigDecimal toDecimal(long value)
	{
		// Reverses the 10^4 scaling used for storage: 12345 becomes 1.2345.
		return new BigDecimal(value).movePointLeft(4);
	}
	
	
	public static ArrayList<Models$DeletedSyncKey> getDeletedSyncKeys(ContentResolver contentResolver, String tableName, long startDbVersion, long endDbVersion)
	{
		ArrayList<Models$DeletedSyncKey> retValue = new ArrayList<Models$DeletedSyncKey>();

		// BETWEEN includes both ends, so rows at startDbVersion and at endDbVersion are both
		// returned.
		String selection = "TableName = " + quoteSql(tableName) + " AND DbVersion BETWEEN " + startDbVersion + " AND " + endDbVersion;
		String[] projection = new String[] { "SyncKey", "TimeStamp", "UserId" };
		
		Cursor cursor = null;
		try
		{
			cursor = contentResolver.query(IridayProvider.UriTarget.DELETED.getUri(), projection, selection, null, null);
			if (cursor != null)
				while (cursor.moveToNext())
				{
					Models$DeletedSyncKey item = new Models$DeletedSyncKey();
					retValue.add(item);
					item.syncKey = cursor.getString(cursor.getColumnIndex("SyncKey"));
					item.timestamp = cursor.getLong(cursor.getColumnIndex("TimeStamp"));
					item.userId = cursor.getInt(cursor.getColumnIndex("UserId"));
				}
		}
		finally
		{
			if (cursor != null)
			{ cursor.close(); }
		}
		
		return retValue;
	}
	
	
	/**
	 * A null text becomes the empty literal ''. Inner quotes are doubled, so it's becomes 'it''s'.
	 */
	public static String quoteSql(CharSequence text)
	{
		if (text == null)
		{ return "''"; }
		
		return "'" + text.toString().replace("'", "''") + "'";
	}
	
	
	/**
	 * Build a valid 'LIKE' sql pattern to search for the given text, wrapping it in '%' and escaping '%', '_' and '~'.
	 */
	public static String buildLikePattern(CharSequence text, boolean ignoreSpaces)
	{
		// A null text, or blank text when ignoreSpaces is set, gives the match-all pattern '%'.
		if (text == null || ignoreSpaces && text.toString().trim().equals(""))
		{ return "'%'"; }
		
		StringBuilder builder = new StringBuilder("'%");
		for (int i = 0, len = text.length(); i < len; i++)
		{
			char ch = text.charAt(i);

			// Escape with single quotes
			if (ch == '\'')
			{ builder.append('\''); }
			
			// Escape with tilde
			if (ch == '%' || ch == '_' || ch == '~')
			{ builder.append('~'); }
			
			// Treat space as %
			if (ignoreSpaces && ch == ' ')
			{ ch = '%'; };
			
			// Add char
			builder.append(ch);
		}
		// ESCAPE '~' makes the tildes added above escape the next char. For example, "5%_a b" with
		// ignoreSpaces gives '%5~%~_a%b%' ESCAPE '~'.
		builder.append("%' ESCAPE '~'");
		
		return builder.toString();
	}
	
	
	/**
	 * Writes the same columns that getDeletedSyncKeys selects and reads back (TableName,
	 * DbVersion, SyncKey, TimeStamp, UserId). The operation is built but not applied, so it can be
	 * added to a batch.
	 */
	public static ContentProviderOperation buildDeletedInsertOperation(String tableName, String syncKey, int userId, long dbVersion, long timestamp)
	{
		ContentValues values = new ContentValues();
		values.put("TableName", tableName);
		values.put("SyncKey", syncKey);
		values.put("UserId", userId);
		values.put("DbVersion", dbVersion);
		values.put("TimeStamp", timestamp);

		return ContentProviderOperation.newInsert(IridayProvider.UriTarget.DELETED.getUri()).withValues(values).build();
	}
	
	
	public static long toDbValue(BigDecimal value)
	{
		// 1.2345 becomes 12345. longValueExact throws ArithmeticException if a fraction remains
		// after the shift (more than 4 decimals) or if the result exceeds the long range.
		return value.movePointRight(4).longValueExact();
	}
	
	
	public static long parseDbValue(String value)
	{
		// "1.5" becomes 15000. Text that is not a number makes the BigDecimal constructor throw
		// NumberFormatException.
		return new BigDecimal(value).movePointRight(4).longValueExact();
	}
	
	
	public static Integer queryInteger(ContentResolver contentResolver, Uri uri, String columnName, String selection)
	{
		// Returns null when no row is found or the column is SQL NULL. Non-integer text makes
		// parseInt throw NumberFormatException.
		String value = queryString(contentResolver, uri, columnName, selection);
		if (value != null)
		{ return Integer.parseInt(value); }
		else
		{ return null; }
	}
	
	
	/**
	 * When no value is found, returns null or 0L depending on returnNullIfNotFound.
	 */
	public static Long queryLong(ContentResolver contentResolver, Uri uri, String columnName, String selection, boolean returnNullIfNotFound)
	{
		String value = queryString(contentResolver, uri, columnName, selection);
		if (value != null)
		{ return Long.parseLong(value); }
		else if (returnNullIfNotFound)
		{ return null; }
		else
		{ return (long)0; }
	}
	
	
	public static Long parseNullableDbValue(String value)
	{
		// Blank or null text gives null. Otherwise the text is scaled like parseDbValue, so "2"
		// becomes 20000.
		if (StringUtils.isBlank(value))
		{ return null; }
		else
		{ return DbUtils.parseDbValue(value); }
	}
	
	
	public static String queryString(ContentResolver contentResolver, Uri uri, String columnName, String selection)
	{
		// Asks the provider for a single row through the "limit" query parameter. Only column 0 of
		// the first row is read.
		uri = ViewInflater.appendQueryParameter(uri, "limit", "1");
		Cursor cursor = null;
		try
		{
			cursor = contentResolver.query(uri, new String[] { columnName }, selection, null, null);
			if (cursor != null && cursor.moveToNext())
			{ return cursor.getString(0); }
			else
			{ return null; }
		}
		finally
		{
			if (cursor != null)
			{ cursor.close(); }
		}
	}


	/**
	 * Execute the analyze command at most once per hour, unless forced.
	 */
	public static void analyzeDbIfStale(boolean forceExecution)
	{
		if (!forceExecution)
		{
			SharedPreferences pref = MyApplication.appContext.getSharedPreferences("db", Context.MODE_PRIVATE);
			// 3600000 ms is one hour. The stored default of 0 means a first run always proceeds
			// once the clock is past one hour.
			if (TimeSync.getTime() - pref.getLong("lastAnalyzeTimestamp", 0) <= 3600000)
			{ return; }
		}
		
		// The timestamp is written only after this call returns, so if the call throws, the next
		// call tries again.
		DbUtils.callProviderAction(MyApplication.appContext.getContentResolver(), IridayProvider.DbCommand.ANALYZE_DB);
		
		SharedPreferences pref = MyApplication.appContext.getSharedPreferences("db", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// A forced run also stores its time, which restarts the hour window. commit() writes
		// synchronously.
		editor.putLong("lastAnalyzeTimestamp", TimeSync.getTime());
		editor.commit();
	}
	
	
	public static boolean rawQueryExists(ContentResolver contentResolver, String sql)
	{
		Uri uri = IridayProvider.UriTarget.RAW_QUERY.getUri();
		Cursor cursor = null;
		
		try
		{
			cursor = contentResolver.query(uri, null, sql, null, null);
			// The whole SQL statement is passed as the selection of the RAW_QUERY URI. The result
			// is true when it yields at least one row.
			return cursor != null && cursor.moveToNext();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			};
		}
	}
	
	
	/**
	 * Applies the same rule as queryBooleanFlag, first column equal to 1, to a full SQL statement
	 * sent through RAW_QUERY.
	 */
	public static boolean rawQueryBooleanFlag(ContentResolver contentResolver, String sql)
	{
		Uri uri = IridayProvider.UriTarget.RAW_QUERY.getUri();
		Cursor cursor = null;
		
		try
		{
			cursor = contentResolver.query(uri, null, sql, null, null);
			if (cursor != null && cursor.moveToNext() && cursor.getInt(0) == 1)
			{ return true; }
			else
			{ return false; }
		}
		finally
		{
			if (cursor != null)
			{ cursor.close(); }
		}
	}
}
