package unnamed;

import android.content.Intent;
import android.os.Process;

import it.mimedex.iriday.ErrorLogger;
import it.mimedex.iriday.MyApplication;

/**
 * The application's uncaught-exception handler: stores the exception, opens the crash screen in a new
 * task and ends the process.
 */
public final class AppExceptionHandler implements Thread.UncaughtExceptionHandler {

    public final MyApplication application;

    public AppExceptionHandler(MyApplication application) {
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ErrorLogger.saveException(ex, false);
        // Named by class name, so that the application class does not depend on the screens.
        Intent intent = new Intent().setClassName(application, "it.mimedex.iriday.CrashActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
        Process.killProcess(Process.myPid());
    }
}
