/*
 * Base for a sync kind whose subclass supplies a SyncType with its SharedPreferences, worker class
 * and name, in-progress guard and purge gap. The sync bookkeeping is kept in those preferences
 * under the keys serverTime, lastTimestamp, lastSyncDbVersion, esito, softFailNum, failTimestamp,
 * nextTimestamp and lastPurgeTimestamp. Each write uses commit, so it is on disk before the method
 * returns. enqueueSync schedules the worker through WorkManager as unique work. Most accessors are
 * synchronized on the instance, so their reads and writes of these preferences do not interleave
 * with each other.
 */
package unnamed;

import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import it.mimedex.iriday.MyApplication;

import java.util.HashMap;
import java.util.Map;

public abstract class SyncBaseUtils {
    static {
        DebugLog.makeLogTag("SyncBaseUtils");
    }

    public abstract SyncType getSyncConfig();

    public void enqueueSync(Long fileTransferServerTime, boolean fromFileTransfer) {
        final SyncType sc = getSyncConfig();
        // A given file-transfer server time is skipped when the stored serverTime already reaches
        // it: a stored 1000 returns here for 900 or 1000 and continues for 1200. A null time
        // always continues.
        if (fileTransferServerTime != null && getServerTime() >= fileTransferServerTime) {
            return;
        }

        final SyncInProgress sincronizzazioneInCorso = sc.getSincronizzazioneInCorso();
        boolean syncInCorso;
        // tryStart is called while holding the guard object's own lock, and work is enqueued only
        // when it returns true.
        synchronized (sincronizzazioneInCorso) {
            syncInCorso = sincronizzazioneInCorso.tryStart();
        }

        if (syncInCorso) {
            WorkManager systemServiceStarter = WorkManager.getInstance(MyApplication.appContext);
            OneTimeWorkRequest.Builder syncRequest = new OneTimeWorkRequest.Builder(sc.getWorkerClass());
            // Only runs started from a file transfer carry input data, the flag
            // avviatoDalFileTransferWorker set to true; other runs get no input.
            if (fromFileTransfer) {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("avviatoDalFileTransferWorker", Boolean.TRUE);
                syncRequest.setInputData(new Data.Builder().putAll(dataMap).build());
            }
            // Requests share the worker name as unique work. With APPEND_OR_REPLACE, WorkManager
            // chains a new request after a pending one of that name, or starts a fresh chain when
            // the previous one failed or was cancelled.
            systemServiceStarter.enqueueUniqueWork(sc.getWorkerName(), ExistingWorkPolicy.APPEND_OR_REPLACE, syncRequest.build());
        }
    }

    /**
     * Accoda la sync.
     */
    public final void syncNow() {
        // Immediate trigger with no server-time comparison and no file-transfer flag.
        enqueueSync(null, false);
    }

    /**
     * Cancella tutte le shared prefs relative alla sync.
     */
    public synchronized void clearAll() {
        final SharedPreferences sp = getSyncConfig().getSharedPreferences();
        SharedPreferences.Editor spe = sp.edit();
        // This wipes every key, including lastPurgeTimestamp, so the next isPurgeDue call restarts
        // the purge clock and returns false.
        spe.clear();
        spe.commit();
    }

    /**
     * Rimuove la data ultima sincronizzazione.
     */
    public final synchronized void removeServerTime() {
        final SharedPreferences sp = getSyncConfig().getSharedPreferences();
        SharedPreferences.Editor spe = sp.edit();
        // Without serverTime, getServerTime falls back to 0, so any positive file-transfer time
        // passes the check in enqueueSync.
        spe.remove("serverTime");
        spe.commit();
    }

    /**
     * Indica l'ultima versione del DB sincronizzata.
     */
    public final synchronized long getLastSyncDbVersion() {
        final SharedPreferences sp = getSyncConfig().getSharedPreferences();
        // -1 means no version has been recorded yet.
        long result =  sp.getLong("lastSyncDbVersion", -1);
        return result;
    }

    /**
     * Restituisce il serverTime salvato.
     */
    public final synchronized long getServerTime() {
        final SharedPreferences sp = getSyncConfig().getSharedPreferences();
        long result =  sp.getLong("serverTime", 0);
        return result;
    }

