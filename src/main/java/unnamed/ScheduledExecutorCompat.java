/*
 * Looks up ScheduledThreadPoolExecutor.setRemoveOnCancelPolicy(boolean) reflectively once, at
 * class load. It exposes the Method, or null when the lookup throws, so callers must null-check
 * before invoking it.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public abstract class ScheduledExecutorCompat {

	public static final Method setRemoveOnCancelPolicyMethod;

	static
	{
		Method m = null;
		try {
			m = ScheduledThreadPoolExecutor.class.getMethod("setRemoveOnCancelPolicy", new Class<?>[] { boolean.class });
		} catch (Throwable e) {
			// left null when the method is unavailable
		}
		
		setRemoveOnCancelPolicyMethod  = m;
	}

}
