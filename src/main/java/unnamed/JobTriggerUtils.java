/*
 * Static pass-throughs to JobParameters that return the content authorities and URIs whose change
 * triggered a scheduled job; either array may be null, so callers must check.
 */
package unnamed;

import android.app.job.JobParameters;
import android.net.Uri;

public abstract class JobTriggerUtils {
    public static String[] getTriggeredAuthorities(JobParameters jobParameters) {
        return jobParameters.getTriggeredContentAuthorities();
    }

    public static Uri[] getTriggeredUris(JobParameters jobParameters) {
        return jobParameters.getTriggeredContentUris();
    }
}
