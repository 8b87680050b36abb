/*
 * Static helpers for a content-provider-backed database. One group builds SQL text by
 * concatenation and turns collections into parenthesized literal lists. Another runs queries
 * through a ContentResolver against provider URIs (raw query, deleted-record log, call endpoint),
 * closing each cursor in a finally block. A third converts amounts stored as longs with four
 * implied decimals to and from BigDecimal. analyzeDbIfStale throttles the provider's ANALYZE_DB
 * command with a timestamp kept in shared preferences.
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
import android.text.format.DateUtils;

import it.mimedex.iriday.IridayProvider.DbCommand;
import it.mimedex.iriday.IridayProvider.UriTarget;
import it.mimedex.iriday.serverquery.Models$DeletedSyncKey;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.DebugLog;
import unnamed.StringUtils;
import unnamed.TimeSync;
import unnamed.ViewInflater;

public abstract class DbStatics {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Tag name registered with DebugLog when the class loads.
     */
    private static final String LP = "DbStatics";

    static {
        DebugLog.makeLogTag(LP);
    }

    /**
     * Values are appended with their plain string form, unquoted and unescaped, so callers must
     * pass values already written as SQL literals. Columns and values come from the same keySet
     * loop, so they stay aligned: {A=1, B='x'} on table t gives "INSERT INTO t (A, B) VALUES (1,
     * 'x')".
     */
    public static String buildInsertSql(String tbl, ContentValues cv) {
        StringBuilder columns = new StringBuilder();
        StringBuilder params = new StringBuilder();
        String prefix = "";
        for (String col : cv.keySet()) {
            columns.append(prefix);
            columns.append(col);
            params.append(prefix);
            params.append(cv.get(col));
            prefix = ", ";
        }
        return "INSERT INTO " + tbl + " (" + columns + ") VALUES (" + params + ")";
    }

    /**
     * A null or empty input gives "()"; [3, 7] gives "(3,7)". A null element fails when it is
     * unboxed to int.
     */
    public static String toIntList(Iterable<Integer> ids) {
        if(ids==null){
            return "()";
        }
        StringBuilder sb=new StringBuilder("(");
        String prefix="";
        for(int id: ids){
            sb.append(prefix).append(id);
            prefix=",";
        }
        return sb.append(")").toString();
    }

    /**
     * Each element goes through quoteLiteral, so ["a", "O'k"] gives "('a','O''k')"; a null
     * iterable gives "()".
     */
    public static String toQuotedList(Iterable<String> ids) {
        if(ids==null){
            return "()";
        }
        StringBuilder sb=new StringBuilder("(");
        String prefix="";
        for(String id: ids){
            sb.append(prefix).append(quoteLiteral(id));
            prefix=",";
        }
        return sb.append(")").toString();
    }

    /**
     * Same output as toQuotedList, but there is no null check, so a null array throws when the
     * loop starts.
     */
    public static String toQuotedArray(String[] ids) {
        StringBuilder sb=new StringBuilder("(");
        String prefix="";
        for(String id: ids){
            sb.append(prefix).append(quoteLiteral(id));
            prefix=",";
        }
        return sb.append(")").toString();
    }

    /**
     * Embedded single quotes are doubled, as SQL literals require. A null value becomes the text
     * 'null' through String.valueOf, not SQL NULL.
     */
    private static String quoteLiteral(String value) {
        return "'"+String.valueOf(value).replace("'","''")+"'";
    }

    /**
     * The SET pairs are written raw, as in buildInsertSql. Any originalColumns are appended in
     * parentheses right after the selection: table t, {A=1}, "_id = 5", ["X","Y"] gives "UPDATE t
     * SET A = 1 WHERE _id = 5 (X, Y)".
     */
    public static String buildUpdateSql(String tbl, ContentValues updateCV, String selection, String[] originalColumns) {

        StringBuilder updateColumns = new StringBuilder();
        StringBuilder ogColumns = new StringBuilder();

        String prefix = "";
        for (String col : updateCV.keySet()) {
            updateColumns.append(prefix);
            updateColumns.append(col);
            updateColumns.append(" = ");
            updateColumns.append(updateCV.get(col));
            prefix = ", ";
        }
        // The prefix is reset so the first original column gets no leading comma.
        prefix = "";
        if (originalColumns != null && originalColumns.length > 0) {
            ogColumns.append(" (");
            for (String col : originalColumns) {
                ogColumns.append(prefix);
                ogColumns.append(col);
                prefix = ", ";
            }
            ogColumns.append(")");
        }
        return "UPDATE " + tbl + " SET " + updateColumns + " WHERE " + selection + ogColumns;
    }

    /**
     * The enum constant's name is the method string sent to the provider's CALL URI, with no arg
     * or extras. The provider's Bundle is returned as is.
     */
    public static Bundle callProvider(ContentResolver cr, DbCommand action) {
        return cr.call(UriTarget.CALL.getUri(), action.name(), null, null);
    }

    public static boolean queryFlag(ContentResolver cr, Uri u, String selection) {
        Cursor c=null;
        try {
            c=cr.query(u,null,selection,null,null);
            // Short-circuiting keeps getInt off an empty cursor. The result is true only when the
            // first column of the first row is exactly 1.
            return c!=null&&c.moveToNext()&&c.getInt(0)==1;
        } finally {
            if(c!=null){
                c.close();
            }
        }
    }

    public static BigDecimal toDecimal(long longVal) {
        // Moves the point four places to restore the implied decimals: 12345 becomes 1.2345.
        return new BigDecimal(longVal).movePointLeft(4);
    }

    /**
     * SQL BETWEEN is inclusive and expects the lower bound first. Rows match only when
     * syncVersionTo <= DbVersion <= syncVersionFrom. A null cursor or no match gives an empty
     * list, never null.
     */
    public static ArrayList<Models$DeletedSyncKey> queryDeletedSyncKeys(ContentResolver cr, String tableName, long syncVersionTo, long syncVersionFrom) {
        ArrayList<Models$DeletedSyncKey> syncKeys=new ArrayList<>();
        String selection="TableName = "+quoteLiteral(tableName)+" AND DbVersion BETWEEN "+syncVersionTo+" AND "+syncVersionFrom;
        String[] columns={"SyncKey","TimeStamp","UserId"};
        Cursor c=null;
        try{
            c=cr.query(UriTarget.DELETED.getUri(), columns, selection, null, null);
            if(c!=null){
                while(c.moveToNext()){
                    Models$DeletedSyncKey deletedSyncKey=new Models$DeletedSyncKey();
                    syncKeys.add(deletedSyncKey);
                    deletedSyncKey.syncKey=c.getString(c.getColumnIndex("SyncKey"));
                    deletedSyncKey.timestamp=c.getLong(c.getColumnIndex("TimeStamp"));
                    deletedSyncKey.userId=c.getInt(c.getColumnIndex("UserId"));
                }
            }
        } finally {
            if(c!=null){
                c.close();
            }
        }
        return syncKeys;
    }

    /**
     * Wraps the query in '%…%' and escapes the LIKE wildcards and '~' itself with '~'. With
     * spacesToPercent, "50%_a b" gives '%50~%~_a%b%' ESCAPE '~'. A null query, or a blank one with
     * spacesToPercent, gives '%', which matches everything.
     */
    public static String toLikePattern(CharSequence query, boolean spacesToPercent) {
        if (query==null||(spacesToPercent && query.toString().trim().equals(""))) {
            return "'%'";
        }
        StringBuilder sb=new StringBuilder("'%");
        for(int i=0;i<query.length();i++){
            char c=query.charAt(i);
            // Doubling the quote keeps it inside the SQL string literal: O'k becomes O''k.
            if(c=='\''){
                sb.append('\'');
            }
            if(c=='%'||c=='_'||c=='~'){
                sb.append('~');
            }
            // Spaces are never escaped, so turning them into '%' lets words match with any text
            // between them.
            if(spacesToPercent && c==' '){
                c='%';
            }
            sb.append(c);
        }
        return sb.append("%' ESCAPE '~'").toString();
    }

    /**
     * Only builds the insert for a batch; nothing runs here. The column names match those that
     * queryDeletedSyncKeys reads back.
     */
    public static ContentProviderOperation buildDeletedInsert(String tableName, String uuid, int userId, long dbVersion, long timestamp) {
        ContentValues cv=new ContentValues();
        cv.put("TableName", tableName);
        cv.put("SyncKey", uuid);
        cv.put("UserId", userId);
        cv.put("DbVersion", dbVersion);
        cv.put("TimeStamp", timestamp);
        return ContentProviderOperation.newInsert(UriTarget.DELETED.getUri()).withValues(cv).build();
    }

    public static Integer queryInteger(ContentResolver cr, Uri u, String column, String selection) {
        String s= queryFirstString(cr,u,column,selection);
        // Gives null when no row is found, but text that is not an integer throws
        // NumberFormatException.
        return s==null? null: Integer.parseInt(s);
    }

    public static long toScaledLong(BigDecimal value) {
        // longValueExact throws ArithmeticException if more than four decimals remain or the
        // result leaves the long range. For example, 1.2345 gives 12345, while 1.23456 throws.
        return value.movePointRight(4).longValueExact();
    }

    public static long parseScaledLong(String value) {
        // "2.5" gives 25000. Non-numeric text throws NumberFormatException.
        return new BigDecimal(value).movePointRight(4).longValueExact();
    }

    public static Long queryLong(ContentResolver cr, Uri u, String column, String selection, boolean useNullDefalt) {
        String s= queryFirstString(cr,u,column,selection);
        // A missing value gives null when useNullDefalt is true, otherwise 0.
        return s==null? (useNullDefalt? null:Long.valueOf(0L)) : Long.valueOf(Long.parseLong(s));
    }

    public static Long parseScaledLongOrNull(String value) {
        // Blank input gives null instead of the exception parseScaledLong would throw.
        return StringUtils.isBlank(value)? null: parseScaledLong(value);
    }

    public static String queryFirstString(ContentResolver cr, Uri u, String column, String selection) {
        // Adds limit=1 to the URI, since only the first row is read.
        u =ViewInflater.appendQueryParameter(u, "limit", "1");
        String s=null;
        Cursor c=null;
        try {
            c = cr.query(u,new String[]{column}, selection,null, null);
            if(c!=null&&c.moveToNext()){
                s=c.getString(0);
            }
        } finally {
            if(c!=null){
                c.close();
            }
        }
        return s;
    }

    /**
     * Without mandatory, the call is skipped when the last analyze was at most an hour ago. A
     * missing timestamp reads as 0.
     */
    public static void analyzeDbIfStale(boolean mandatory) {
        if(!mandatory){
            SharedPreferences sp= MyApplication.appContext.getSharedPreferences("db",Context.MODE_PRIVATE);
            long lastAnalyzeTimestamp=sp.getLong("lastAnalyzeTimestamp",0);
            if(TimeSync.getTime()-lastAnalyzeTimestamp<=DateUtils.HOUR_IN_MILLIS){
                return;
            }
        }
        DbStatics.callProvider(MyApplication.appContext.getContentResolver(),DbCommand.ANALYZE_DB);
        SharedPreferences sp= MyApplication.appContext.getSharedPreferences("db",Context.MODE_PRIVATE);
        SharedPreferences.Editor spe=sp.edit();
        // The timestamp is written only after the provider call returns, and commit writes it
        // synchronously.
        spe.putLong("lastAnalyzeTimestamp",TimeSync.getTime());
        spe.commit();
    }

    public static boolean hasRows(ContentResolver cr, String sql) {
        Cursor c=null;
        try {
            // The whole SQL statement travels as the selection argument of the RAW_QUERY URI. The
            // result is true if any row comes back.
            c=cr.query(UriTarget.RAW_QUERY.getUri(),null,sql,null,null);
            return c!=null && c.moveToNext();
        } finally {
            if(c!=null){
                c.close();
            }
        }
    }

    public static boolean rawQueryFlag(ContentResolver cr, String sql) {
        Cursor c=null;
        try{
            c=cr.query(UriTarget.RAW_QUERY.getUri(),null,sql,null,null);
            // Same test as queryFlag, but on a raw SQL statement.
            return c!=null&&c.moveToNext()&&c.getInt(0)==1;
        } finally {
            if(c!=null){
                c.close();
            }
        }
    }
}
