/*
 * Keeps a version counter and a boolean flag in the "syncSharedPrefs" preferences of the
 * application context. The counter is read and incremented while holding both the class monitor
 * and one shared lock object, which is also published under three other field names so code using
 * any of them is excluded from these updates. Every write uses commit, which stores synchronously
 * before returning. The flag is cached in a static field after its first read, and clearing the
 * preferences drops that cache.
 */
package unnamed;

import it.mimedex.iriday.MainSync;

import android.content.Context;
import android.content.SharedPreferences;

import it.mimedex.iriday.MyApplication;

public abstract class DatabaseHelper {

    public static final Object lock = new Object();
    // Other names callers use for the same lock.
    public static final Object LOCK = lock;
    public static final Object dbLock = lock;
    public static final Object dbOperationLock = lock;
    /**
     * Null means not yet read; after that it mirrors the stored flag until clearSyncPrefs resets
     * it.
     */
    public static Boolean primaSyncCache;

    public static void runSyncTasks(){
        new MainSync().syncNow();
        new SettingsCleaner().syncNow();
    }

    /**
     * Example: a stored 41 is read, and 42 is committed and returned; with nothing stored, the
     * first call returns 1.
     */
    public static synchronized long incrementActualDbVersion() {
        synchronized (lock){
            //legge l'actual_db_version
            SharedPreferences preferences = MyApplication.appContext.getSharedPreferences("syncSharedPrefs", Context.MODE_PRIVATE);
            long actual_db_version = preferences.getLong("actualDbVersion", 0);

            //prepara i dati
            actual_db_version = actual_db_version + 1;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("actualDbVersion", actual_db_version);

            //salva e restituisce l'actual_db_version
            editor.commit();
            return  actual_db_version;
        }
    }

    /**
     * The DbVersion for a row about to be written: the next version, as incrementActualDbVersion.
     */
    public static long getDbVersion() {
        return incrementActualDbVersion();
    }

    /**
     * Each call consumes a new version, just like getDbVersion.
     */
    public static long dbVersion() {
        return incrementActualDbVersion();
    }

    /**
     * The current version, read without incrementing, as getActualDbVersion.
     */
    public static long getTimestamp() {
        return getActualDbVersion();
    }

    public static synchronized long getActualDbVersion() {
        synchronized (lock){
            //legge l'actual_db_version
            SharedPreferences preferences = MyApplication.appContext.getSharedPreferences("syncSharedPrefs", Context.MODE_PRIVATE);
            long actual_db_version = preferences.getLong("actualDbVersion", 0);

            //restituisce l'actual_db_version
            return actual_db_version;
        }
    }

    /**
     * Only a call with an empty cache reads preferences; later calls return the cached value.
     */
    public static synchronized boolean isPrimaSyncDone(){
        if(primaSyncCache == null){
            SharedPreferences preferences = MyApplication.appContext.getSharedPreferences("syncSharedPrefs", Context.MODE_PRIVATE);
            primaSyncCache = preferences.getBoolean("primaSyncEffettuata", false);
        }
        return primaSyncCache;
    }

    /**
     * The database holds data once the first sync is done.
     */
    public static boolean isOpen() {
        return isPrimaSyncDone();
    }

    public static boolean isInitialized() {
        return isPrimaSyncDone();
    }

    /**
     * Once the flag is set, further calls write nothing.
     */
    public static synchronized void markPrimaSyncDone(){
        if(!isPrimaSyncDone()){
            primaSyncCache = true;
            SharedPreferences preferences = MyApplication.appContext.getSharedPreferences("syncSharedPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("primaSyncEffettuata", true);
            editor.commit();
        }
    }

    /**
     * Removes every key in the file, including the version counter, so getActualDbVersion then
     * returns 0.
     */
    public static synchronized void clearSyncPrefs(){
        SharedPreferences preferences = MyApplication.appContext.getSharedPreferences("syncSharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        primaSyncCache = null;
    }

}
