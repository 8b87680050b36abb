/*
 * Finds the current process's name and keeps it in a static field, so later calls return the
 * stored value. On API 28 and up it asks Application; earlier it reads the first line of
 * /proc/<pid>/cmdline and caches the pid as well. A failed read returns null, which leaves the
 * cache empty, so the next call tries again. The two handler factories only wrap
 * Handler.createAsync.
 */
package unnamed;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public abstract class ProcessNameUtil {
    public static String processName;
    /**
     * 0 means the pid has not been looked up yet.
     */
    public static int processId = 0;

    public static Handler createAsyncMainHandler(Looper looper) {
        return Handler.createAsync(looper);
    }

    public static Handler createAsyncWorkerHandler(Looper looper) {
        return Handler.createAsync(looper);
    }

    public static String getProcessName() {
        String cached = processName;
        if (cached != null) {
            return cached;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            processName = name;
            return name;
        }
        int pid = processId;
        if (pid == 0) {
            int myPid = android.os.Process.myPid();
            processId = myPid;
            pid = myPid;
        }
        String name = null;
        // A non-positive pid skips the read and returns null.
        if (pid > 0) {
            BufferedReader bufferedReader = null;
            try {
                // Reading /proc on the calling thread; temporarily allow disk reads
                StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
                BufferedReader reader;
                try {
                    reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
                } finally {
                    // The previous policy comes back right after the file is opened, so the
                    // relaxed policy covers only the open.
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                try {
                    String line = reader.readLine();
                    // An empty file gives a null line; checkNotNull then throws a
                    // NullPointerException, which is not an IOException, so the Throwable branch
                    // closes the reader and rethrows it.
                    com.google.android.gms.common.internal.Preconditions.checkNotNull(line);
                    // cmdline ends with NUL separators; trim() drops them, since it removes every
                    // leading and trailing char at or below U+0020.
                    name = line.trim();
                    try {
                        reader.close();
                    } catch (IOException unused) {
                    }
                } catch (IOException unused2) {
                    try {
                        reader.close();
                    } catch (IOException unused3) {
                    }
                } catch (Throwable th) {
                    bufferedReader = reader;
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException unused4) {
                        }
                    }
                    throw th;
                }
            } catch (IOException unused5) {
            }
        }
        // A null result is stored too, but the null check above treats it as not cached.
        processName = name;
        return name;
    }
}
