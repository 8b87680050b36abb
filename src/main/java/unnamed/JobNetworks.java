/*
 * Static helper returning the network assigned to a scheduled job's parameters.
 */
package unnamed;

import android.app.job.JobParameters;
import android.net.Network;

public abstract class JobNetworks {

	public static Network getJobNetwork(JobParameters jobParameters) {
		return jobParameters.getNetwork();
	}
}
