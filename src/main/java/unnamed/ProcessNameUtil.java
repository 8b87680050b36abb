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
    public static int processId = 0;

    public static Handler createAsyncMainHandler(Looper looper) {
        return Handler.createAsync(looper);
    }

    public static Handler createAsyncWorkerHandler(Looper looper) {
        return Handler.createAsync(looper);
    }

    /**
     * Result is cached in processName; a null result is not cached, so a failed lookup is retried
     * on the next call.
     */
    public static String getProcessName() {
        String str = processName;
        if (str != null) {
            return str;
        }
        // API 28 and up report the name directly, with no file access.
        if (Build.VERSION.SDK_INT >= 28) {
            String processName2 = Application.getProcessName();
            processName = processName2;
            return processName2;
        }
        int i = processId;
        // Zero means the pid has not been read yet; it is fetched once and kept in processId.
        if (i == 0) {
            int myPid = android.os.Process.myPid();
            processId = myPid;
            i = myPid;
        }
        String str2 = null;
        if (i > 0) {
            BufferedReader bufferedReader = null;
            try {
                // Reading /proc on the calling thread; temporarily allow disk reads
                StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
                BufferedReader bufferedReader2;
                try {
                    // Only opening the reader runs under the relaxed policy; the old policy is
                    // restored even if the open throws.
                    bufferedReader2 = new BufferedReader(new FileReader("/proc/" + i + "/cmdline"));
                } finally {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                try {
                    String line = bufferedReader2.readLine();
                    com.google.android.gms.common.internal.Preconditions.checkNotNull(line);
                    // cmdline may carry padding around the name, so it is trimmed before caching.
                    str2 = line.trim();
                    try {
                        bufferedReader2.close();
                    } catch (IOException unused) {
                    }
                } catch (IOException unused2) {
                    try {
                        bufferedReader2.close();
                    } catch (IOException unused3) {
                    }
                } catch (Throwable th) {
                    bufferedReader = bufferedReader2;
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
        processName = str2;
        return str2;
    }
}