    public final synchronized SyncResult getSyncResult() {
        final SharedPreferences sp = getSyncConfig().getSharedPreferences();
        // The result is stored as an enum ordinal, so reordering the SyncResult constants changes
        // the meaning of saved values; absent data yields SyncResult.NULL.
        SyncResult result =  SyncResult.values()[sp.getInt("esito", SyncResult.NULL.ordinal())];
        return result;
    }

    /**
     * Restituisce il numero di soft fail salvato.
     */
    public final synchronized int getSoftFailCount() {
        final SharedPreferences sp = getSyncConfig().getSharedPreferences();
        int result =  sp.getInt("softFailNum", 0);
        return result;
    }

    /**
     * Restituisce l'ora locale salvata insieme all'ultimo serverTime.
     */
    public final synchronized long getLastTimestamp() {
        final SharedPreferences sp = getSyncConfig().getSharedPreferences();
        long result =  sp.getLong("lastTimestamp", 0);
        return result;
    }

    /**
     * Azzera il conteggio dei fallimenti.
     */
    public final synchronized void resetSoftFailCount() {
        final SharedPreferences sp = getSyncConfig().getSharedPreferences();
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("softFailNum", 0);
        spe.commit();
    }

    /**
     * Imposta il serverTime e salva anche l'ora locale del sistema.
     */
    public synchronized void setServerTime(long serverTime) {
        // The local time is read first and saved beside serverTime in the same commit, so both
        // keys update together.
        final long lastTimestamp = TimeSync.getTime();
        final SharedPreferences sp = getSyncConfig().getSharedPreferences();
        SharedPreferences.Editor spe = sp.edit();
        spe.putLong("serverTime", serverTime);
        spe.putLong("lastTimestamp", lastTimestamp);
        spe.commit();
    }

    /**
     * Imposta l'ultima versione del DB sincronizzata.
     */
    public final synchronized void setLastSyncDbVersion(long lastSyncDbVersion) {
        final SharedPreferences sp = getSyncConfig().getSharedPreferences();
        SharedPreferences.Editor spe = sp.edit();
        spe.putLong("lastSyncDbVersion", lastSyncDbVersion);
        spe.commit();
    }

    /**
     * Salva l'esito della sync e il numero di soft fail.
     * @param countDownIntervalMilliseconds intervallo fino alla prossima sync
     */
    public final synchronized void saveSyncResult(SyncResult esito, int softFailNum, long countDownIntervalMilliseconds) {
        final SharedPreferences sp = getSyncConfig().getSharedPreferences();
        SharedPreferences.Editor spe = sp.edit();
        final long timeStamp = TimeSync.getTime();
        // failTimestamp is written for every result other than SUCCESSO.
        if (esito != SyncResult.SUCCESSO) {
            spe.putLong("failTimestamp", timeStamp);
        }
        // nextTimestamp becomes now plus the interval (10000 + 60000 = 70000). LOCAL_ERROR and
        // DISPOSITIVO_NON_REGISTRATO skip this and keep the earlier nextTimestamp.
        if ((esito != SyncResult.LOCAL_ERROR) &&
                (esito != SyncResult.DISPOSITIVO_NON_REGISTRATO)) {
            spe.putLong("nextTimestamp", timeStamp + countDownIntervalMilliseconds);
        }
        spe.putInt("esito", esito.ordinal());
        spe.putInt("softFailNum", softFailNum);
        spe.commit();
    }

    /**
     * Verifica se bisogna effettuare il purge.
     *
     * @return true if the purge gap has elapsed since the last purge timestamp
     */
    public final boolean isPurgeDue() {
        int level = DebugLog.DEFAULT_FLAG;

        final SharedPreferences sp = getSyncConfig().getSharedPreferences();
        long lastPurgeTimestamp = sp.getLong("lastPurgeTimestamp", 0);

        // On the first call ever (stored 0), the method records the current time and reports
        // false, which starts the gap count.
        if (lastPurgeTimestamp == 0) {
            SharedPreferences.Editor spe = sp.edit();
            spe.putLong("lastPurgeTimestamp", TimeSync.getTime());
            spe.commit();
        } else {
            // The purge is due only when the elapsed time strictly exceeds the gap: with a gap of
            // 1000, an elapsed 1000 is not due. The timestamp is not updated here once set, so the
            // check stays true until something rewrites or clears it, as clearAll does.
            if ((TimeSync.getTime() - lastPurgeTimestamp) > this.getSyncConfig().getPurgeGapMilliseconds()) {
                return true;
            }
        }

        return false;
    }
}
