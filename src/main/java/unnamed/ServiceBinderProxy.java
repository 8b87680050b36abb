/*
 * Binder proxy that passes the remote binder, interface descriptor and method byte straight to its
 * base.
 */
package unnamed;

import android.os.IBinder;

public final class ServiceBinderProxy extends BaseBinderProxy {
	
	public ServiceBinderProxy(IBinder remote, String interfaceDescriptor, byte method) {
		super(remote, interfaceDescriptor, method);
	}
}
