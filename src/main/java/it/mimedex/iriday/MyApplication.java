package it.mimedex.iriday;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import unnamed.AppExceptionHandler;
import unnamed.ApplicationComponent;
import unnamed.AuthUtils;
import unnamed.BaseApplication;
import unnamed.Clock;
import unnamed.CommonUtils;
import unnamed.CompletionListener;
import unnamed.LibraryLoader;
import unnamed.MainExecutors;
import unnamed.PendingTask;
import unnamed.SerialTaskExecutor;
import it.mimedex.iriday.SyncLock;
import unnamed.TaskRunnable;
import unnamed.TaskSource;
import unnamed.WorkRunnable;
import unnamed.WorkScheduler;
import unnamed.WorkTracer;

/**
 * Application class. appContext is set in onCreate and stays null before it.
 */
public class MyApplication extends BaseApplication implements ApplicationComponent {

    static {
        LibraryLoader.register("MyApplication");
    }

    public static Context appContext;

    public Thread.UncaughtExceptionHandler defaultExceptionHandler;

    @Override
    public final void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        // Precarica la classe AsyncTask
        try {
            // Loading AsyncTask here, on the main thread, makes its static initialization happen
            // on that thread.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException ex) {
            ErrorLogger.log(ex, true);
        }

        // The previous handler is kept in a field before being replaced, so it is still reachable
        // afterwards.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler(this));

        synchronized (this) {
            // Operazioni eseguite al primo avvio dopo un cambio di versione
            SharedPreferences sp = getSharedPreferences("mainPrefs", Context.MODE_PRIVATE);
            // Runs once per version change. The default -1 makes a fresh install run it too. The
            // new code is committed synchronously before the cleanup, so the cleanup does not
            // repeat on later starts.
            if (168 != sp.getInt("versionCode", -1)) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("versionCode", 168);
                editor.commit();

                // Annulla tutti i lavori pianificati
                WorkScheduler workScheduler = WorkScheduler.getInstance(this);
                WorkTracer tracer = workScheduler.configuration.tracer;
                SerialTaskExecutor serialExecutor = (SerialTaskExecutor) workScheduler.taskExecutor.serialExecutor;
                CommonUtils.launchOperation(tracer, "CancelAllWork", serialExecutor, new WorkRunnable(workScheduler, (byte) 0));
                Clock.reset();
                AuthUtils.clear();

                // Avvia un'operazione asincrona di FirebaseMessaging e ne ascolta il completamento sul thread principale
                FirebaseMessaging messaging = FirebaseMessaging.getInstance();
                TaskSource taskSource = new TaskSource();
                messaging.f.execute(new TaskRunnable(messaging, taskSource, (byte) 9));
                PendingTask task = taskSource.task;
                task.addListener(MainExecutors.MAIN_THREAD, new CompletionListener((byte) 12));

                DbUtils.execute(getContentResolver(), IridayProvider.DbCommand.PING);
                // A sync is requested only when sync is enabled.
                if (SyncLock.isSyncEnabled()) {
                    SyncLock.requestSync();
                }
            }
        }
    }
}
